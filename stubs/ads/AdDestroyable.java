// Stand-in for the ad service's destroyable ad (not served here).
package ads;

public interface AdDestroyable {
    void destroy();
}
