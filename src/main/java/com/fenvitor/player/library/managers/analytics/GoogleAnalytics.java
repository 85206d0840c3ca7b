/*
 * Turns player and UI actions into Google Analytics hits: most go through event, with the
 * station's name as the category, and screen views set the tracker's screen name before sending.
 * The tracker comes from setAnalyticsId, and each method checks it, so hits made before that call
 * are dropped rather than queued.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;

import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics: screen views and events (category, action, label) sent to the tracker of the
 * analytics id. Nothing is sent before setAnalyticsId.
 */
public class GoogleAnalytics {

    private final Context context;
    /**
     * Null until setAnalyticsId; a second call replaces it with a new tracker.
     */
    private Tracker tracker;

    public GoogleAnalytics(Context context) {
        this.context = context;
    }

    public void setAnalyticsId(String id) {
        tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(id);
    }

    private void event(String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    /**
     * A null station gives a null category, and the hit is built with it.
     */
    private static String name(Station station) {
        return station == null ? null : station.getName();
    }

    public void trackScreenView(String screenName) {
        if (tracker != null) {
            // The screen name stays set on the tracker, so later hits carry it until the next
            // screen view.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackScreenView(AnalyticsManager.ScreenName screenName) {
        trackScreenView(screenName.name());
    }

    /** The label is the stream's name; the value, when not 0, the time. */
    public void trackPlayerEvent(AnalyticsManager.PlayerEvent playerEvent, Station station, Stream stream, long time) {
        if (tracker != null) {
            // The stream must not be null, as its name is read directly; the time is always passed
            // to setValue.
            tracker.send(new HitBuilders.EventBuilder().setCategory(name(station)).setAction(playerEvent.name())
                    .setLabel(stream.getName()).setValue(time).build());
        }
    }

    public void trackDownloadEvent(Stream stream) {
        event("Download", stream.getId(), stream.getName());
    }

    public void trackInstallEvent(Referrer referrer) {
        // Without a stored referrer the install is still sent, with a null label.
        event("Install", "Install", referrer == null ? null : referrer.getValue());
    }

    public void trackShareDialogEvent(Station station, AnalyticsManager.Action action) {
        event(name(station), "ShareDialog", action.name());
    }

    public void trackWebAppView(String url) {
        trackScreenView("WebApp - " + url);
    }

    public void trackWebLinkView(String url) {
        trackScreenView("WebLink - " + url);
    }

    public void trackWebAppEvent(Station station, String event, String detail1, String detail2, String detail3) {
        // Null details appear as the text "null" in the label, for example "a|null|null".
        event(name(station), event, detail1 + "|" + detail2 + "|" + detail3);
    }

    public void trackChatEvent(Station station, Event.NameEnum eventName, String id) {
        // The action is the enum constant's name in convertEventName's form; the id is the label
        // as given.
        event(name(station), convertEventName(eventName.name()), id);
    }

    public void trackSleepTimer(Station station, String action) {
        event(name(station), "SleepTimer", action);
    }

    /** eventName is "PlayAlarmClock" when the alarm goes off, "PlayAlarm" when it is saved. */
    public void trackAlarm(Station station, String eventName, String label) {
        event(name(station), eventName, label);
    }

    /** An AudioNow event name in Google's style: "PURCHASE_RESULT_OK" gives "PurchaseResultOk". */
    public String convertEventName(String eventName) {
        // Lower-cases first, then splits at underscores: "__SHARE__NOW" gives the words "", "",
        // "share", "", "now"; the empty words are skipped, which gives "ShareNow".
        StringBuilder converted = new StringBuilder();
        for (String word : eventName.toLowerCase().split("_")) {
            if (!word.isEmpty()) converted.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return converted.toString();
    }

    public void trackPurchaseAction(Station station, String event) {
        event(name(station), event, null);
    }

    public void trackOpenSmartNewsArticleEvent(Station station, NewsArticle article) {
        // The article must not be null, as its link is read directly.
        event(name(station), "OpenSmartNewsArticle", article.getLink());
    }

    public void trackCallEvent(Station station, String phone) {
        event(name(station), "Call", phone);
    }

    public void trackShareEvent(Station station, Stream stream, String target) {
        // Without a stream the label is only the target, such as "mail"; with one it is "Morning
        // Show - mail".
        event(name(station), "Share", (stream == null ? "" : stream.getName() + " - ") + target);
    }

    public void trackSocialEvent(Station station, SocialItem socialItem) {
        event(name(station), "Social", socialItem == null ? null : socialItem.getUrl());
    }
}
