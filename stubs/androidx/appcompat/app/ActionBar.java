// Stand-in for the support library's action bar: sets the title of its activity.
package androidx.appcompat.app;

import android.app.Activity;

public final class ActionBar {
    public final Activity activity;

    public ActionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the activity's title here; the library's ActionBar sets the title shown in the bar.
     */
    public void setTitle(CharSequence title) {
        activity.setTitle(title);
    }
}
