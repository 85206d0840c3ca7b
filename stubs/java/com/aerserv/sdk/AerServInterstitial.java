/* Stand-in for the AerServ SDK: the interstitial, a full-screen placeholder ad, loaded at once when preloading. */
package com.aerserv.sdk;

import standin.ads.PlaceholderAd;

public class AerServInterstitial {
    private final AerServConfig config;
    private final PlaceholderAd ad;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        ad = new PlaceholderAd(config.context, new PlaceholderAd.Listener() {
            public void onLoaded() {
                config.fire(AerServEvent.AD_LOADED);
            }

            public void onFailed() {
                config.fire(AerServEvent.AD_FAILED);
            }

            public void onOpened() {
            }

            public void onClosed() {
                config.fire(AerServEvent.AD_DISMISSED);
            }
        });
        if (config.preload) ad.load(config.placement);
    }

    /** Shows the preloaded ad once it has loaded. */
    public void show() {
        ad.show();
    }
}
