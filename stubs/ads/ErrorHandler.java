// Stand-in for the ad service's result callback (not served here).
package ads;

public interface ErrorHandler {
    void onSuccess(Object result);

    void onError(Throwable th);
}
