// Stand-in for the ad service's banner view (play-services-ads is not served here): a plain view
// that records the ad request it was asked to load; it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the request; the library's AdView loads and shows an ad.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
