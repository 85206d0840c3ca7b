/* Stand-in for the AerServ SDK: the banner view that loads the placeholder ad. */
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

public class AerServBanner extends FrameLayout {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        PlaceholderAd.loadBanner(this, config.placement, 50, () -> config.fire(AerServEvent.AD_LOADED),
                () -> config.fire(AerServEvent.AD_FAILED));
    }
}
