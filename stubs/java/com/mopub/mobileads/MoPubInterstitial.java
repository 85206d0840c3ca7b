/* Stand-in for the MoPub SDK 5.x: the interstitial, a full-screen placeholder ad. */
package com.mopub.mobileads;

import android.app.Activity;

import standin.ads.PlaceholderAd;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private final PlaceholderAd ad;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        ad = new PlaceholderAd(activity, new PlaceholderAd.Listener() {
            public void onLoaded() {
                if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
            }

            public void onFailed() {
                // Each failure reports MISSING_AD_UNIT_ID here, while the real SDK passes the code
                // of the actual failure.
                if (listener != null) listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            }

            public void onOpened() {
                if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
            }

            public void onClosed() {
                if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(adUnitId);
    }

    public boolean isReady() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
