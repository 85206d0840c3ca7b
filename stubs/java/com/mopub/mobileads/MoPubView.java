/* Stand-in for the MoPub SDK 5.x: the banner view that loads the placeholder ad. */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // A fixed height of 50 is passed here, while the real view takes the size of the ad
        // served.
        PlaceholderAd.loadBanner(this, adUnitId, 50, () -> {
            if (listener != null) listener.onBannerLoaded(this);
        }, () -> {
            if (listener != null) listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
