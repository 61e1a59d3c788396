// Stand-in for the ad service's banner view (play-services-ads is not served here); see r1.h_2.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends r1.h_2 {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
