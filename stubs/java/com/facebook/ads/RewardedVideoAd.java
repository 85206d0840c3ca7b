/*
 * Stand-in for Facebook Audience Network: the rewarded video, a full-screen placeholder ad.
 * Closing it counts as watching it to the end, so it completes before it closes.
 */
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAd;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private final PlaceholderAd ad;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        ad = new PlaceholderAd(context, new PlaceholderAd.Listener() {
            public void onLoaded() {
                if (listener != null) listener.onAdLoaded(RewardedVideoAd.this);
            }

            public void onFailed() {
                if (listener != null) listener.onError(RewardedVideoAd.this, AdError.NO_PLACEMENT);
            }

            public void onOpened() {
                if (listener != null) listener.onLoggingImpression(RewardedVideoAd.this);
            }

            public void onClosed() {
                if (listener == null) return;
                // Completion fires on every close in this stub, unlike Audience Network, which
                // completes only a video watched to its end.
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        ad.load(placementId);
    }

    public boolean isAdLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
