// Stand-in for the support library's action bar: sets the title of its activity.
package base;

import android.app.Activity;

public final class TitleBar {
    public final Activity activity;

    public TitleBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        activity.setTitle(title);
    }
}
