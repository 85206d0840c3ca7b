/* Stand-in for Google Mobile Ads (old API): the banner view that loads the placeholder ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Makes no server request, unlike the SDK: PlaceholderAd supplies the banner, and every
     * failure reports ERROR_CODE_INVALID_REQUEST, whatever its cause.
     */
    protected void load(AdSize adSize) {
        PlaceholderAd.loadBanner(this, adUnitId, adSize.getHeight(), () -> {
            if (adListener != null) adListener.onAdLoaded();
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }
}
