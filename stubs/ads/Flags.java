// Stand-in for the ad service's flag keys (not served here).
package ads;

public final class Flags {
    public static final String KEYSET = "keyset";
    public static final String CASE_INSENSITIVE_REGEX = "case_insensitive_regex";
}
