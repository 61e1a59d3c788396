// Stand-in for the ad service's banner view (not served here): a plain view that records the ad
// request it was asked to load; it shows no ad.
package r1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    public e_2 request;

    public h_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e_2 request) {
        this.request = request;
    }
}
