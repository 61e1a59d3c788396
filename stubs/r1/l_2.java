// Stand-in for the ad service's reward listener (not served here): a() is called once the
// rewarded ad has been watched.
package r1;

public abstract class l_2 {
    public abstract void a();
}
