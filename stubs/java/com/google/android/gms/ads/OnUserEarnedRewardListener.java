// Stand-in for AdMob's OnUserEarnedRewardListener (a single-method interface, so Kotlin lambdas fit).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
