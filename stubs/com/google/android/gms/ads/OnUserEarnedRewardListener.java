// Stand-in for the ad service's reward listener (not served here): onUserEarnedReward() is called
// once the rewarded ad has been watched.
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    /**
     * Takes no argument here; the library passes the earned RewardItem.
     */
    void onUserEarnedReward();
}
