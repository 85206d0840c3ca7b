/* Stand-in for the Google IMA SDK v3: answers a request with an ads manager, or an error for an empty tag URL. */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

import standin.ads.PlaceholderAd;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /**
     * Loads nothing over the network, unlike the IMA SDK, which fetches the ad from the tag URL;
     * any non-empty URL gets a manager here, on a later main-looper turn.
     */
    public void requestAds(AdsRequest request) {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.isEmpty(request.getAdTagUrl())) {
                AdErrorEvent event = new AdErrorEvent(new AdError("No ad tag URL"));
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) listener.onAdError(event);
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.getAdDisplayContainer()));
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) listener.onAdsManagerLoaded(event);
            }
        });
    }
}
