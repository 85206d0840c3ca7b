/* Stand-in for Google Mobile Ads (old API): the DFP interstitial, a full-screen placeholder ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import standin.ads.PlaceholderAd;

public class PublisherInterstitialAd {
    private final PlaceholderAd ad;
    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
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

    public void loadAd(PublisherAdRequest request) {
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
