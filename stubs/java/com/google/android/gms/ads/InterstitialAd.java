/* Stand-in for Google Mobile Ads (old API): the AdMob interstitial, a full-screen placeholder ad. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.ads.PlaceholderAd;

public class InterstitialAd {
    private final PlaceholderAd ad;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        ad = new PlaceholderAd(context, new PlaceholderAd.Listener() {
            public void onLoaded() {
                if (adListener != null) adListener.onAdLoaded();
            }

            public void onFailed() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }

            public void onOpened() {
            }

            public void onClosed() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored here, while the real SDK uses its targeting.
     */
    public void loadAd(AdRequest request) {
        ad.load(adUnitId);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public boolean isLoading() {
        return ad.isLoading();
    }

    public void show() {
        ad.show();
    }
}
