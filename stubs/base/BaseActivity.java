// Stand-in for the support library's activity base class (not served here): a plain
// android.app.Activity whose title bar sets the activity's title.
package base;

import android.app.Activity;

public class BaseActivity extends Activity {
    public TitleBar getTitleBar() {
        return new TitleBar(this);
    }
}
