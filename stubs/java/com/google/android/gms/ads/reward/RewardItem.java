/* Stand-in for Google Mobile Ads (old API): the reward of a watched rewarded video. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
