// Stand-in for the ad service's runtime (not served here): its error reporter logs what it is told.
package runtime;

import android.util.Log;

public final class AdServices {
    public static final AdServices instance = new AdServices();

    public final ErrorReporter errorReporter = new ErrorReporter();

    public static final class ErrorReporter {
        public void report(String where, Throwable throwable) {
            Log.e("AdServices", where, throwable);
        }
    }
}
