// Stand-in for the ad service's load callback (not served here): f(ad) receives the loaded ad.
package a2;

public abstract class b_2 {
    public abstract void f(Object ad);
}
