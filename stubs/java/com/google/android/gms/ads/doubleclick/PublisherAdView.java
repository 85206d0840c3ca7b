/* Stand-in for Google Mobile Ads (old API): the DFP banner view. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    private AdSize adSize = AdSize.BANNER;

    public PublisherAdView(Context context) {
        super(context);
    }

    /** The placeholder takes the first size. */
    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void loadAd(PublisherAdRequest request) {
        load(adSize);
    }
}
