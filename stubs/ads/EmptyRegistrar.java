// Stand-in for the ad service's empty primitive wrapper (not served here).
package ads;

public final class EmptyRegistrar {
}
