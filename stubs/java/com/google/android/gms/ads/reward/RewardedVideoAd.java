/*
 * Stand-in for Google Mobile Ads (old API): the rewarded video, a full-screen placeholder ad.
 * Closing it counts as watching it to the end, so it rewards before it closes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.ads.PlaceholderAd;

public class RewardedVideoAd {
    private final PlaceholderAd ad;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
        ad = new PlaceholderAd(context, new PlaceholderAd.Listener() {
            public void onLoaded() {
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }

            public void onFailed() {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            public void onOpened() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }

            public void onClosed() {
                if (listener == null) return;
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here, while the real SDK uses its targeting.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        ad.load(adUnitId);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
