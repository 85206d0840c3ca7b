/* Stand-in for Facebook Audience Network: the banner view that loads the placeholder ad. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        PlaceholderAd.loadBanner(this, placementId, adSize.getHeight(), () -> {
            if (adListener != null) adListener.onAdLoaded(this);
        }, () -> {
            // Every failure reports NO_PLACEMENT in this stub, unlike Audience Network, which
            // reports the actual error.
            if (adListener != null) adListener.onError(this, AdError.NO_PLACEMENT);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
