/* Stand-in for the AerServ SDK: an ad placement's settings and listener. */
package com.aerserv.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

/**
 * Keeps a placement's settings and listener; fire gives AD_FAILED a fixed reason and code 404, and
 * other events no arguments.
 */
public class AerServConfig {
    final Context context;
    final String placement;
    boolean preload;
    private AerServEventListener listener;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /** The placeholder ad is not refreshed. */
    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    void fire(AerServEvent event) {
        if (listener != null) {
            listener.onAerServEvent(event, event == AerServEvent.AD_FAILED
                    ? Arrays.<Object>asList("No placement", 404) : Collections.emptyList());
        }
    }
}
