// Stand-in for the support library's activity base class (not served here): a plain
// android.app.Activity whose action bar sets the activity's title.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /**
     * Always returns a new bar here; the library returns null when the activity has no action bar.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(this);
    }
}
