// Stand-in for the ad service's Base64 codec (not served here): java.util.Base64 does the work and
// throws IllegalArgumentException on malformed input; urlSafe picks the URL-safe alphabet.
package ads;

import java.util.Base64;

public final class Base64Codec {
    public static byte[] decode(String text, boolean urlSafe) {
        return (urlSafe ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(text);
    }
}
