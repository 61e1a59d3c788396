// Stand-in for the ad service's ad request (not served here), built from its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public AdRequest(Builder builder) {
    }

    /**
     * Has no build() here, unlike the library's Builder, which creates the AdRequest through
     * build().
     */
    public static final class Builder {
    }
}
