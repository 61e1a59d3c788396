// Stand-in for the ad service's ad request (not served here), built from its builder e_2.a_2.
package r1;

public final class e_2 {
    public e_2(a_2 builder) {
    }

    public static final class a_2 {
    }
}
