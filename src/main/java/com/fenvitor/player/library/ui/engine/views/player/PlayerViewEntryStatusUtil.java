/*
 * Connects the player screen's views to the PlayerManager, ChannelsManager and AppStateManager
 * event streams and to the user's taps. The constructor looks up every view, wires the play, next,
 * previous, mini, share, sleep-timer and alarm controls, and subscribes to channels, entry events,
 * progress, track data, sleep timer, alarm and app visibility. Entry events are posted to the
 * view; when the stream changes, showStream records it in entry, picks the CTL or normal layout
 * and resets the seek bar and skip buttons, and setChannelNameLogic then picks the subtitle. The
 * fields entry, entryState, trackDataEvent and channels are shared across these callbacks, and
 * clean() ends the subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.AlarmDataEvent;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.SleepTimerDataEvent;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds no Android lifecycle of its own; it lives as long as the PlayerView that creates it and
 * relies on that owner to call clean().
 */
public class PlayerViewEntryStatusUtil {
    private final static String TAG = PlayerViewEntryStatusUtil.class.getSimpleName();

    private PlayerView playerView;
    /**
     * Read from the "miniplayer_hide_icon" UI attribute; when true every mini button play or pause
     * icon is taken from the "_alternate" drawable set.
     */
    private boolean hideMiniPlayerLogo;
    private View view;

    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView shareBtn;
    private ImageView miniButtonPlay;

    private TextView streamName;
    private TextView channelName;

    private TextView bottomStreamName;
    private TextView bottomChannelName;

    private View mainContentHolder;
    private SeekBarCompat videoProgress;
    private TextView elapsedTime;
    private TextView remainingTime;
    private ImageView videoThumbnail;

    private RecordingButton recordingButton;
    /**
     * Read from the "enable_audio_recording" UI attribute; even when true, showStream shows the
     * recording button only for live MP3 or AAC streams.
     */
    private boolean enableAudioRecording = false;

    // CTL
    private View ctlBackground;
    private View ctlControls;
    private TextView ctlStreamName;
    private TextView ctlStreamInfo;
    private View ctlButton;
    private TextView ctlMessage;
    private View ctlHeader;
    private TextView ctlHeaderTitle;
    /**
     * Resource flag; showStreamPlayer shows the home label only when this is true and the player
     * is opened, while showCtlPlayer hides it regardless.
     */
    private boolean showHomeLabel = false;

    //VISIBILITY CONTROL
    private View playerControls;
    private View socialContainer;
    private View homeLabel;
    private View bottomBanner;

    /**
     * Filtered channel copies built by the channels subscription and read by the share, play, next
     * and previous handlers; it stays null until the first channel list arrives.
     */
    private List<Channel> channels;

    /**
     * Latest track data whose stream id matched the current entry; reset to null on PREPARING so
     * metadata from the previous stream is not shown while a new one loads.
     */
    private TrackDataEvent trackDataEvent;

    //SLEEP TIMER
    private View sleepTimer;
    private View sleepTimerActive;
    private ImageView sleepTimerInactive;

    private Subscription sleepTimerDataSubscription;

    //ALARM CLOCK
    private ImageView alarmIcon;
    private Subscription alarmDataSubscription;

    private Subscription channelsSubscription;

    /**
     * Last size seen by the layout-change listener; both stay 0 until a layout is observed, and
     * showStream uses a width above 0 as the sign that a measurement exists.
     */
    private int streamContainerHeight;
    private int streamContainerWidth;

    /**
     * State of the previous entry event, compared with each new one so the subtitle is restored
     * only on a transition, not on every repeated event.
     */
    private EntryEvent.State entryState;

    private Subscription progressSubscription;
    private Subscription trackDataSubscription;
    private Subscription entryEventSubscription;
    private Subscription appStateSubscription;

    private android.view.View.OnLayoutChangeListener streamContainerLayoutChangeListener;

    /**
     * Stream currently displayed, assigned only in showStream; progress and track-data events
     * whose id differs from it are ignored.
     */
    private Stream entry;

    /**
     * All views are looked up before any listener or subscription is set up, since those callbacks
     * read the view fields.
     */
    public PlayerViewEntryStatusUtil(final PlayerView pv) {
        this.playerView = pv;

        hideMiniPlayerLogo = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false);

        view = playerView.getView();

        prevBtn = view.findViewById(R.id.prev_button_holder);
        playBtn = view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button_holder);
        shareBtn = view.findViewById(R.id.share_button);
        miniButtonPlay = view.findViewById(R.id.mini_button_play);

        streamName = view.findViewById(R.id.player_stream_name);
        channelName = view.findViewById(R.id.player_station_name);

        bottomStreamName = view.findViewById(R.id.stream_name);
        bottomChannelName = view.findViewById(R.id.channel_name);

        mainContentHolder = view.findViewById(R.id.main_content);
        videoProgress = view.findViewById(R.id.video_progress);
        elapsedTime = view.findViewById(R.id.elapsed_time);
        remainingTime = view.findViewById(R.id.remaining_time);
        videoThumbnail = view.findViewById(R.id.video_thumbnail);

        recordingButton = view.findViewById(R.id.recording_button);

        ctlBackground = playerView.getView().findViewById(R.id.ctl_background);
        ctlControls = playerView.getView().findViewById(R.id.player_ctl_controls);
        ctlStreamName = playerView.getView().findViewById(R.id.ctl_stream_title);
        ctlStreamInfo = playerView.getView().findViewById(R.id.ctl_stream_info);
        ctlButton = playerView.getView().findViewById(R.id.ctl_stream_button);
        ctlMessage = playerView.getView().findViewById(R.id.ctl_message);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);
        ctlHeaderTitle = playerView.getView().findViewById(R.id.ctl_header_title);

        playerControls = playerView.getView().findViewById(R.id.bottom_layout);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        homeLabel = playerView.getView().findViewById(R.id.home_label);
        enableAudioRecording = playerView.getUIAttributeBooleanValue("enable_audio_recording", false);
        bottomBanner = playerView.getView().findViewById(R.id.player_banner);

        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // Stores the starting visibility as an Integer tag so the layout listener below can detect
        // a change instead of resizing on every pass.
        channelName.setTag(channelName.getVisibility());

        // After each layout pass, if channelName's visibility has changed, the stream name
        // switches between the two-line size (subtitle visible) and the larger single-line size
        // (subtitle hidden); the tag is updated first so the same change is handled once.
        channelName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newVisibility = channelName.getVisibility();
                if ((int) channelName.getTag() != newVisibility) {
                    channelName.setTag(channelName.getVisibility());
                    if (newVisibility == View.VISIBLE) {
                        streamName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                                playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name));
                    } else {
                        streamName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                                playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name_single));
                    }
                }

            }
        });

        // Sets the idle play icon before any entry event arrives, matching the icon the
        // entry-event handler uses for non-STARTED states.
        if (hideMiniPlayerLogo) {
            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
        } else {
            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple);
        }

        // The CTL texts are fixed, so they are set once here; showCtlPlayer only changes the
        // stream title.
        ctlStreamInfo.setText(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
        ctlHeaderTitle.setText(StringsManager.getInstance().getString(R.string.an_ctl_stream_not_available));
        ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));


        sleepTimer = view.findViewById(R.id.sleep_timer);
        // The sleep timer is on unless the "enable_sleep_timer" UI attribute is false; when it is
        // off, the active and inactive views are never looked up or wired.
        boolean enableSleepTimer = playerView.getUIAttributeBooleanValue("enable_sleep_timer", true);
        if (enableSleepTimer) {
            sleepTimer.setVisibility(View.VISIBLE);
            sleepTimerActive = view.findViewById(R.id.sleep_timer_active);
            sleepTimerInactive = view.findViewById(R.id.sleep_timer_inactive);
            TextView sleepTimerLabel = sleepTimerActive.findViewById(R.id.sleep_timer_label);
            sleepTimerLabel.setText(StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase());

            // Both the inactive and the active icon open the same dialog; showSleepTimerDialog
            // decides from which one is shown whether a timer is running.
            sleepTimerInactive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSleepTimerDialog(pv);
                }
            });
            sleepTimerActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSleepTimerDialog(pv);
                }
            });

            // A finished timer brings back the inactive icon; otherwise the remaining seconds are
            // formatted by DateUtil into the active label. Switching to the active view happens in
            // the dialog's onSleepTimeSelected, not here.
            sleepTimerDataSubscription = PlayerManager.getInstance().subscribeToSleepTimer(new Action1<SleepTimerDataEvent>() {
                @Override
                public void call(SleepTimerDataEvent sleepTimerDataEvent) {
                    if (sleepTimerDataEvent.isDone()) {
                        sleepTimerInactive.setVisibility(View.VISIBLE);
                        sleepTimerActive.setVisibility(View.GONE);
                    } else {
                        String sleepLabel = DateUtil.secondsToString(sleepTimerDataEvent.getRemainingSeconds());

                        TextView sleepTimerData = sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                        sleepTimerData.setText(sleepLabel);
                    }
                }
            });

        } else {
            sleepTimer.setVisibility(View.GONE);
        }

        alarmIcon = view.findViewById(R.id.alarm_time_icon);
        // The alarm icon is on unless "enable_alarm_clock" is false.
        boolean enableAlarmClock = playerView.getUIAttributeBooleanValue("enable_alarm_clock", true);
        if (enableAlarmClock) {
            alarmIcon.setVisibility(View.VISIBLE);

            alarmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlarmDialog(pv);
                }
            });

            // Initial icon comes from PlayerManager's current alarm flag, so an alarm set in an
            // earlier session shows as active.
            if (PlayerManager.getInstance().alarmActive()) {
                alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
            } else {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            }

            // Any alarm-receiver event resets the icon to the inactive drawable, whatever the
            // event holds.
            alarmDataSubscription = PlayerManager.getInstance().subscribeToAlarmReceiver(new Action1<AlarmDataEvent>() {
                @Override
                public void call(AlarmDataEvent alarmDataEvent) {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }
            });
        } else {
            alarmIcon.setVisibility(View.GONE);
        }

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the last played stream; before anything has played it falls back to the
                // first stream of the first filtered channel.
                Stream lastStream = PlayerManager.getInstance().getLastStream();
                if (lastStream != null) {
                    ShareManager.getInstance().shareStream(lastStream);
                } else {
                    ShareManager.getInstance().shareStream(channels.get(0).getStreams().get(0));
                }
            }
        });

        // Each emission for this station rebuilds channels from scratch, so a later list replaces
        // the earlier one.
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(playerView.getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> stationChannels) {
                // channels holds copies of the channels that the "streams" and "hidden_streams"
                // attributes let through. A channel whose streams are all HTML gets no copy.
                channels = new ArrayList<>();
                // Add copies of the channels holding only their non-HTML streams
                for (Channel channel: ProgramsUtils.filterChannels(stationChannels, playerView.getUIAttributeStringListValue("streams", null),
                        playerView.getUIAttributeStringListValue("hidden_streams", null))) {
                    // Streams keep their original order, and the next and previous handlers rely
                    // on that order to step through a channel.
                    List<Stream> streams = new ArrayList<>();
                    for (Stream stream: channel.getStreams()) {
                        if (stream.getType() != Stream.TypeEnum.HTML) {
                            streams.add(stream);
                        }
                    }
                    // Dropping channels left with no streams guarantees that
                    // channels.get(i).getStreams().get(0) in the navigation handlers finds a
                    // stream.
                    if (streams.size() > 0) {
                        // A new Channel is filled field by field, so the Channel objects delivered
                        // by ChannelsManager keep their HTML streams untouched.
                        Channel newChannel = new Channel();
                        newChannel.setDescription(channel.getDescription());
                        newChannel.setId(channel.getId());
                        newChannel.setImage(channel.getImage());
                        newChannel.setName(channel.getName());
                        newChannel.setPriority(channel.getPriority());
                        newChannel.setQuality(channel.getQuality());
                        newChannel.setStreams(streams);
                        newChannel.setPremiumContent(channel.getPremiumContent());
                        channels.add(newChannel);
                    }
                }
            }
        });

        // Entry events may arrive on any thread; all view work is posted to the view so it runs on
        // the UI thread.
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent event) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // isDestroyed exists only from API 17, hence the version guard;
                        // isFinishing is checked on every version so no view is touched once the
                        // activity is closing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (playerView.getContext().isDestroyed()) {
                                return;
                            }
                        }

                        if (playerView.getContext().isFinishing()) {
                            return;
                        }

                        try {
                            Log.d(TAG, "Handling stream events:" + event);
                            if (event == null || event.getEntry() == null) {
                                Log.e(TAG, "Event received is null... Please investigate");
                                return;
                            }
                            // show description, image when stream changes
                            if (entry == null || !Util.isTheSameStream(event.getEntry(), entry)) {
                                // showStream is skipped when Util.isTheSameStream matches, so
                                // repeated state events for one stream don't reload the thumbnail
                                // or reset the seek bar.
                                showStream(event.getEntry());
                            }
                            //now handle the state of the player
                            //handle the play - pause button
                            if (event.getState() == EntryEvent.State.PREPARING) {
                                // PREPARING hides the thumbnail, drops old track data and shows
                                // the loading text in both subtitles; the banner is hidden for
                                // YOUTUBE and otherwise shown unless "player_hide_banner" is true.
                                videoThumbnail.setVisibility(View.GONE);
                                trackDataEvent = null;
                                channelName.setVisibility(View.VISIBLE);
                                channelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                                bottomChannelName.setVisibility(View.VISIBLE);
                                bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_loading));
                                if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                                    bottomBanner.setVisibility(View.GONE);
                                } else if (!playerView.getUIAttributeBooleanValue("player_hide_banner", false)) {
                                    bottomBanner.setVisibility(View.VISIBLE);
                                }
                            } else if (event.getState() == EntryEvent.State.ERROR) {
                                // ERROR shows the stream-down message in both subtitles and leaves
                                // the thumbnail and banner as they were.
                                channelName.setVisibility(View.VISIBLE);
                                channelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                                bottomChannelName.setVisibility(View.VISIBLE);
                                bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                            } else if (entryState != event.getState()) { //state changed from Preparing, Error to Seek, Pause etc

                                // Reached only when the state differs from entryState, e.g.
                                // PREPARING then STARTED restores the track or channel subtitle,
                                // while a second STARTED leaves it alone.
                                setChannelNameLogic();
                            }
                            // Only STARTED shows the pause icon; every other state shows play, so
                            // a tap on playBtn resumes instead of pausing.
                            switch (event.getState()) {
                                case STARTED:
                                    playBtn.setImageResource(R.drawable.p_u_pause);
                                    if (hideMiniPlayerLogo) {
                                        miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);
                                    } else {
                                        miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple);
                                    }
                                    break;
                                default:
                                    playBtn.setImageResource(R.drawable.p_u_play);
                                    if (hideMiniPlayerLogo) {
                                        miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);
                                    } else {
                                        miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple);
                                    }
                                    break;
                            }
                            playBtn.setContentDescription(Util.getPlayImageContentDescription(event.getState()));
                            miniButtonPlay.setContentDescription(Util.getPlayImageContentDescription(event.getState()));

                            // Recorded after the comparison above so the next event is compared
                            // against this one.
                            entryState = event.getState();
                            // On END the next stream of the same channel may start, see
                            // handleAutoPlay.
                            if (event.getState() == EntryEvent.State.END) {
                                //if auto play
                                handleAutoPlay(event);
                            }
                        } catch (Exception e) {
                            // Any failure while updating views is logged and swallowed, so one bad
                            // event does not end the subscription.
                            Log.d(TAG, "error on update stream, probably activity is finishing", e);
                        }
                    }
                });

            }
        });

        // Update the text size when the container size changes
        streamContainerLayoutChangeListener = new View.OnLayoutChangeListener() {
            // Reacts only when the measured height or width changed, and resizes text only once an
            // entry is displayed.
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = bottom - top;
                int newWidth = right - left;

                if (newHeight != streamContainerHeight || newWidth != streamContainerWidth) {
                    streamContainerHeight = newHeight;
                    streamContainerWidth = newWidth;

                    if (entry != null) {
                        updateTextSize();
                    }
                }
            }
        };

        // Progress for any stream other than the displayed entry is dropped before posting, e.g.
        // an id mismatch after a fast switch.
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
            @Override
            public void call(final ProgressEvent progressEvent) {
                if (view != null && entry != null && progressEvent.getEntry() != null && entry.getId().equals(progressEvent.getEntry().getId())) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Elapsed time is always updated; the seek bar moves only for
                            // on-demand entries, because for live entries showStream set it to 0
                            // and disabled it.
                            elapsedTime.setText(TimeUtil.formatTime(progressEvent.getProgress()));
                            if (progressEvent.getEntry() != null) {
                                if (!progressEvent.getEntry().getLive()) {
                                    videoProgress.setProgress((int) progressEvent.getProgress());
                                }
                            }
                        }
                    });
                }

            }
        });

        // The matching event is stored immediately on the emitting thread, and the subtitle
        // refresh that reads it is posted to the UI thread.
        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(new Action1<TrackDataEvent>() {
            @Override
            public void call(final TrackDataEvent event) {
                if (view != null && entry != null && event.getStream() != null) {

                    if (entry.getId().equals(event.getStream().getId())) {
                        trackDataEvent = event;

                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                setChannelNameLogic();
                            }
                        });
                    }
                }
            }
        });

        // With no entry in the last event it plays the first stream of the first filtered channel;
        // otherwise STARTED pauses and any other state replays the last entry. Each branch reports
        // a PLAY or PAUSE action for the station found from the stream's channel id.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntryEvent event = PlayerManager.getInstance().getLastEvent();
                if (event.getEntry() == null) {
                    //nothing played yet, play the first stream
                    PlayerManager.getInstance().triggerPlay(channels.get(0).getStreams().get(0));
                    AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance()
                                    .getStationForChannel(channels.get(0).getStreams().get(0).getChannel().getId()),
                            AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);
                } else {
                    if (event.getState() == EntryEvent.State.STARTED) {
                        PlayerManager.getInstance().pause();
                        AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance()
                                        .getStationForChannel(event.getEntry().getChannel().getId()),
                                AnalyticsManager.PlayerAction.PAUSE, AnalyticsManager.PlayerScreen.player);
                    } else {
                        PlayerManager.getInstance().triggerPlay(event.getEntry());
                        AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance()
                                        .getStationForChannel(event.getEntry().getChannel().getId()),
                                AnalyticsManager.PlayerAction.PLAY, AnalyticsManager.PlayerScreen.player);
                    }
                }
            }
        });

        // Steps forward through the current channel, then to the first stream of the next filtered
        // channel, wrapping to the first channel after the last.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntryEvent event = PlayerManager.getInstance().getLastEvent();
                if (event.getEntry() == null) {
                    //nothing played yet, play the first stream
                    playBtn.callOnClick();
                } else {
                    Stream stream;
                    Stream currentStream = event.getEntry();

                    // Example: a channel with 3 streams and the current at index 2 gives 2 < 2
                    // false, so playback moves to channels[channelIndex + 1], or to channels[0]
                    // when channelIndex is the last index.
                    int streamIndex = Util.getIndexOfStream(currentStream.getChannel().getStreams(), currentStream);
                    if (streamIndex < currentStream.getChannel().getStreams().size() - 1) {
                        stream = currentStream.getChannel().getStreams().get(streamIndex + 1);
                    } else {
                        int channelIndex = Util.getIndexOfChannel(channels, currentStream.getChannel());
                        if (channelIndex < channels.size() - 1) {
                            stream = channels.get(channelIndex + 1).getStreams().get(0);
                        } else {
                            stream = channels.get(0).getStreams().get(0);
                        }
                    }
                    PlayerManager.getInstance().triggerPlay(stream);
                    AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance()
                            .getStationForChannel(stream.getChannel().getId()), AnalyticsManager.PlayerAction.NEXT);
                }
            }
        });

        // Mirror of next: steps back within the channel, then to the last stream of the previous
        // filtered channel, wrapping to the last channel before the first.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntryEvent event = PlayerManager.getInstance().getLastEvent();
                if (event.getEntry() == null) {
                    //nothing played yet, play the first stream
                    playBtn.callOnClick();
                } else {
                    Stream stream;
                    Stream currentStream = event.getEntry();

                    // Example: current stream at index 0 of its channel and channelIndex 0 gives
                    // the last stream of channels[channels.size() - 1].
                    int streamIndex = Util.getIndexOfStream(currentStream.getChannel().getStreams(), currentStream);
                    if (streamIndex > 0) {
                        stream = currentStream.getChannel().getStreams().get(streamIndex - 1);
                    } else {
                        int channelIndex = Util.getIndexOfChannel(channels, currentStream.getChannel());
                        if (channelIndex > 0) {
                            Channel prevChannel = channels.get(channelIndex - 1);
                            stream = prevChannel.getStreams().get(prevChannel.getStreams().size() - 1);
                        } else {
                            Channel prevChannel = channels.get(channels.size() - 1);
                            stream = prevChannel.getStreams().get(prevChannel.getStreams().size() - 1);
                        }
                    }

                    PlayerManager.getInstance().triggerPlay(stream);

                    AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance()
                            .getStationForChannel(stream.getChannel().getId()), AnalyticsManager.PlayerAction.PREVIOUS);
                }
            }
        });

        miniButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mini button shares the full play button's logic, including its analytics.
                playBtn.callOnClick();
            }
        });

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger is lifted; the seek bar's max is the entry duration, so
            // progress is in the same units as the duration and ProgressEvent.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerManager.getInstance().seek(seekBar.getProgress());
            }
        });


        // Returning false lets the seek bar handle touches for an on-demand entry; returning true
        // consumes them when there is no entry or it is live, so the bar cannot be dragged.
        videoProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (entry != null && !entry.getLive()) {
                    return false;
                }

                return true;
            }
        });

        // When the app goes to the background while a YOUTUBE entry is displayed, the thumbnail is
        // shown; errors on this observable are only printed.
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean visible) {
                        if (!visible && entry != null && entry.getType() == Stream.TypeEnum.YOUTUBE &&
                                videoThumbnail != null) {
                            Log.d(TAG, "show videoThumbnail");
                            videoThumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    videoThumbnail.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    private void updateTextSize() {
    }

    /**
     * Picks the thumbnail in order: stream image, channel image, the color util's default logo,
     * and the launcher icon.
     */
    private void showStream(Stream entry) {

        Log.d(TAG, "showStream " + entry.getName());
        if (entry.getImage() != null) {
            GlideManager.getGlide(playerView.getContext(), entry.getImage()).into(videoThumbnail);
        } else {
            if (entry.getChannel().getImage() != null) { //fallback to channel picture
                GlideManager.getGlide(playerView.getContext(), entry.getChannel().getImage()).into(videoThumbnail);
            } else {
                if (playerView.getColorUtil() != null && !StringUtil.isStringEmpty(playerView.getColorUtil().getDefaultLogo())) {
                    GlideManager.getGlide(playerView.getContext(), playerView.getColorUtil().getDefaultLogo()).into(videoThumbnail);
                } else {
                    GlideManager.getGlide(playerView.getContext(), R.mipmap.ic_launcher).into(videoThumbnail);
                }
            }
        }

        // Assigned before the layout choice because showCtlPlayer and setChannelNameLogic read
        // this.entry, not the parameter.
        this.entry = entry;

        if (this.entry.getType() == Stream.TypeEnum.CTL) {
            showCtlPlayer();
        } else {
            showStreamPlayer();
        }

        playerView.showStream(entry);

        // Text is resized here only if a layout has already been measured; otherwise the layout
        // listener does it when the size arrives.
        if (streamContainerWidth > 0) {
            updateTextSize();
        }

        streamName.setText(entry.getName());
        bottomStreamName.setText(entry.getName());
        // Runs after entry is set so the subtitle reflects the new stream's channel.
        setChannelNameLogic();

        // Video entries hide the main content holder; other entries show it unless an ad is on
        // screen.
        if (Util.isVideo(entry)) {
            mainContentHolder.setVisibility(View.GONE);
        } else {
            // Don't show the view if the ad is visible
            if (!playerView.getAdUtils().isAdVisible()) {
                mainContentHolder.setVisibility(View.VISIBLE);
            }
        }

        //clear seek bar, times
        if (this.entry.getLive()) {
            // Live: empty, disabled seek bar, the uppercase live label in place of the remaining
            // time, and elapsed time reset to zero.
            videoProgress.setProgress(0);
            videoProgress.setEnabled(false);
            remainingTime.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            elapsedTime.setText(TimeUtil.formatTime(0));
            elapsedTime.setVisibility(View.VISIBLE);
        } else {
            // On demand: max is the duration as an int, and the remaining label shows the full
            // duration until progress events arrive.
            videoProgress.setMax(this.entry.getDuration().intValue());
            videoProgress.setEnabled(true);

            videoProgress.setProgress(0);
            remainingTime.setText(TimeUtil.formatTime(this.entry.getDuration()));
            elapsedTime.setText(TimeUtil.formatTime(0));
            elapsedTime.setVisibility(View.VISIBLE);
         }

        // disable back & skip for livestream or streams without id
        if (entry.getId() == null || entry.getLive()) {
            // Dimmed to half opacity and disabled so taps don't reach the next or previous
            // handlers.
            nextBtn.setAlpha(0.5f);
            prevBtn.setAlpha(0.5f);
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(false);
        } else {
            nextBtn.setAlpha(1);
            prevBtn.setAlpha(1);
            nextBtn.setEnabled(true);
            prevBtn.setEnabled(true);
        }
        //handle on demand audio recording
        if (enableAudioRecording && entry.getLive() &&
                (entry.getType() == Stream.TypeEnum.MP3 || entry.getType() == Stream.TypeEnum.AAC)) {
            // Recording is offered only when enabled by attribute and the stream is live MP3 or
            // AAC; every other case hides the button.
            recordingButton.setVisibility(View.VISIBLE);
        } else {
            recordingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the subtitle: non-empty track data for the current entry, else the channel name when
     * the channel has more than one stream, else nothing. Hiding both labels in the last case lets
     * the global layout listener switch streamName to its single-line size.
     */
    private void setChannelNameLogic() {
        Log.d(TAG, "setChannelNameLogic");
        //handle the on air, loading,  buffering labels
        //handle the artistName which comes from TrackDataEvent also
        if (trackDataEvent != null && entry != null && trackDataEvent.getStream() != null
                    && trackDataEvent.getStream().getId().equals(entry.getId())
                    && !StringUtil.isStringEmpty(trackDataEvent.getTrackData().toString())) {

                channelName.setVisibility(View.VISIBLE);
                channelName.setText(trackDataEvent.getTrackData().toString());

                bottomChannelName.setVisibility(View.VISIBLE);
                bottomChannelName.setText(trackDataEvent.getTrackData().toString());

            // Track data also refreshes the PlayerView with its stream, and the artwork lookup
            // runs only when that stream allows artwork.
            Stream stream = trackDataEvent.getStream();
            playerView.showStream(stream);
            if(stream.getShowArtWork()) {
                loadLogoFromTrackData();
            }

            } else if (entry.getChannel().getStreams().size() > 1) {
                //retrieve channel name
                channelName.setVisibility(View.VISIBLE);
                channelName.setText(entry.getChannel().getName());

                bottomChannelName.setVisibility(View.VISIBLE);
                bottomChannelName.setText(entry.getChannel().getName());
            } else {
                channelName.setVisibility(View.GONE);
                bottomChannelName.setVisibility(View.GONE);
            }
    }
    /**
     * Unsubscribes the seven subscriptions and clears the seek-bar and four playback click
     * listeners; each reference is nulled, so a second call skips it.
     */
    public void clean() {
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }

        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }

        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }

        if (sleepTimerDataSubscription != null) {
            sleepTimerDataSubscription.unsubscribe();
            sleepTimerDataSubscription = null;
        }

        if (alarmDataSubscription != null) {
            alarmDataSubscription.unsubscribe();
            alarmDataSubscription = null;
        }

        if (appStateSubscription != null){
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }

        if (videoProgress != null) {
            videoProgress.setOnSeekBarChangeListener(null);
        }

        if (playBtn != null) {
            playBtn.setOnClickListener(null);
        }

        if (prevBtn != null) {
            prevBtn.setOnClickListener(null);
        }

        if (nextBtn != null) {
            nextBtn.setOnClickListener(null);
        }

        if (miniButtonPlay != null) {
            miniButtonPlay.setOnClickListener(null);
        }
    }

    //------------------------------ ARTWORK LOGIC ------------------
    private void loadLogoFromTrackData() {
        // Stream id and metadata are copied now because trackDataEvent can be replaced by a newer
        // event before the asynchronous lookup finishes.
        final String streamId = trackDataEvent.getStream().getId();
        final String metadata = trackDataEvent.getTrackData().toString();

        Action1<Throwable> errHandlingAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId + " with corresponding " +
                        " metadata: " + metadata, e);
            }
        };

        // A missing result or empty image URL only logs a warning; a URL is handed to the color
        // util on the UI thread, and only when a color util exists.
        final Action1<ArtWorkInfo> loadLogoAction = new Action1<ArtWorkInfo>() {
            @Override
            public void call(final ArtWorkInfo artWorkInfo) {
                if (artWorkInfo == null || StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                    Log.w(TAG, "No artworkInfo found for stream:"+streamId +" with metadata:"+metadata);

                } else {
                    if (playerView.getColorUtil() != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                playerView.getColorUtil().loadLogo(artWorkInfo.getImageUrl());
                            }
                        });
                    }
                }
            }
        };

        // The lookup is keyed by the metadata text alone; failures go to the logging handler.
        ArtWorkManager.getInstance().getArtWorkInfo(metadata).subscribe(loadLogoAction, errHandlingAction);
    }

    //--------------------------------- ALARM ----------------
    private void showAlarmDialog(PlayerView container) {
        // The station passed to analytics is null when no stream has been shown yet.
        AnalyticsManager.getInstance().trackAlarmView(retrieveCurrentStation());
        final AlarmDialog alarmDialog = new AlarmDialog();
        AlarmState alarmState = PlayerManager.getInstance().getAlarmState();

        // A disabled alarm gets the current date, so the dialog opens at the present time instead
        // of an old one.
        if (alarmState != null && !alarmState.isEnabled()) {
            //set date to current date
            alarmState.setAlarmDate(Calendar.getInstance());
        }

        alarmDialog.setAlarmState(PlayerManager.getInstance().getAlarmState());
        alarmDialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onSave(final AlarmState alarmState) {

                // The icon follows the saved enabled flag, and the alarm is set to play the stream
                // displayed at save time.
                if (alarmState.isEnabled()) {
                    alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
                } else {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }

                alarmState.setStreamToPlay(entry);
                AnalyticsManager.getInstance().trackAlarmSaved(retrieveCurrentStation(), alarmState.isEnabled() ? "ON" : "OFF");
                PlayerManager.getInstance().handleAlarm(playerView.getContext(), alarmState);
            }

            @Override
            public void onCancel() {

            }
        });

        alarmDialog.show(container.getFragmentManager(), "dialog");
    }

    //------------------------------------ SLEEP TIMER ----------------
    private void showSleepTimerDialog (PlayerView container) {
        // setStopTimer(false) is passed when the inactive icon is on screen, which is the case
        // when no timer is displayed as running.
        final SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        if (sleepTimerInactive.isShown()) {
            sleepTimerDialog.setStopTimer(false);
        }
        sleepTimerDialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onSleepTimeSelected(Long time) {
                // Switches to the active view and shows the raw selected value at once; later
                // sleep-timer events overwrite it with DateUtil's formatting.
                sleepTimerInactive.setVisibility(View.GONE);
                sleepTimerActive.setVisibility(View.VISIBLE);

                TextView timerText = sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                timerText.setText(String.valueOf(time));

                PlayerManager.getInstance().startSleepTimer(time);
                // Analytics is sent only when an entry with a channel exists, since the station is
                // looked up through that channel.
                if (entry != null && entry.getChannel() != null) {
                    AnalyticsManager.getInstance().trackSleepTimerAction(retrieveCurrentStation(), String.valueOf(time));
                }
            }

            @Override
            public void onStopTimer() {
                // Restores the inactive icon and cancels the running timer in PlayerManager.
                sleepTimerInactive.setVisibility(View.VISIBLE);
                sleepTimerActive.setVisibility(View.GONE);
                PlayerManager.getInstance().cancelSleepTimer();
            }
        });

        sleepTimerDialog.show(container.getFragmentManager(), "dialog");

    }

    //------------------------AUTO PLAY -----------------
    private void handleAutoPlay(EntryEvent event){
        // Runs only when the ended stream's channel has autoPlayNext set, and plays the following
        // stream of that channel.
        if(event.getEntry() != null && event.getEntry().getChannel() != null &&
                event.getEntry().getChannel().getAutoPlayNext()){

            // Example: ended stream at index 1 of 3 plays index 2; at index 2, 2 < 2 is false and
            // nothing plays, because there is no wraparound here.
            int streamIndex = Util.getIndexOfStream(event.getEntry().getChannel().getStreams(), event.getEntry());
            if(streamIndex < event.getEntry().getChannel().getStreams().size() -1){
                PlayerManager.getInstance().play(event.getEntry().getChannel().getStreams().get(streamIndex + 1));
            }
        }
    }

    private Station retrieveCurrentStation(){
        // Null until a stream has been shown; then requires the entry's channel to be set.
        return entry == null ? null : StationManager.getInstance().getStationForChannel(entry.getChannel().getId());
    }

    //------------------------ CTL LOGIC---------------

    public void showCtlPlayer(){
                // Shows the CTL overlay and makes the normal controls, home label and social row
                // INVISIBLE, so they keep their space in the layout.
                ctlBackground.setVisibility(View.VISIBLE);
                ctlHeader.setVisibility(View.VISIBLE);
                ctlControls.setVisibility(View.VISIBLE);
                playerControls.setVisibility(View.INVISIBLE);
                homeLabel.setVisibility(View.INVISIBLE);
                socialContainer.setVisibility(View.INVISIBLE);

        // Uses the channel name when the channel has several streams and the stream name
        // otherwise, the same rule as the subtitle.
        if(entry.getChannel().getStreams().size() > 1){
            //retrieve channel name
            ctlStreamName.setText(entry.getChannel().getName());
        }else{
            ctlStreamName.setText(entry.getName());
        }

        // The entry is read at click time; its URL is posted if set, otherwise the phone number
        // CTLManager holds for this station.
        ctlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if CTL has Url send it with the bus
                String phoneNumber = entry.getUrl() != null ? entry.getUrl() :
                        CTLManager.getInstance().getPhone(playerView.getStationId());
                OpenCTLBus.getInstance().post(phoneNumber);
            }
        });
    }

    /**
     * Hides the CTL views with GONE and shows the normal controls; the social row and home label
     * come back only when the player is opened, otherwise they keep their last visibility.
     */
    public void showStreamPlayer(){
        ctlBackground.setVisibility(View.GONE);
        ctlHeader.setVisibility(View.GONE);
        ctlControls.setVisibility(View.GONE);
        playerControls.setVisibility(View.VISIBLE);

        if(playerView.isOpened()){
            socialContainer.setVisibility(View.VISIBLE);

            if(showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
