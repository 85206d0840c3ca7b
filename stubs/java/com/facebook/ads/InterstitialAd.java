/* Stand-in for Facebook Audience Network: the interstitial, a full-screen placeholder ad. */
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAd;

public class InterstitialAd implements Ad {
    private final String placementId;
    private final PlaceholderAd ad;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        ad = new PlaceholderAd(context, new PlaceholderAd.Listener() {
            public void onLoaded() {
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }

            public void onFailed() {
                // Any load failure reports NO_PLACEMENT here, unlike Audience Network, which
                // passes the actual error.
                if (listener != null) listener.onError(InterstitialAd.this, AdError.NO_PLACEMENT);
            }

            public void onOpened() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }

            public void onClosed() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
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
