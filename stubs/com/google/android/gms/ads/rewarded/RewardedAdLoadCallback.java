// Stand-in for the ad service's load callback (not served here): onAdLoaded(ad) receives the
// loaded ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd rewardedAd);
}
