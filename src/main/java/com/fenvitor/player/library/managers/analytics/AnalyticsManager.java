/*
 * Sends the app's analytics calls on to a set of tracker objects, such as the googleAnalytics,
 * audioNowAnalytics, dpmgAnalytics, voaAnalytics, rfiAnalyticsManager and appsFlyerManager fields
 * plus Answers. These are built once in the private constructor and reached through the static
 * instance that initialize stores. Player state changes arrive through a subscription to the
 * player's entry events. Each one is compared with the previous event before it is reported as
 * play, pause, stop, end or error. Construction also schedules a one-time install report, guarded
 * by a shared-preferences flag, and reports any pending crash record on its own thread. Many
 * tracking methods are synchronized on the instance, so the event filter, the install check and
 * the dispatches do not interleave.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.CrashManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.Serializable;

import net.hockeyapp.android.objects.CrashDetails;

import rx.Subscription;
import rx.functions.Action1;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

	/**
	 * Handle returned by the player's entry-event subscription made in the constructor.
	 */
	private Subscription subscriptionPlayerEvents;
	private static AnalyticsManager instance;
	private GoogleAnalytics googleAnalytics;
	private DPMGAnalyticsManager dpmgAnalytics;
	private VOAAnalyticsMananager voaAnalytics;
	private AudioNowAnalytics audioNowAnalytics;
	private AppsFlyerManager appsFlyerManager;
	private RFIAnalyticsManager rfiAnalyticsManager;
	private Answers answers;
	/**
	 * Holds the last event that processEntryEvent got past its early returns, whether or not it
	 * was tracked. Repeated starts and stray stops are judged against it.
	 */
	private EntryEvent lastEntryEvent;

	private SharedPreferences sharedPreferences;
	private Handler handler;
	/**
	 * Preference flag that is true once the install event has been sent. It is read before the
	 * delayed report is scheduled and again inside trackInstallAction, so the event goes out at
	 * most once.
	 */
	private static final String KEY_SENT_INSTALL = "analytics_sent_install";
	private Thread crashThread;

	public void setGoogleAnalyticsId(String id) {
		googleAnalytics.setAnalyticsId(id);
	}

	public void setupProfile() {
		dpmgAnalytics.setProfile();
	}

	/**
	 * A seek goes only to the DPMG tracker, as a pause at the old position followed by a play at
	 * the new one. For example, fromTimestamp 10000 and toTimestamp 45000 write PAUSE at 10000 and
	 * then PLAY at 45000.
	 */
	public void trackSeekEvent(Stream stream, final long fromTimestamp, final long toTimestamp) {
		dpmgAnalytics.writeEvent(PlayerEvent.PAUSE, stream, fromTimestamp);
		dpmgAnalytics.writeEvent(PlayerEvent.PLAY, stream, toTimestamp);
	}

	public enum PlayerEvent implements Serializable {
		PLAY, PAUSE, STOP, END, ERROR;
	}

	/**
	 * Constant names are sent as strings through name(), as in trackPlayerAction. Renaming a
	 * constant changes the value that is reported.
	 */
	public enum PlayerScreen {
		player, mini_player, micro_player, stream;
	}

	public enum PlayerAction implements Serializable{
		PLAY, PAUSE, PREVIOUS, NEXT
	}

	public enum StreamAction {
		download, entry
	}

	public enum StreamActionScreen {
		preview, list
	}

	/**
	 * Each constant's name() is the screen string passed to the AudioNow tracker, so these names
	 * are reporting values and not only labels.
	 */
	public enum ScreenName {
		react, splash, station, settings, programs_list, news_list, social_list, notifications_list, play_list, news_detail, webapp, smart_news_list, smart_news_detail, chat_list, press_article, press_category, alarm_clock, premium
	}

    /**
     * Every tracker is created before the player subscription. The callback dispatches to these
     * fields, so an event delivered during subscribe needs them already set.
     */
    private AnalyticsManager(Context context) {

        // Profiler start and end bracket the whole constructor under the same key, including the
        // scheduling of the install and crash work.
        Profiler.getInstance().start(TAG + ":constructor");
        Log.d(TAG, "init appflyer");
        appsFlyerManager = new AppsFlyerManager(context);

        Log.d(TAG, "init google");
        googleAnalytics = new GoogleAnalytics(context);
        Log.d(TAG, "init audionow");
        audioNowAnalytics = new AudioNowAnalytics(context);
        Log.d(TAG, "init fabric");
        answers = Answers.getInstance();
        Log.d(TAG, "init dpmg");
        dpmgAnalytics = new DPMGAnalyticsManager(context);
        Log.d(TAG, "init voa");
        voaAnalytics = new VOAAnalyticsMananager(context);
        Log.d(TAG, "init rfi");
        rfiAnalyticsManager = new RFIAnalyticsManager(context);

        Log.d(TAG, "init player");
        subscriptionPlayerEvents = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call (EntryEvent entryEvent){
                processEntryEvent(entryEvent);
            }
        });

        // track installation
        Log.d(TAG, "init install");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The install report is scheduled only when the flag is unset. trackInstallAction checks
        // the flag again when the message fires, because it may have been set in the meantime.
        if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {

            // A dedicated thread is started only when the install flag is still unset. Its single
            // message fires 30000 ms after construction, and the thread then ends.
            HandlerThread handlerThread = new HandlerThread("send_install");
            handlerThread.start();

            // handleMessage runs on the send_install thread. It goes through getInstance(), which
            // by then returns the instance that initialize stored.
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.d(TAG, "install handler");
                    // The referrer is read when the delayed message runs, so ReferrerManager has
                    // had the 30000 ms delay to obtain it.
                    AnalyticsManager.getInstance().trackInstallAction(ReferrerManager.getInstance().getReferrer());
                    getLooper().quitSafely();
                }
            };

            handler.sendEmptyMessageDelayed(0, 30000);
        }


        Log.d(TAG, "init crash");
        // track crash
        if (CrashManager.crashDetails != null) {

            crashThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The thread uses this instance directly rather than getInstance(), because
                    // initialize has not yet stored it while the constructor is still running.
                    AnalyticsManager.this.trackCrash(CrashManager.crashDetails);
                    CrashManager.crashDetails = null;
                }
            };
            crashThread.start();
        }
        Log.d(TAG, "done");
		Profiler.getInstance().end(TAG + ":constructor");
	}

    /**
     * Synchronized because it reads and replaces lastEntryEvent. It calls the synchronized
     * trackPlayerEvent on the same lock, which Java monitors allow to be re-entered.
     */
    private synchronized void processEntryEvent(EntryEvent entryEvent) {

        // entry does not exist
        if ((entryEvent.getEntry() == null) || (entryEvent.getEntry().getId() == null)) {
            // An entry without an id is dropped and also not remembered, so it cannot affect the
            // repeat check for later events.
            return;
        }

        // NONE, PREPARING and any unmapped state give null. Such events return before
        // lastEntryEvent is updated.
        PlayerEvent playerEvent = getPlayerEvent(entryEvent.getState());
        // player event does not exist
        if (null == playerEvent)
            return;

        // Without a StationManager, or when no station matches the entry's channel id, nothing is
        // tracked. The event is still remembered as the last one.
        if (null != StationManager.getInstance()) {
            Station station = StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel()
                    .getId());
            // end/pause/stop/error only count after a start of the same entry;
            // a start counts unless it repeats a start of the same entry
            if ((null != station)
                    && (
                    ((entryEvent.getState() == EntryEvent.State.END)
                            || (entryEvent.getState() == EntryEvent.State.PAUSED)
                            || (entryEvent.getState() == EntryEvent.State.STOPPED)
                            || (entryEvent.getState() == EntryEvent.State.ERROR))
                            ? (
                            (lastEntryEvent != null) && (null != lastEntryEvent.getState()) && (null != lastEntryEvent.getEntry())
                                    && entryEvent.getEntry().getId().equals(lastEntryEvent.getEntry().getId())
                                    && (lastEntryEvent.getState() == EntryEvent.State.STARTED)
                    )
                            : (
                            (entryEvent.getState() != EntryEvent.State.STARTED)
                                    || (null == lastEntryEvent)
                                    || (null == lastEntryEvent.getEntry())
                                    || !lastEntryEvent.getEntry().getId().equals(entryEvent.getEntry().getId())
                                    || (lastEntryEvent.getState() != EntryEvent.State.STARTED)
                    )
            )) {

                // Trace for one entry id: STARTED is tracked because nothing came before, a second
                // STARTED is dropped, PAUSED is tracked because it follows a start, STOPPED is
                // dropped because it follows a pause, and STARTED is tracked again. The time is
                // divided by 1000 with integer division, so 1500999 becomes 1500.
                trackPlayerEvent(playerEvent, station, entryEvent.getEntry(), entryEvent.getTime()/1000L);
            }
        }

        // Stored whether or not the event was tracked, so the next event is always compared with
        // the latest known state.
        lastEntryEvent = entryEvent;
    }


    /**
     * Maps an entry state to the event that is reported, with null meaning "do not report". The
     * state must not be null, because switching on a null enum throws NullPointerException.
     */
    private PlayerEvent getPlayerEvent(EntryEvent.State state) {
        switch (state) {
            case NONE:
                return null;
            case STARTED:
                return PlayerEvent.PLAY;
            case STOPPED:
                return PlayerEvent.STOP;
            case PAUSED:
                return PlayerEvent.PAUSE;
            case END:
                return PlayerEvent.END;
            case PREPARING:
                return null;
            case ERROR:
                return PlayerEvent.ERROR;
            default:
                return null;
        }
    }

	/**
	 * Each call builds a new instance, with new trackers, subscription and install/crash work, and
	 * replaces the stored one.
	 */
	public static void initialize(Context context) {
		instance = new AnalyticsManager(context);
	}

	/**
	 * Returns null until initialize has run.
	 */
	public static AnalyticsManager getInstance() {
		return instance;
	}

	/**
	 * Track player event : play/pause/stop/end
	 * @param playerEvent
	 * @param station
	 * @param entry
	 */
	public synchronized void trackPlayerEvent(PlayerEvent playerEvent, Station station, Stream entry, long time) {
		// A null entry drops the event for every tracker. The station is passed on as given and
		// may be null.
		if(entry != null) {
			googleAnalytics.trackPlayerEvent(playerEvent, station, entry, time);
			audioNowAnalytics.trackPlayerEvent(playerEvent, station, entry, time);
            // DPMG gets the player's current last play position times 1000, not the time argument.
            // A position of 42 is written as 42000.
            dpmgAnalytics.writeEvent(playerEvent, entry, PlayerManager.getInstance().getEntryPlayer().getLastPlayPosition() * 1000L);
			voaAnalytics.trackActionStream(playerEvent, entry);
            appsFlyerManager.trackStream(entry, time);
        }
	}

	/**
	 * Track download (google only)
	 * @param entry
	 */
	public synchronized void trackDownloadEvent(Stream entry) {
		googleAnalytics.trackDownloadEvent(entry);
	}

	/**
	 * Track station view
	 * @param station
	 */
	public synchronized void trackStationView(Station station) {
		// With a null station nothing is sent to any tracker. Otherwise one station view is
		// written to all of them, with DPMG always recording the fixed view "AppHome".
		if(station != null) {
			googleAnalytics.trackScreenView("Station - "+station.getName());
			audioNowAnalytics.trackScreenView(station, ScreenName.station.name());
            dpmgAnalytics.writeView("AppHome");
            voaAnalytics.trackStateHomePage();
            rfiAnalyticsManager.trackStationView();
            answers.logContentView(new ContentViewEvent().putContentName(station.getName()));
		}
	}

	/**
	 * Track screen view without station
	 * @param screenName
	 */
	public synchronized void trackScreenView(ScreenName screenName) {
		googleAnalytics.trackScreenView(screenName);
		audioNowAnalytics.trackScreenView(null, screenName.name());
		// Only the settings screen also reaches VOA. Every other screen name goes to Google and
		// AudioNow alone, with no station.
		if (screenName == ScreenName.settings) voaAnalytics.trackStateSettings();
	}

	/**
	 * Track screen view for a station
	 * @param station
	 * @param screenName
	 */
	public synchronized void trackScreenView(Station station, ScreenName screenName) {
		googleAnalytics.trackScreenView(screenName);
		audioNowAnalytics.trackScreenView(station, screenName.name());
		// Both news list screens map to the same DPMG view and VOA state, so they are
		// indistinguishable in those two trackers.
		if (screenName == ScreenName.news_list || screenName == ScreenName.smart_news_list) {
			dpmgAnalytics.writeView("NewsIndex");
			voaAnalytics.trackStateNewsIndex();
		}
		if (screenName == ScreenName.notifications_list) voaAnalytics.trackStateNotifications();
	}

	/**
	 * The extra screenStateId, such as an article id or category name, goes only to AudioNow.
	 * Google receives the screen name alone.
	 */
	public synchronized void trackScreenView(Station station, ScreenName screenName, String screenStateId) {
		googleAnalytics.trackScreenView(screenName);
		audioNowAnalytics.trackScreenView(station, screenName.name(), screenStateId);
	}

	/**
	 * Track news view
	 * @param station
	 * @param article
	 */
	public synchronized void trackNewsView(Station station, Article article) {
		googleAnalytics.trackScreenView(ScreenName.news_detail);
		audioNowAnalytics.trackNewsView(station, article);

	}

	/**
	 * Track smart news view
	 * @param station
	 * @param article
	 */
	public synchronized void trackSmartNewsView(Station station, NewsArticle article) {
        // The article must be non-null, since its id is read for the log before any tracker is
        // called.
        Log.d(TAG, "trackSmartNewsView " + article.getId());
		googleAnalytics.trackScreenView(ScreenName.smart_news_detail);
		audioNowAnalytics.trackSmartNewsView(station, article);
		voaAnalytics.trackActionArticleView(article);
	}

    /**
     * Track smart news open link
     * @param station
     * @param article
     */
    public synchronized void trackSmartNewsOpenLink(Station station, NewsArticle article) {
        Log.d(TAG, "trackSmartNewsOpenLink " + article.getId());
        googleAnalytics.trackOpenSmartNewsArticleEvent(station, article);
        audioNowAnalytics.trackSmartNewsOpenLink(station, article);
    }

	public synchronized void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen) {
		audioNowAnalytics.trackPlayerAction(station, action, screen.name());
	}

	public synchronized void trackPlayerAction(Station station, PlayerAction action) {
		audioNowAnalytics.trackPlayerAction(station, action, null);
	}

	/**
	 * Track Call to Listen
	 * @param station
	 * @param phoneNumber
	 */
	public synchronized void trackCallAction(Station station, String phoneNumber) {
        Log.d(TAG, "trackCallAction "+phoneNumber);
		// The station must be non-null because its id is read first. The profile notification runs
		// before any analytics tracker is called.
		ProfileManager.getInstance().notifyCTLCall(station.getId(), null, phoneNumber);
		audioNowAnalytics.trackCallAction(station, phoneNumber);
		voaAnalytics.trackActionDial();
		googleAnalytics.trackCallEvent(station, phoneNumber);
		dpmgAnalytics.writeAction("call_to_listen");
        appsFlyerManager.trackCallToListen(phoneNumber);
	}

	/**
	 * Track poll
	 * @param station
	 * @param pollId
	 */
	public synchronized void trackPollAction(Station station, String pollId) {
        Log.d(TAG, "trackPollAction "+pollId);
		audioNowAnalytics.trackPollAction(station, pollId);
	}

	/**
	 * Track general action
	 * @param station
	 * @param action
	 */
	public synchronized void trackAction(Station station, Action action) {
		audioNowAnalytics.trackAction(station, action.name());
	}

	/**
	 * Track stream action
	 * @param station
	 * @param stream
	 * @param streamAction
	 * @param screen
	 */
	public synchronized void trackStreamAction(Station station, Stream stream, StreamAction streamAction, StreamActionScreen screen) {
		audioNowAnalytics.trackStreamAction(station, stream, streamAction.name(), screen.name());
	}

	/**
	 * Track recording action
	 * @param station
	 * @param stream
	 */
	public synchronized void trackRecordingAction(Station station, Stream stream) {
		audioNowAnalytics.trackRecordingAction(station, stream);
	}

	/**
	 * Track share action
	 * @param station
	 * @param stream
	 * @param target
	*/
	public synchronized void trackShareAction(Station station, Stream stream, String target) {
		audioNowAnalytics.trackShareAction(station, stream, target);
		googleAnalytics.trackShareEvent(station, stream, target);
		// VOA is skipped for a null stream, while AudioNow and Google still receive the call with
		// the null stream.
		if (stream != null) voaAnalytics.trackActionShare(stream, target);
	}

	/**
	 * Track quality change action
	 * @param quality
	  */
	public synchronized void trackChangeQualityAction(ChannelsManager.Quality quality) {
		// The quality is sent to AudioNow as its enum name under the QUALITY event name.
		audioNowAnalytics.trackValueAction(Event.NameEnum.QUALITY.toString(), quality.name());
		voaAnalytics.trackActionSelectQuality(quality);
	}

	/**
	 * Track language selection action
	 * @param code
	 */
	public synchronized void trackChangeLanguageAction(String code) {
		audioNowAnalytics.trackValueAction(Event.NameEnum.LANGUAGE.toString(), code);
	}

	/**
	 * Track deep link action
	 * @param station
	 * @param deepLink
	 */
	public synchronized void trackDeepLinkAction(Station station, String deepLink) {
		audioNowAnalytics.trackDeepLinkAction(station, deepLink);
	}

	/**
	 * Track social item action
	 * @param station
	 * @param socialItem
	 */
	public synchronized void trackSocialAction(Station station, SocialItem socialItem) {
		audioNowAnalytics.trackSocialAction(station, socialItem);
		googleAnalytics.trackSocialEvent(station, socialItem);
		voaAnalytics.trackActionSocialLink(socialItem);
		appsFlyerManager.trackSocialItem(socialItem);
	}

	/**
	 * Track install action, only once
	 * @param installValue
	 */
	public synchronized void trackInstallAction(Referrer installValue) {

		// The check runs under the instance lock. apply() updates the in-memory preferences at
		// once and writes to disk in the background, so any later check in this process sees true
		// and sends nothing.
		if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {
            Log.d(TAG, "trackInstallAction referrer="+installValue);
			audioNowAnalytics.trackInstallAction(installValue);
			googleAnalytics.trackInstallEvent(installValue);
			sharedPreferences.edit().putBoolean(KEY_SENT_INSTALL, true).apply();
		}
	}

	/**
	 * Track share dialog action
	 * @param station
	 * @param shareDialogValue
	 */
	public synchronized void trackShareDialogAction(Station station, Action shareDialogValue) {
		audioNowAnalytics.trackAction(station, shareDialogValue.name());
		googleAnalytics.trackShareDialogEvent(station, shareDialogValue);
	}

	/**
	 * Track app load error
	 * No-op
	 */
	public synchronized void trackAppLoadError() {
	}

	/**
	 * Track station load error
	 * No-op
	 */
	public synchronized void trackStationLoadError(String stationId) {
	}

	/**
	 * Track layout error
	 * @param tabName
	 * @param tabLayoutId
	 * @param stationName
	 */
	public synchronized void trackLayoutError(String tabName, String tabLayoutId, String stationName) {
		trackError(tabName, Event.NameEnum.LAYOUT, tabLayoutId, stationName);
	}

	/**
	 * Track error
	 * @param station
	 * @param errorDetail
	 * @param errorMessage
	 */
	public synchronized void trackError(Station station, String errorDetail, String errorMessage) {
		// These overloads pass a null error name. Only the overloads taking an Event.NameEnum
		// forward one.
		audioNowAnalytics.trackError(null, station, errorDetail, errorMessage);
	}

	public synchronized void trackError(String stationId, String errorDetail, String errorMessage) {
		// The String overloads resolve the id through StationManager and pass whatever station it
		// returns to the Station overload.
		trackError(StationManager.getInstance().getStation(stationId), errorDetail, errorMessage);
	}

	/**
	 * Track error
	 * Error detail is retrieved from the throwable's stackTrace
	 * @param station
	 * @param throwable
	 */
	public synchronized void trackError(Station station, Throwable throwable) {
		// The throwable must be non-null, because its message is read directly here. The detail
		// repeats that message before the stack frames.
		audioNowAnalytics.trackError(null, station, throwable.getMessage(), throwableToString(throwable));
	}

	public synchronized void trackError(String stationId, Throwable throwable) {
		trackError(StationManager.getInstance().getStation(stationId), throwable);
	}

	/**
	 * Track error
	 * @param station
	 * @param errorMessage
	 * @param throwable
	 */
	public synchronized void trackError(Station station, String errorMessage, Throwable throwable) {
		audioNowAnalytics.trackError(null, station, errorMessage, throwableToString(throwable));
	}

	public synchronized void trackError(String stationId, String errorMessage, Throwable throwable) {
		trackError(StationManager.getInstance().getStation(stationId), errorMessage, throwable);
	}

	public synchronized void trackError(String stationId, Event.NameEnum errorName, String errorMessage, Throwable throwable) {
		trackError(StationManager.getInstance().getStation(stationId), errorName, errorMessage, throwable);
	}

	public synchronized void trackError(String stationId, Event.NameEnum errorName, String errorMessage, String errorDetail) {
		trackError(StationManager.getInstance().getStation(stationId), errorName, errorMessage, errorDetail);
	}

	public synchronized void trackError(Station station, Event.NameEnum errorName, String errorMessage, Throwable throwable) {
		trackError(station, errorName, errorMessage, throwableToString(throwable));
	}

	public synchronized void trackError(Station station, Event.NameEnum errorName, String errorMessage, String errorDetail) {
		audioNowAnalytics.trackError(errorName, station, errorMessage, errorDetail);
	}

	/**
	 * Builds the message line followed by one line per stack frame. Message "boom" with frames a
	 * and b gives "boom\na\nb\n". A null message leaves only the frames, a null throwable gives
	 * null, and causes are not included.
	 */
	private String throwableToString(Throwable throwable) {

        if (throwable == null) return null;

		StringBuilder detail = new StringBuilder();

        if (throwable.getMessage() != null) detail.append(throwable.getMessage()+"\n");

        if (throwable.getStackTrace() != null) {
            for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
                detail.append(stackTraceElement.toString() + "\n");
            }
        }

		return detail.toString();
	}

	/**
	 * Track web app view
	 * @param station
	 * @param url
	 */
	public synchronized void trackWebAppView(Station station, String url) {
		audioNowAnalytics.trackWebAppView(station, url);
		googleAnalytics.trackWebAppView(url);
	}

	/**
	 * Track web link view
	 * @param station
	 * @param url
     */
	public synchronized void trackWebLinkView(Station station, String url) {
		audioNowAnalytics.trackWebLinkView(station, url);
		googleAnalytics.trackWebLinkView(url);
	}

	/**
	 * Track web app action
	 * @param station
	 * @param event
	 * @param eventDetail1
	 * @param eventDetail2
	 * @param eventDetail3
	 */
	public synchronized void trackWebAppAction(Station station, String event, String eventDetail1, String eventDetail2, String eventDetail3) {
		audioNowAnalytics.trackWebAppAction(station, event, eventDetail1, eventDetail2, eventDetail3);
		googleAnalytics.trackWebAppEvent(station, event, eventDetail1, eventDetail2, eventDetail3);
	}

	public synchronized void trackChatEvent(Station station, String chatId, String chatName, Event.NameEnum eventName, Event.ScreenEnum screenEnum) {
		audioNowAnalytics.trackChatEvent(station, chatId, chatName, eventName, screenEnum);
		googleAnalytics.trackChatEvent(station, eventName, chatId);
		voaAnalytics.trackActionChat();
	}

	public synchronized void trackChatEvent(Station station, String chatId, String chatName, String messageId, Event.NameEnum eventName, Event.ScreenEnum screenEnum) {
		audioNowAnalytics.trackChatEvent(station, chatName, chatId, messageId, eventName, screenEnum);
		googleAnalytics.trackChatEvent(station, eventName, messageId);
		voaAnalytics.trackActionChat();
	}

	public synchronized void trackChaView(Station station, String chatId, String chatName) {
		audioNowAnalytics.trackChatView(station, chatId, chatName);
		googleAnalytics.trackScreenView(ScreenName.chat_list);
		voaAnalytics.trackStateChatIndex();
	}

	public synchronized void trackSmsAuthView() {
		audioNowAnalytics.trackSmsAuthView();
	}

	public synchronized void trackSmsAuthOK() {
		audioNowAnalytics.trackSmsAuthOK();
	}

	public synchronized void trackSmsAuthCancel() {
		audioNowAnalytics.trackSmsAuthCancel();
	}

	public synchronized void trackSmsAuthError(String errorCode, String errorMessage) {
		audioNowAnalytics.trackSmsAuthError(errorCode, errorMessage);
	}

	public synchronized void trackSleepTimerAction(Station station, String action) {
		audioNowAnalytics.trackSleepTimeAction(station, action);
		googleAnalytics.trackSleepTimer(station, action);
	}

	public void trackPressArticleView(Station station, String articleId) {
		trackScreenView(station, ScreenName.press_article, articleId);
	}

	public void trackPressCategoryView(Station station, String categoryName) {
		trackScreenView(station, ScreenName.press_category, categoryName);
	}

	public void trackAlarmView(Station station) {
		trackScreenView(station, ScreenName.alarm_clock);
	}

	public void trackAlarmTriggered(Station station, String time, String label) {
		// A triggered alarm sends the time to AudioNow but the label to Google. A saved alarm
		// sends the time to both.
		audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.PLAY_ALARM_CLOCK, time);
		googleAnalytics.trackAlarm(station, "PlayAlarmClock", label);
	}

	public void trackAlarmSaved(Station station, String time) {
		audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.ALARM_CLOCK, time);
		googleAnalytics.trackAlarm(station, "PlayAlarm", time);
	}

	public synchronized void trackProgramsListScreenView(Station station, String instantListenType) {
		trackScreenView(station, ScreenName.programs_list);
		// A null type or "audio" selects the VOA audio index and "video" selects the video index.
		// Any other string makes no VOA call, though the programs_list screen view is still sent.
		if (instantListenType == null || instantListenType.equals("audio")) voaAnalytics.trackStateAudioIndex();
		else if (instantListenType.equals("video")) voaAnalytics.trackStateVideoIndex();
	}

	public void trackProgramsListChannelScreenView(Channel channel) {
		voaAnalytics.trackStateChannel(channel);
	}

	public void trackAboutScreenView() {
		voaAnalytics.trackStateAboutApp();
	}

	public void trackLicensesScreenView() {
		voaAnalytics.trackStateLicensesPage();
	}

	public void trackNotificationStatusChange(String topic, boolean isSubscribe) {
		voaAnalytics.trackActionSelectNotification(isSubscribe);
	}

	public String appendToUrl(String url) {
		// VOA parameters are added first and DPMG then processes the resulting URL, so the DPMG
		// output is what the caller receives.
		String urlWithVOAParams = voaAnalytics.updateURL(url);
		return dpmgAnalytics.updateURL(urlWithVOAParams);
	}

	public enum Action {
		settings, notifications, share_dialog_yes, share_dialog_no, purchase_premium, purchase_cancel, purchase_result_ok, purchase_result_failed, purchase_result_canceled
	}

	public void trackCrash(CrashDetails crashDetails) {
		// Reported as an ERROR event with no station. The first line of the stack trace text is
		// the message and the full text is the detail.
		if (crashDetails!=null) audioNowAnalytics.trackError(Event.NameEnum.ERROR, null, getCrashMessage(crashDetails), crashDetails.getThrowableStackTrace());
	}

	private String getCrashMessage(CrashDetails crashDetails) {
		String errorMessage = null;
		// Takes the text before the first newline. "java.lang.IllegalStateException: x\n\tat a.B"
		// gives "java.lang.IllegalStateException: x", and text without a newline is returned
		// whole.
		if (crashDetails!=null && crashDetails.getThrowableStackTrace()!=null) errorMessage = crashDetails.getThrowableStackTrace().split("\n")[0];
		return errorMessage;
	}

	/**
	 * Returns the text from the first newline onward, keeping that newline. "E: m\n\tat a" gives
	 * "\n\tat a". It gives null when there is no newline or the text starts with one.
	 */
	private String getCrashDetail(CrashDetails crashDetails) {
		String errorDetail = null;
		if (crashDetails!=null && crashDetails.getThrowableStackTrace()!=null) {
			errorDetail = crashDetails.getThrowableStackTrace();
			int firstBreak = errorDetail.indexOf('\n');
			if (firstBreak > 0) errorDetail = errorDetail.substring(firstBreak);
			else errorDetail = null;
		}
		return errorDetail;
	}

	public void trackNotificationOpened(String stationId, String notificationKey) {
		audioNowAnalytics.trackNotificationOpened(StationManager.getInstance().getStation(stationId), notificationKey);
	}

	public void trackPurchaseAction(String type, Event.NameEnum event) {
		// The type string is used as the station id for both lookups. The event name is converted
		// for Google first, and AppsFlyer is told only about PURCHASE_RESULT_OK.
		audioNowAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(type), event);
		String googleEvent = googleAnalytics.convertEventName(event.toString());
		googleAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(type), googleEvent);
		if (event == Event.NameEnum.PURCHASE_RESULT_OK) appsFlyerManager.trackPurchase();
	}

	public void trackTabView(Station station, String tabTitle, String tabType) {
		audioNowAnalytics.trackTabView(station, tabTitle, tabType);
	}

	public void trackAppForegroundTime(long timeInSeconds) {
        Log.d(TAG, "trackAppForegroundTime "+timeInSeconds);
		// Times are reported against the station id that ApplicationManager returns as the last
		// one, not a station passed in by the caller.
		audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.APPLICATION, timeInSeconds);
	}

	public void trackLoadTime(long timeInSeconds) {
        Log.d(TAG, "trackLoadTime "+timeInSeconds);
		audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.SPLASH, timeInSeconds);
        // Load time is the one timing that also goes to AppsFlyer, as a load screen view.
        appsFlyerManager.trackLoadScreenView(timeInSeconds);
	}

	public void trackArticleAudioAction(NewsArticle newsArticle, String contentId, PlayerEvent playerEvent) {
		voaAnalytics.trackActionArticle(newsArticle, contentId, playerEvent);
	}

	public void trackViewTap(Station station, String elementId) {
		audioNowAnalytics.trackViewTap(station, elementId);
	}

}
