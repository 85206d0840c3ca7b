/*
 * Collects app analytics events, keeps them in a local Realm store and uploads them in batches
 * through a Retrofit statistics service. Public track methods build a StatisticEvent, stamp it
 * with the current network type and post it as a WHAT_WRITE message to a handler on a dedicated
 * looper thread. That thread writes the event to Realm and schedules a WHAT_SEND message, which
 * reads up to one batch, converts it to API Events, uploads it synchronously and deletes the sent
 * rows only on success. All Realm and network work runs on that single thread, and events tracked
 * before the thread has created its handler are not queued.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Statistic;
import com.fenvitor.playerlibrary.model.Stream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Each public method only builds and posts an event and returns at once; storing and uploading
 * happen later on the worker thread.
 */
public class AudioNowAnalytics {

    private static final String TAG = AudioNowAnalytics.class.getSimpleName();

    /**
     * Bundle key under which trackEvent puts the serialized event and the WHAT_WRITE handler reads
     * it back.
     */
    private static final String KEY_EVENT = "event";

    /**
     * Null until the worker thread has called Looper.prepare and created it, so every use checks
     * for null first.
     */
    private Handler backgroundHandler;
    private ConnectivityManager cm;
    /**
     * Its StatisticsService performs the upload in sendStatistics.
     */
    private ANRetrofit<StatisticsService> retrofit;

    /**
     * Message codes for the worker handler: store one event, or upload one batch.
     */
    private static final int WHAT_WRITE = 1;
    private static final int WHAT_SEND = 2;

    /**
     * 60 * 1000 ms, so one minute between a store and its upload, between full batches and between
     * retries after a failure.
     */
    private final static long SEND_INTERVAL = 60 * 1000;
    /**
     * Upper bound on events per upload; a batch that comes back exactly this size means more may
     * remain, so another send is scheduled.
     */
    private final static int SEND_BATCH_SIZE = 100;

    /**
     * Returns before the worker thread has created its handler, so track calls made right after
     * construction can be dropped.
     */
    public AudioNowAnalytics(Context context) {
        Log.d(TAG, "init retrofit");
        retrofit = new ANRetrofit
                .Builder<StatisticsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StatisticsService.class)
                .build();

        Log.d(TAG, "init thread");
        // Gives this class its own looper thread so Realm writes and the blocking upload never run
        // on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Must come before the Handler is created, because the no-argument Handler binds
                // to the current thread's looper.
                Looper.prepare();
                backgroundHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == WHAT_WRITE) {
                            // Store and send both run on this one thread, so a write and an upload
                            // never overlap.
                            storeEvent((StatisticEvent) msg.getData().getSerializable(KEY_EVENT));
                        } else if (msg.what == WHAT_SEND) {
                            sendStatistics();
                        }
                    }
                };
                // First upload attempt ten seconds after start, which picks up events already in
                // Realm even if nothing new is tracked.
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, 10 * 1000);
                // Blocks here processing messages for the life of the process; nothing in this
                // class quits the looper.
                Looper.loop();
            }
        }.start();

        Log.d(TAG, "init cm");
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.d(TAG, "done");
    }

    /**
     * Uploads one batch of stored events and, only after a successful response, deletes exactly
     * that many from the front of the results. A partial batch on success schedules nothing
     * further, leaving the next storeEvent to start the timer again.
     */
    private synchronized void sendStatistics() {
        try {
            Log.d(TAG, "Send statistics");
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            RealmResults<StatisticEvent> allEvents = realm.where(StatisticEvent.class).findAll();
            // With nothing stored no send is rescheduled; the next storeEvent schedules one.
            if (allEvents.size() == 0) {
                Log.d(TAG, "Could not find any statistic event to sent");
                return;
            }

            Log.d(TAG, "Found " + allEvents.size() + " entries");

            // Example: with 250 stored events the first 100 are sent; after success 150 remain and
            // another send follows in a minute, then 100, then the last 50, after which no send is
            // scheduled.
            Statistic data = buildStatistics(allEvents, SEND_BATCH_SIZE);

            Log.d(TAG, "Send " + data.getEvents().size() + " entries");
            List<Event> events  = data.getEvents();
            for(Event event : events){
                Log.d(TAG, "Send " + event.getType().name() + " " + event.getName());
            }
            // execute() runs the call synchronously on the worker thread; network errors throw and
            // are handled by the catch below.
            Response<?> response = retrofit.getService().uploadStatisticsEvents(data).execute();
            if (response.isSuccessful()) {
                Log.d(TAG, "delete statistics");
                realm.beginTransaction();
                // Deletes from the front as many rows as were sent, relying on the results keeping
                // the same order that buildStatistics read with get(i), so the sent rows are the
                // ones removed; each delete moves first() to the next row.
                for(int i = 0; i < data.getEvents().size(); i++){
                    StatisticEvent event = allEvents.first();
                    Log.d(TAG, "Delete " + event.getType() + " " + event.getName());
                    allEvents.deleteFirstFromRealm();
                }
                realm.commitTransaction();
                // Only a full batch reschedules, since fewer than SEND_BATCH_SIZE means every
                // stored event was included.
                if (backgroundHandler != null &&
                        data.getEvents().size() == SEND_BATCH_SIZE) {
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                }
            } else {
                Log.e(TAG, "Fail to upload statistics event: " +
                        response.code() + " " + response.message());
                // Nothing is deleted, so the same events lead the next batch when the retry runs.
                if (backgroundHandler != null) {
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                }
            }
            Log.d(TAG, "Send finished");
        } catch (Exception e) {
            Log.d(TAG, "Error during sending statistics", e);
            // As on a non-2xx response, the same events are retried after SEND_INTERVAL.
            if (backgroundHandler != null) {
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
            }
        }
    }

    /**
     * Persists one event in its own transaction and makes sure an upload is pending afterwards.
     */
    private synchronized void storeEvent(StatisticEvent event) {
        try {
            Log.d(TAG, "storeEvent " + event.getType() + " " + event.getName());
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            try {
                realm.copyToRealm(event);
            } catch (RuntimeException e) {
                // Closed here, so later transactions on this thread can begin.
                realm.cancelTransaction();
                throw e;
            }
            realm.commitTransaction();
            // The hasMessages check keeps a burst of events from queuing one send each; the burst
            // is uploaded together about a minute after the first store.
            if (backgroundHandler != null &&
                    !backgroundHandler.hasMessages(WHAT_SEND)) {
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
            }
        } catch (Exception e) {
            // A failed store is only logged; the event is not kept anywhere else.
            Log.e(TAG, "Could not store statistic event", e);
        }
    }

    /**
     * The value becomes the event name, so it reaches the server only when it matches a NameEnum
     * constant.
     */
    public void trackScreenView(Station station, String value) {
        trackEvent(new StatisticEvent(value, Event.TypeEnum.VIEW, station));
    }

    /**
     * Here name is the event name and value is stored as the item id.
     */
    public void trackScreenView(Station station, String name, String value) {
        StatisticEvent event = new StatisticEvent(name, Event.TypeEnum.VIEW, station);
        event.setItemId(value);
        trackEvent(event);
    }

    /**
     * Every tab view shares the name "tab"; the tab id and screen go into item id and item name.
     */
    public void trackTabView(Station station, String id, String screen) {
        StatisticEvent event = new StatisticEvent("tab", Event.TypeEnum.VIEW, station);
        event.setItemId(id);
        event.setItemName(screen);
        trackEvent(event);
    }

    public void trackPlayerEvent(AnalyticsManager.PlayerEvent playerEvent, Station station, Stream stream, long duration) {
        StatisticEvent event = new StatisticEvent(playerEvent.name(), Event.TypeEnum.PLAYER, station);
        // Only these four ending events carry a duration; PLAY and other player events are sent
        // without one.
        if (playerEvent == AnalyticsManager.PlayerEvent.PAUSE || playerEvent == AnalyticsManager.PlayerEvent.STOP
            || playerEvent == AnalyticsManager.PlayerEvent.ERROR || playerEvent == AnalyticsManager.PlayerEvent.END) {
            event.setDuration(duration);
            Log.d(TAG, "duration=" + duration);
        }
        // A null stream leaves the stream id unset rather than failing.
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String screenName) {
        StatisticEvent event = new StatisticEvent(action.name(), Event.TypeEnum.ACTION, station);
        if(screenName != null){
            // Stored lowercase. buildStatistics uppercases it again for ScreenEnum.valueOf, so
            // screenName must be a ScreenEnum name in any case to be sent.
            event.setScreen(screenName.toLowerCase());
        }
        trackEvent(event);
    }

    public void trackCallAction(Station station, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.CALL, Event.TypeEnum.ACTION, station);
        // The phone number is stored as given in its own field.
        event.setPhoneNumber(value);
        trackEvent(event);
    }

    public void trackPollAction(Station station, String id) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.POLL_VOTED, Event.TypeEnum.ACTION, station);
        event.setItemId(id);
        trackEvent(event);
    }

    /**
     * The action string is stored as the name and matched to NameEnum only when the batch is
     * built.
     */
    public void trackAction(Station station, String action) {
        trackEvent(new StatisticEvent(action, Event.TypeEnum.ACTION, station));
    }

    public void trackStreamAction(Station station, Stream stream, String action, String screenName) {
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        // Stored as given, unlike trackPlayerAction; buildStatistics uppercases it either way.
        event.setScreen(screenName);
        trackEvent(event);
    }

    public void trackRecordingAction(Station station, Stream stream) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.START_AUDIO_RECORDING, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackDeepLinkAction(Station station, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.STREAM_DEEP_LINK, Event.TypeEnum.ACTION, station);
        // The value itself is stored as the stream id, with no Stream object involved.
        event.setStreamId(value);
        trackEvent(event);
    }

    public void trackShareAction(Station station, Stream stream, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SHARE, Event.TypeEnum.ACTION, station);
        // The value names the application the content was shared to.
        event.setApplication(value);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackValueAction(String action, String value) {
        // Not tied to any station.
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, (String) null);
        event.setValue(value);
        trackEvent(event);
    }

    public void trackSocialAction(Station station, SocialItem socialItem) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SOCIAL, Event.TypeEnum.ACTION, station);
        if (socialItem != null) {
            event.setItemId(socialItem.getId());
            event.setItemName(socialItem.getName());
        }
        trackEvent(event);
    }

    public void trackNewsView(Station station, Article article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            event.setUrl(article.getWebsite());
            // The enum name is lowercased here and uppercased again in buildStatistics, so it maps
            // back to SourceTypeEnum.
            event.setSourceType(article.getSource().getType().name().toLowerCase());
        }
        trackEvent(event);
    }

    private String getNetworkType() {
        // 1 = wifi, 2 = mobile, anything else = no connection
        int type = (AppStateManager.getInstance() != null) ?
                AppStateManager.getInstance().getConnectivityType() : 0;
        // When AppStateManager has no instance the type is 0, which falls to NONE.
        switch (type) {
            case 1:
                return Event.NetworkEnum.WIFI.toString();
            case 2:
                return Event.NetworkEnum.MOBILE.toString();
            default:
                return Event.NetworkEnum.NONE.toString();
        }
    }

    /**
     * Every public track method ends here. The network type is captured at track time, not at
     * upload time.
     */
    private void trackEvent(StatisticEvent event) {
        event.setNetwork(getNetworkType());
        Log.d(TAG, "trackEvent " + event.getType() + " " + event.getName() + " " + event.getNetwork());
        Message msg = new Message();
        // putSerializable needs StatisticEvent to be Serializable; the handler reads it back under
        // the same key.
        msg.getData().putSerializable(KEY_EVENT, event);
        msg.what = WHAT_WRITE;
        // Without a handler yet the message is simply not sent and the event is not stored.
        if (backgroundHandler != null) {
            backgroundHandler.sendMessage(msg);
        }
    }

    /**
     * Converts the first min(size, limit) stored events into API Events, all under a single batch
     * timestamp taken now; each event keeps its own stored timestamp.
     */
    private Statistic buildStatistics(RealmResults<StatisticEvent> allEvents, int limit) {
        Statistic data = new Statistic();
        data.setTimestamp(DateUtil.getUTCDate());

        List<Event> finalEvents = new ArrayList<>();

        // Example: 30 stored with limit 100 gives 30; 250 stored gives 100.
        int toTransfer = Math.min(allEvents.size(), limit);
        for (int i = 0; i < toTransfer; i++) {
            Event event = new Event();
            StatisticEvent rEvent = allEvents.get(i);
            event.setTimestamp(rEvent.getTimestamp());
            if (!StringUtil.isStringEmpty(rEvent.getName())) {
                // Stored type strings must match a TypeEnum constant, ignoring case. A name that
                // matches no NameEnum constant, like an empty one, is left unset, so the event
                // still goes out and the batch is not held back.
                event.setName(valueOf(Event.NameEnum.class, rEvent.getName()));
            }
            event.setType(Event.TypeEnum.valueOf(rEvent.getType().toUpperCase()));
            event.setStationId(rEvent.getStationId());
            event.setDuration(rEvent.getDuration());
            event.setItemName(rEvent.getItemName());
            event.setItemId(rEvent.getItemId());
            event.setStreamId(rEvent.getStreamId());
            event.setApplication(rEvent.getApplication());
            event.setItemId(rEvent.getItemId());
            event.setPhoneNumber(rEvent.getPhoneNumber());
            event.setUrl(rEvent.getUrl());
            event.setValue(rEvent.getValue());
            event.setReferer(rEvent.getReferrer());
            event.setMessage(rEvent.getMessage());
            event.setMessageDetails(rEvent.getMessageDetails());

            // network, sourceType and screen are optional. When present they match their enum
            // constant names, ignoring case; a source type or screen that matches none is left
            // unset.
            if (rEvent.getNetwork() != null) {
                event.setNetwork(Event.NetworkEnum.valueOf(rEvent.getNetwork().toUpperCase()));
            }
            if (rEvent.getSourceType() != null) {
                event.setSourceType(valueOf(Event.SourceTypeEnum.class, rEvent.getSourceType()));
            }
            if (rEvent.getScreen() != null) {
                event.setScreen(valueOf(Event.ScreenEnum.class, rEvent.getScreen()));
            }
            finalEvents.add(event);
        }

        data.setEvents(finalEvents);

        return data;
    }

    /** The constant of that name, ignoring case, or null when none has it. */
    private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Install events have no Station; the referrer, when present, supplies the station and stream
     * ids instead.
     */
    public void trackInstallAction(Referrer referrer) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.INSTALL, Event.TypeEnum.ACTION, (String) null);
        if (referrer != null) {
            event.setReferrer(referrer.getValue());
            event.setStationId(referrer.getStationId());
            event.setStreamId(referrer.getStreamId());
            Log.d(TAG,"trackInstallAction "+event.getReferrer() + " "+event.getStationId() + " "+event.getStreamId());
        }
        trackEvent(event);
    }

    public void trackSmartNewsView(Station station, NewsArticle article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS_DETAIL, Event.TypeEnum.VIEW,
                station);
        if (article != null) {
            event.setUrl(article.getLink());
            // The source type is stored as the article gives it and matched to SourceTypeEnum,
            // ignoring case, when sent.
            event.setSourceType(article.getSourceType());
        }
        trackEvent(event);
    }

    public void trackSmartNewsOpenLink(Station station, NewsArticle article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS, Event.TypeEnum.ACTION,
                station);
        if (article != null) {
            event.setItemId(article.getId());
            event.setItemName(article.getTitle());
        }
        trackEvent(event);
    }

    public void trackError(Event.NameEnum name, Station station, String message, String details) {
        // Logs "-" in place of the station id when no station is given.
        Log.d(TAG, "trackError " + name + " " + ((station != null) ? station.getId() : "-") + " " + message + " " + details);
        StatisticEvent event = new StatisticEvent(name, Event.TypeEnum.ERROR, station);
        event.setMessage(message);
        event.setMessageDetails(details);
        trackEvent(event);
    }

    public void trackWebAppView(Station station, String url) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    public void trackWebLinkView(Station station, String url) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBLINK, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    public void trackWebAppAction(Station station, String app, String itemId, String value, String message) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.ACTION, station);
        event.setApplication(app);
        event.setItemId(itemId);
        event.setValue(value);
        event.setMessage(message);
        trackEvent(event);
    }

    /**
     * The chat id goes into item name and value into item id; a null screen leaves screen unset.
     */
    public void trackChatEvent(Station station, String chatId, String value, Event.NameEnum event, Event.ScreenEnum screen) {
        StatisticEvent evt = new StatisticEvent(event, Event.TypeEnum.ACTION, station);
        evt.setItemName(chatId);
        evt.setItemId(value);
        if (screen != null)
            evt.setScreen(screen.toString());
        trackEvent(evt);
    }

    /**
     * Same as the other overload, with value2 stored as the event value.
     */
    public void trackChatEvent(Station station, String chatId, String value, String value2, Event.NameEnum event, Event.ScreenEnum screen) {
        StatisticEvent evt = new StatisticEvent(event, Event.TypeEnum.ACTION, station);
        evt.setItemName(chatId);
        evt.setItemId(value);
        evt.setValue(value2);
        if (screen != null)
            evt.setScreen(screen.toString());
        trackEvent(evt);
    }

    public void trackChatView(Station station, String chatId, String name) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.CHAT_LIST, Event.TypeEnum.VIEW, station);
        // Note the order: chatId is stored as item name and name as item id.
        event.setItemName(chatId);
        event.setItemId(name);
        trackEvent(event);
    }

    public void trackSmsAuthView() {
        // Not tied to a Station; the String overload of the constructor is used.
        trackEvent(new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.VIEW, ""));
    }

    public void trackSmsAuthOK() {
        trackEvent(new StatisticEvent(Event.NameEnum.SMS_AUTH_OK, Event.TypeEnum.ACTION, ""));
    }

    public void trackSmsAuthCancel() {
        trackEvent(new StatisticEvent(Event.NameEnum.SMS_AUTH_CANCEL, Event.TypeEnum.ACTION, ""));
    }

    public void trackSmsAuthError(String message, String details) {
        // Shares the SMS_AUTH name with the view event and differs only by the ERROR type.
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.ERROR, "");
        event.setMessage(message);
        event.setMessageDetails(details);
        trackEvent(event);
    }

    public void trackSleepTimeAction(Station station, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SLEEP_TIMER, Event.TypeEnum.ACTION, station);
        event.setValue(value);
        trackEvent(event);
    }

    public void trackAlarmAction(Station station, Event.NameEnum action, String time) {
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        // The time string is stored as the event value.
        event.setValue(time);
        trackEvent(event);
    }

    public void trackNotificationOpened(Station station, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.PUSH_OPEN_APP, Event.TypeEnum.ACTION, station);
        event.setItemId(value);
        trackEvent(event);
    }

    public void trackPurchaseAction(Station station, Event.NameEnum action) {
        // The purchase step is carried only by the name passed in.
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        trackEvent(event);
    }

    public void trackTime(String stationId, Event.NameEnum name, long seconds) {
        // The station id is passed through the String constructor overload in place of a Station.
        StatisticEvent event = new StatisticEvent(name, Event.TypeEnum.TIME, stationId);
        // The value is stored in the duration field as given, in seconds.
        event.setDuration(seconds);
        trackEvent(event);
    }

    public void trackViewTap(Station station, String value) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.VIEW_TAP, Event.TypeEnum.ACTION, station);
        // The tapped view's identifier is stored as the item id.
        event.setItemId(value);
        trackEvent(event);
    }
}
