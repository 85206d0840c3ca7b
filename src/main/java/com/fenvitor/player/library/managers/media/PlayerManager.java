package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Plays streams and publishes each entry state change (EntryEvent) to its subscribers.
 */
public class PlayerManager {

    private static final String TAG = PlayerManager.class.getSimpleName();

    private static PlayerManager instance;

    private final Subject<EntryEvent, EntryEvent> entrySubject = new SerializedSubject<>(PublishSubject.<EntryEvent>create());
    private final EntryPlayer entryPlayer = new EntryPlayer(this);
    /** Before anything plays: NONE without an entry. */
    private volatile EntryEvent lastEvent = new EntryEvent(null, EntryEvent.State.NONE, 0);
    private final Subject<ProgressEvent, ProgressEvent> progressSubject = new SerializedSubject<>(PublishSubject.<ProgressEvent>create());
    /** The last play position of each entry, in ms, by stream id. */
    private final Map<String, Integer> progresses = new ConcurrentHashMap<>();
    private Subscription progressTicker;

    /** Where playback goes: LOCAL, or REMOTE while a remote (cast) route is selected. */
    public enum PlaybackLocation {LOCAL, REMOTE}

    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;
    private final Subject<TrackDataEvent, TrackDataEvent> trackDataSubject = new SerializedSubject<>(PublishSubject.<TrackDataEvent>create());
    private final Subject<SleepTimerDataEvent, SleepTimerDataEvent> sleepTimerSubject = new SerializedSubject<>(PublishSubject.<SleepTimerDataEvent>create());
    private final Subject<AlarmDataEvent, AlarmDataEvent> alarmSubject = new SerializedSubject<>(PublishSubject.<AlarmDataEvent>create());
    /** Runs the sleep timer and the alarm on the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long sleepTimerEnd;
    private AlarmState alarmState = new AlarmState();

    /**
     * Must run on a thread with a looper (the main thread): the player calls back there.
     */
    public static void initialize() {
        instance = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Subscribers get the events published from now on, on the thread that publishes them. A
     * subscriber that throws on one event is logged and still gets the next ones.
     */
    public Subscription subscribeToEntryEvents(Action1<EntryEvent> onEvent) {
        return entrySubject.subscribe(event -> {
            try {
                onEvent.call(event);
            } catch (RuntimeException e) {
                Log.e(TAG, "entry event subscriber failed on " + event.getState(), e);
            }
        });
    }

    /** Publishes an entry event to every subscriber and keeps it as the last event. */
    public void updateEntry(EntryEvent event) {
        lastEvent = event;
        trackProgress(event);
        entrySubject.onNext(event);
    }

    /**
     * @return the last entry event published, or null before any
     */
    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * @return true while the last entry is preparing or started
     */
    public boolean isPlaying() {
        EntryEvent event = lastEvent;
        return event != null && (event.getState() == EntryEvent.State.STARTED
                || event.getState() == EntryEvent.State.PREPARING);
    }

    public EntryPlayer getEntryPlayer() {
        return entryPlayer;
    }

    /**
     * Plays the stream. A call-to-listen stream is not played: the playing entry pauses and the
     * stream is announced (NONE), so the player shows its call view.
     */
    public void play(Stream stream) {
        if (Util.isCTLStream(stream)) {
            pause();
            updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
            return;
        }
        entryPlayer.play(stream);
    }

    /** Plays the last entry again (resumes it when paused), e.g. after an ad. */
    public void playCurrent() {
        Stream stream = getLastStream();
        if (stream != null) {
            play(stream);
        }
    }

    /** @return the last entry, null before any */
    public Stream getLastStream() {
        return lastEvent.getEntry();
    }

    /** Moves the last entry to the position in ms (on-demand entries) and publishes the progress. */
    public void seek(int position) {
        Stream stream = getLastStream();
        if (stream == null) {
            return;
        }
        AnalyticsManager.getInstance().trackSeekEvent(stream, entryPlayer.getLastPlayPosition() * 1000L, position);
        entryPlayer.seek(position);
        publishProgress(stream);
    }

    /** Shows video entries on the surface; null when there is none. */
    public void setDisplay(SurfaceHolder display) {
        entryPlayer.setDisplay(display);
    }

    public PlaybackLocation getPlaybackLocation() {
        return playbackLocation;
    }

    public void setPlaybackLocation(PlaybackLocation playbackLocation) {
        this.playbackLocation = playbackLocation;
    }

    /** Subscribers get the now-playing metadata that the streams send, on the player's thread. */
    public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> onTrackData) {
        return trackDataSubject.subscribe(onTrackData);
    }

    void updateTrackData(TrackDataEvent event) {
        trackDataSubject.onNext(event);
    }

    // ---- sleep timer ----

    /** Subscribers get the time left each second on the main thread, and done when it ends. */
    public Subscription subscribeToSleepTimer(Action1<SleepTimerDataEvent> onTick) {
        return sleepTimerSubject.subscribe(onTick);
    }

    /** Starts the sleep timer anew: playback pauses when the minutes have run out. */
    public void startSleepTimer(Long minutes) {
        handler.removeCallbacks(sleepTimerTick);
        sleepTimerEnd = SystemClock.uptimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS;
        sleepTimerTick.run();
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(sleepTimerTick);
        sleepTimerSubject.onNext(new SleepTimerDataEvent(0));
    }

    private final Runnable sleepTimerTick = new Runnable() {
        @Override
        public void run() {
            long remaining = Math.max(0, (sleepTimerEnd - SystemClock.uptimeMillis() + 999) / 1000);
            if (remaining == 0) {
                pause();
            } else {
                handler.postDelayed(this, 1000);
            }
            sleepTimerSubject.onNext(new SleepTimerDataEvent(remaining));
        }
    };

    // ---- alarm clock ----

    /** Subscribers are told on the main thread when the alarm goes off. */
    public Subscription subscribeToAlarmReceiver(Action1<AlarmDataEvent> onAlarm) {
        return alarmSubject.subscribe(onAlarm);
    }

    /** @return the alarm, never null */
    public AlarmState getAlarmState() {
        return alarmState;
    }

    public boolean alarmActive() {
        return alarmState.isEnabled();
    }

    /**
     * Keeps the alarm and sets it: when on, its stream starts at the next occurrence of its time of
     * day (while the app runs).
     */
    public void handleAlarm(Context context, AlarmState state) {
        alarmState = state;
        handler.removeCallbacks(alarm);
        if (state.isEnabled()) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, state.getAlarmDate().get(Calendar.HOUR_OF_DAY));
            at.set(Calendar.MINUTE, state.getAlarmDate().get(Calendar.MINUTE));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            if (!at.after(Calendar.getInstance())) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            handler.postDelayed(alarm, at.getTimeInMillis() - System.currentTimeMillis());
        }
    }

    /** The alarm goes off: it turns off and plays its stream (else the last one) as the user would. */
    private final Runnable alarm = new Runnable() {
        @Override
        public void run() {
            alarmState.setEnabled(false);
            Stream stream = alarmState.getStreamToPlay() != null ? alarmState.getStreamToPlay() : getLastStream();
            if (stream != null) {
                AnalyticsManager.getInstance().trackAlarmTriggered(stream.getChannel() == null ? null
                                : StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                        String.format(Locale.US, "%tR", alarmState.getAlarmDate()), stream.getName());
                // the same gate as a play by the user
                triggerPlay(stream);
            }
            alarmSubject.onNext(new AlarmDataEvent());
        }
    };

    public void pause() {
        entryPlayer.pause();
    }

    /**
     * Plays the stream at the user's request (a paused one resumes). A restricted stream goes
     * through a rewarded ad, and a preroll ad that owns playback starts the stream itself.
     */
    public void triggerPlay(Stream stream) {
        AdsManager ads = AdsManager.getInstance();
        if (ads != null && RestrictionsManager.getInstance().isRestricted(stream)) {
            ads.triggerRestrictedAd(stream, RestrictionsManager.BONUS_TIME);
        } else if (ads == null || !ads.showPrerollAds(stream)) {
            play(stream);
        }
    }

    /** Pauses the stream when it is the one playing. */
    public void pause(Stream stream) {
        if (isStreamPlaying(stream.getId())) {
            pause();
        }
    }

    /** @return true when the last entry is the stream and it has started */
    public boolean isStreamPlaying(String streamId) {
        return isLastEntry(streamId, EntryEvent.State.STARTED);
    }

    /** @return true when the last entry is the stream and it is paused */
    public boolean isStreamPaused(String streamId) {
        return isLastEntry(streamId, EntryEvent.State.PAUSED);
    }

    private boolean isLastEntry(String streamId, EntryEvent.State state) {
        EntryEvent event = lastEvent;
        return event != null && event.getState() == state && event.getEntry() != null && streamId.equals(event.getEntry().getId());
    }

    /**
     * Subscribers get the play position of the playing entry each second, and of an entry that
     * pauses, stops or ends, on the main thread.
     */
    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> onProgress) {
        return progressSubject.subscribe(onProgress);
    }

    /** @return the last play position of the last entry, in ms */
    public int getLastProgress() {
        EntryEvent event = lastEvent;
        return event == null || event.getEntry() == null ? 0 : getLastProgress(event.getEntry());
    }

    /** @return the last play position of the stream, in ms; 0 when never played */
    public int getLastProgress(Stream stream) {
        Integer progress = progresses.get(stream.getId());
        return progress == null ? 0 : progress;
    }

    private void trackProgress(EntryEvent event) {
        if (progressTicker != null) {
            progressTicker.unsubscribe();
            progressTicker = null;
        }
        EntryEvent.State state = event.getState();
        if (event.getEntry() == null) {
            return;
        }
        if (state == EntryEvent.State.STARTED) {
            progressTicker = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> publishProgress(event.getEntry()));
        } else if (state == EntryEvent.State.PAUSED || state == EntryEvent.State.STOPPED || state == EntryEvent.State.END) {
            publishProgress(event.getEntry());
        }
    }

    private void publishProgress(Stream entry) {
        int progress = entryPlayer.getLastPlayPosition() * 1000;
        progresses.put(entry.getId(), progress);
        progressSubject.onNext(new ProgressEvent(entry, progress));
    }
}
