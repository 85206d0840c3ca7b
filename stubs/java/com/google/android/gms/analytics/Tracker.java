// Stand-in for Google Analytics for Android's com.google.android.gms.analytics.Tracker (not on
// Maven Central): each hit sent is recorded in HITS with the tracking id ("&tid") and the current
// screen name ("&cd"), the keys the real SDK uses.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    public static final List<Map<String, String>> HITS = new CopyOnWriteArrayList<>();

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("&tid", trackingId);
        if (screenName != null) sent.put("&cd", screenName);
        HITS.add(sent);
    }
}
