/*
 * Stand-in for the Google IMA SDK v3: plays one placeholder video ad (a solid view with the word
 * "Ad" in the display container) for five seconds of playing time, with the SDK's events.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.ads.PlaceholderAd;

public class AdsManager {
    private static final long DURATION = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
    private final AdDisplayContainer container;
    private final Ad ad = () -> "video/mp4";
    private final Runnable end = this::end;
    private View view;

    AdsManager(AdDisplayContainer container) {
        this.container = container;
    }

    /** The placeholder ad does not fail once loaded, so no error is reported here. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public void init() {
        PlaceholderAd.post(() -> fire(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        view = PlaceholderAd.view(container.getAdContainer().getContext(), 0);
        container.getAdContainer().addView(view);
        PlaceholderAd.post(() -> {
            fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            fire(AdEvent.AdEventType.STARTED);
        });
        handler.postDelayed(end, DURATION);
    }

    /** Pausing restarts the ad's time on resume. */
    public void pause() {
        handler.removeCallbacks(end);
    }

    public void resume() {
        handler.removeCallbacks(end);
        if (view != null) handler.postDelayed(end, DURATION);
    }

    public void destroy() {
        handler.removeCallbacks(end);
        if (view != null) container.getAdContainer().removeView(view);
        view = null;
    }

    private void end() {
        destroy();
        fire(AdEvent.AdEventType.COMPLETED);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) listener.onAdEvent(event);
    }
}
