/*
 * Reports screen views (states) and user actions to Adobe Mobile analytics, but only when the
 * app's assets contain ADBMobileConfig.json; otherwise every public method returns early and
 * updateURL hands back its input. Public methods turn channels, streams, articles, social items
 * and settings into fixed action or state names plus optional context values. They then call
 * trackState or trackAction, which add the current language and send the data. Sections are looked
 * up through StringsManager under "an_voa_section_" plus a channel or category id. The constructor
 * also ties Adobe lifecycle collection to app visibility.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class VOAAnalyticsMananager {

    private static final String TAG = VOAAnalyticsMananager.class.getSimpleName();

    /**
     * Set once in the constructor. Each public method reaches a check of this flag, either
     * directly or inside trackState or trackAction.
     */
    private boolean used;

    public VOAAnalyticsMananager(Context context) {
        try {
            // list("") lists only the asset root, so the file must sit there with this exact name.
            // Any exception from the asset lookup disables tracking.
            used = Arrays.asList(context.getResources().getAssets().list("")).contains("ADBMobileConfig.json");
        } catch (Exception e) {
            used = false;
        }

        if (used) {
            // Adobe Config is set up only when the config file exists, so the SDK is never touched
            // otherwise.
            Config.setContext(context);
            Config.setDebugLogging(true);

            // The subscription lasts as long as the observable emits. Visible resumes lifecycle
            // collection and hidden pauses it, and errors are only printed.
            AppStateManager.getInstance().getAppVisibleObservable()
                    .subscribe(
                            new Action1<Boolean>() {
                                @Override
                                public void call(Boolean visible) {
                                    Log.d(TAG, "onAppVisible " + visible);
                                    if (visible) {
                                        Config.collectLifecycleData();
                                    } else {
                                        Config.pauseCollectingLifecycleData();
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    error.printStackTrace();
                                }
                            }
                    );
        }

    }

    /**
     * The section may be null, for example when the channel is null. HashMap stores the null value
     * rather than dropping the key.
     */
    private void trackState(String stateName, String section, String contentType) {

        if (!used) return;

        Log.d(TAG, "trackState " + stateName + ", " + section + ", " + contentType);


        Map<String, Object> contextData = new HashMap<String, Object>();
        // The language is read at each call, so events follow the localization that is current
        // then.
        contextData.put("language", LocalizationManager.getInstance().getLocalization().getName());
        contextData.put("section", section);
        contextData.put("contentType", contentType);

        Analytics.trackState(stateName, contextData);

    }

    public void trackStateHomePage() {
        trackState("Homepage", "home", "index");
    }

    public void trackStateNotifications() {
        trackState("Notifications", "settings", "settings");
    }

    public void trackStateChannel(Channel channel) {
        if (!used) return;
        // Only the first stream decides video versus audio, so the channel is expected to have at
        // least one stream.
        String type = Util.isVideo(channel.getStreams().get(0)) ? "video" : "audio";

        trackState(channel.getName(), getSection(channel), type);
    }

    public void trackStateAudioIndex() {
        trackState("Audio Index", "audio shows", "index");
    }

    public void trackStateVideoIndex() {
        trackState("Video Index", "video shows", "index");
    }

    public void trackStateNewsIndex() {
        trackState("News Index", "news", "index");
    }

    public void trackStateChatIndex() {
        trackState("Chat Index", "chat", "index");
    }

    public void trackStateAboutApp() {
        trackState("About App", "app information", "app information");
    }

    public void trackStateLicensesPage() {
        trackState("Licenses Page", "app information", "app information");
    }

    public void trackStateSettings() {
        trackState("Settings", "settings", "settings");
    }

    /**
     * Each optional argument that is null is left out of the map entirely instead of being sent as
     * a null value. pubDate goes in as a Date object.
     */
    private void trackAction(String actionName, String section, String contentType, String smDestination,
                             String headline, Date pubDate, String mediaType, String mediaName,
                             String streamQuality, String notification) {

        if (!used) return;

        Log.d(TAG, "trackAction " + actionName + ", " + section + ", " + contentType + ", " + mediaName);


        Map<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("language", LocalizationManager.getInstance().getLocalization().getName());
        contextData.put("section", section);
        contextData.put("contentType", contentType);
        if (smDestination != null) {
            contextData.put("SMDestination", smDestination);
        }
        if (headline != null) {
            contextData.put("headline", headline);
        }
        if (pubDate != null) {
            contextData.put("pubDate", pubDate);
        }
        if (mediaType != null) {
            contextData.put("mediaType", mediaType);
        }
        if (mediaName != null) {
            contextData.put("mediaName", mediaName);
        }
        if (streamQuality != null) {
            contextData.put("streamQuality", streamQuality);
        }
        if (notification != null) {
            contextData.put("notification", notification);
        }

        Analytics.trackAction(actionName, contextData);
    }

    public void trackActionArticleView(NewsArticle article) {
        if (!used) return;

        String section = getSection(article);
        Log.d(TAG, "section=" + section);
        trackAction("ARTICLE_VIEW", section, "article", null, article.getTitle(), article.getDate(), null, null, null, null);
    }

    private String getSection(NewsArticle article) {
        // Uses the first category only, so the article needs at least one. For example, category
        // id 12 looks up "an_voa_section_12".
        return StringsManager.getInstance().getString("an_voa_section_" + article.getCategories().get(0).getId());
    }

    public void trackActionChat() {
        trackAction("CHAT", "chat", "chat", "other", null, null, null, null, null, null);
    }

    /**
     * Example names: live PLAY gives "PLAY_LIVE", live PAUSE gives "PLAY_LIVE_PAUSE", and
     * on-demand END gives "PLAY_COMPLETE". A live END gives "PLAY_LIVE_PAUSE", because the END
     * override applies only to on-demand streams. Any event other than PLAY falls back to the
     * "_PAUSE" suffix.
     */
    public void trackActionStream(AnalyticsManager.PlayerEvent playerEvent, Stream stream) {
        if (!used) return;

        String mediaType = "OD";
        String mediaTypeStats = "ondemand";
        if (stream.getLive()) {
            mediaType = "LIVE";
            mediaTypeStats = "live";
        }

        String status = "_PAUSE";
        if (playerEvent == AnalyticsManager.PlayerEvent.PLAY) {
            status = "";
        }

        if (playerEvent == AnalyticsManager.PlayerEvent.END && !stream.getLive()) {
            mediaType = "COMPLETE";
            status = "";
        }

        String action = "PLAY_" + mediaType + status;
        String type = Util.isVideo(stream) ? "video" : "audio";
        trackAction(action, getSection(stream), type, null, null, stream.getCreationTime(), mediaTypeStats, stream.getName(), null, null);
    }

    /**
     * Articles are always sent as on-demand audio: PLAY gives "PLAY_OD", END gives
     * "PLAY_COMPLETE", and any other event gives "PLAY_OD_PAUSE".
     */
    public void trackActionArticle(NewsArticle article, String articleName, AnalyticsManager.PlayerEvent playerEvent) {
        if (!used) return;

        String status = "_PAUSE";
        String mediaType = "OD";
        if (playerEvent == AnalyticsManager.PlayerEvent.PLAY) {
            status = "";
        }

        if (playerEvent == AnalyticsManager.PlayerEvent.END) {
            mediaType = "COMPLETE";
            status = "";
        }

        String action = "PLAY_" + mediaType + status;

        trackAction(action, getSection(article), "audio", null, null, article.getDate(), "ondemand", articleName, null, null);
    }

    public void trackActionDial() {
        if (!used) return;

        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        // The media name comes from the player's last event; when nothing has played it is null
        // and so is omitted.
        trackAction("CLICK_DIAL", "dial in", "dial in", null, null, null, null,
                lastEvent != null && lastEvent.getEntry() != null ? lastEvent.getEntry().getName() : null,
                null, null);
    }

    public void trackActionShare(Stream stream, String method) {
        if (!used) return;

        String type = Util.isVideo(stream) ? "video" : "audio";
        // Unlike trackActionStream, END makes no difference here; only the live flag picks the
        // media type.
        String streamMediaType = stream.getLive() ? "live" : "ondemand";
        trackAction("SHARE", getSection(stream), type, "other", null, stream.getCreationTime(), streamMediaType, stream.getName(), null, null);
    }

    public void trackActionSelectQuality(ChannelsManager.Quality quality) {
        if (!used) return;

        String streamQuality = null;

        // Any other quality leaves streamQuality null, so it is omitted.
        switch (quality) {
            case High:
                streamQuality = "high";
                break;
            case Med:
                streamQuality = "medium";
                break;
            case Low:
                streamQuality = "low";
                break;
        }

        trackAction("SELECT_QUALITY", "settings", "settings", null, null, null, null, null, streamQuality, null);
    }

    public void trackActionSelectNotification(boolean on) {
        // There is no early return here; trackAction's own check of the used flag covers it.
        trackAction("SELECT_NOTIFICATION", "settings", "settings", null, null, null, null, null, null, on ? "on" : "off");
    }

    public void trackActionSocialLink(SocialItem socialItem) {
        if (!used) return;

        String smDestination = "other";

        // The URL is matched by case-sensitive substrings, checked in order, and the first match
        // wins, so a URL containing both "facebook" and "twitter" counts as Facebook.
        if (socialItem.getUrl().contains("facebook")) {
            smDestination = "Facebook";
        } else if (socialItem.getUrl().contains("twitter")) {
            smDestination = "Twitter";
        } else if (socialItem.getUrl().contains("google")) {
            smDestination = "Google+";
        }

        trackAction("CLICK_SM_LINK", "social", "social", smDestination, null, null, null, null, null, null);
    }

    /**
     * A stream without a channel yields a null section through the Channel overload.
     */
    private String getSection(Stream stream) {
        return getSection(stream.getChannel());
    }

    private String getSection(Channel channel) {
        if (channel != null) {
            return StringsManager.getInstance().getString("an_voa_section_" + channel.getId());
        }
        return null;
    }


    /**
     * @param url link to work via the tracking
     * @return link for tracking support
     */
    public String updateURL(String url) {
        // Without the config file the link comes back unchanged; otherwise Adobe's Visitor appends
        // its visitor data to it.
        if (!used) return url;

        return Visitor.appendToURL(url);
    }
}
