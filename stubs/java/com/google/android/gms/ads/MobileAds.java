/* Stand-in for Google Mobile Ads (old API): the rewarded video ad of a context. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {
    private static final Map<Context, RewardedVideoAd> REWARDED = new WeakHashMap<>();

    /** One instance per context, as the SDK's. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = REWARDED.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd(context);
            REWARDED.put(context, ad);
        }
        return ad;
    }
}
