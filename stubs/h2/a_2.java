// Stand-in for the ad service's rewarded ad (not served here): loading hands a new ad to the
// callback at once; showing it counts as watched and calls the listener's reward.
package h2;

import android.app.Activity;
import android.content.Context;

import a2.b_2;
import r1.e_2;
import r1.l_2;

public final class a_2 {
    public static void b(Context context, String adUnitId, e_2 request, b_2 callback) {
        callback.f(new a_2());
    }

    public void c(Activity activity, l_2 listener) {
        listener.a();
    }
}
