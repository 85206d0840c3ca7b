/*
 * Builds AppsFlyer in-app event maps for player and UI actions and hands each to AppsFlyerLib's
 * shared instance with the application context, so a long-lived manager holds no activity. Most
 * events go through track with at most one parameter; trackStream fills four.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer in-app events. The host app starts AppsFlyer with its dev key; until it does, the SDK
 * keeps the events to itself.
 */
public class AppsFlyerManager {

    private final Context context;

    public AppsFlyerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A null value leaves the map empty, so the event is sent with no parameters; trackPurchase
     * relies on this and passes a null key too.
     */
    private void track(String eventName, String key, Object value) {
        Map<String, Object> values = new HashMap<>();
        if (value != null) values.put(key, value);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }

    /** A stream played, with the time from the player event. */
    public void trackStream(Stream stream, long time) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, stream.getId());
        // A stream without a type is still tracked, with a null content type.
        values.put(AFInAppEventParameterName.CONTENT_TYPE, stream.getType() == null ? null : stream.getType().name());
        values.put(AFInAppEventParameterName.DESCRIPTION, stream.getName());
        values.put("time", time);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.CONTENT_VIEW, values);
    }

    public void trackCallToListen(String phone) {
        track("call_to_listen", "phone", phone);
    }

    public void trackSocialItem(SocialItem socialItem) {
        track("social_item", AFInAppEventParameterName.CONTENT_ID, socialItem == null ? null : socialItem.getUrl());
    }

    public void trackPurchase() {
        track(AFInAppEventType.PURCHASE, null, null);
    }

    public void trackLoadScreenView(long seconds) {
        // The seconds are boxed into the map as a Long.
        track("load_screen_view", "seconds", seconds);
    }
}
