package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Holds the current list of channels.
 */
public class ChannelsManager {
    private static final String TAG = ChannelsManager.class.getSimpleName();

    private static final String KEY_QUALITY = "quality";

    // the shared instance
    private static ChannelsManager instance;

    // a map of lists of channels for stations
    private Map<String, Observable<List<Channel>>> channelObservables = new HashMap<>();
    private Map<String, List<Channel>> channelsMap = new ConcurrentHashMap<>();
    private Map<String, Channel> channelMap = new ConcurrentHashMap<>();

    private boolean updateRequested = false;
    private boolean firstRequest = true;

    public enum Quality {High, Med, Low}

    private SharedPreferences sharedPreferences;
    private Quality quality;
    private ANRetrofit<StationsApi> anRetrofit;

    // subject shared by all channel observables; each emitted quality triggers a channels fetch
    private ReplaySubject<Quality> updateSubject;
    private Subscription subscription;

    /**
     * Loads the stored quality, prepares the api service and triggers the first update.
     *
     * @param context -
     */
    private ChannelsManager(Context context) {
        //init shared pref for channel manager
        sharedPreferences = context.getSharedPreferences(ChannelsManager.class.getSimpleName(), Context.MODE_PRIVATE);
        // Throws IllegalArgumentException if the stored text is not a Quality constant name. When
        // nothing is stored, it falls back to High.
        quality = Quality.valueOf(sharedPreferences.getString(KEY_QUALITY, Quality.High.name()));

        // for retrieving channels
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(com.fenvitor.player.library.R.string.an_player_api))
                .setService(StationsApi.class)
                .build();

        // A replay subject, so a station observable created after an update still receives the
        // last emitted quality and fetches at once.
        updateSubject = ReplaySubject.createWithSize(1);
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                // Sends the update deferred by updateChannels() once the app becomes visible
                // again, with the quality current at that time.
                if (visible && updateRequested) {
                    updateRequested = false;
                    Log.d(TAG, "do update on app visible");
                    updateSubject.onNext(quality);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Emits at once through the firstRequest branch, provided PlayerManager already has an
        // instance.
        updateChannels();
    }


    /**
     * Initialize ChannelsManager instance with context; Must be called at app startup
     *
     * @param context -
     */
    public static void initialize(Context context) {
        instance = new ChannelsManager(context);
    }

    /**
     * Gets the singleton instance.
     *
     * @return The current manager instance or null if initialize was not called
     */
    public static ChannelsManager getInstance() {
        return instance;
    }

    /**
     * Returns a cached observable for a station's channels, flat mapped from the update subject,
     * so channels are fetched again each time an update is triggered (see updateChannels()).
     * The observable is subscribed once internally when it is created.
     *
     * @param stationId -
     * @return -
     */
    public Observable<List<Channel>> getObservable(String stationId) {
        Observable<List<Channel>> observable = channelObservables.get(stationId);

        if (observable == null) {

            // Every quality emitted on the shared subject starts a new request for this station,
            // using the carrier as read at that moment.
            observable = updateSubject.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<Quality, Observable<List<Channel>>>() {
                        @Override
                        public Observable<List<Channel>> call(Quality quality) {
                            Log.d(TAG, "get channels from server for " + stationId);
                            return anRetrofit.getService().getChannels(
                                    stationId,
                                    quality.name(),
                                    ProfileManager.getInstance().getCarrier())
                                    .onErrorReturn(new Func1<Throwable, List<Channel>>() {
                                        @Override
                                        public List<Channel> call(Throwable throwable) {
                                            Log.e(TAG, "Error when retrieving channels for station: " + stationId, throwable);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    })
                    .doOnNext(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            // Empty or null results keep the previous channels in both maps, so
                            // the last good list stays visible.
                            if (channels == null || channels.size() == 0) {
                                Log.d(TAG, "Channels are null or empty for " + stationId);
                                return;
                            }
                            Log.d(TAG, "got " + channels.size() + " channels for " + stationId);
                            channelsMap.put(stationId, channels);

                            // populate channel map with all channels
                            for (Channel channel : channels) {
                                // channelMap is only added to and never cleared, so a channel
                                // dropped by a later update still resolves by id.
                                channelMap.put(channel.getId(), channel);
                            }

                            //call recordings fetch
                            RecordingsManager.getInstance().getRecordingsObservable(stationId);
                            firstRequest = false;
                            // Update channel <-> station map for this
                            StationManager.getInstance().updateChannelToStation(channels, stationId);
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // Subscribes straight away so the replay connects and the maps fill even when no
            // caller is listening yet.
            observable.subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    //do nothing
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

            channelObservables.put(stationId, observable);
        }

        return observable;
    }

    /**
     * Subscribes to the observable returned from getObservable(), skipping null or empty lists
     *
     * @param stationId     -
     * @param actionChannel -
     * @return - subscription for channel list availability (or error)
     */
    public Subscription subscribeToChannels(final String stationId, Action1<List<Channel>> actionChannel) {
        return getObservable(stationId)
                .filter(new Func1<List<Channel>, Boolean>() {
                    @Override
                    public Boolean call(List<Channel> list) {
                        return list != null && list.size() > 0;
                    }
                })
                .subscribe(actionChannel, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Triggers a channels update, or defers it until the app becomes visible
     */
    public void updateChannels() {

        // When PlayerManager has no instance, nothing is emitted and no deferred flag is set
        // either. This includes the call made from the constructor.
        if (PlayerManager.getInstance() == null) {
            //app is shutting down
            return;
        }

        // The first request is sent whatever the visibility. Later ones are sent only while
        // playing or visible, and otherwise wait for the app to become visible.
        if (PlayerManager.getInstance().isPlaying()
                || AppStateManager.getInstance().isAppVisibile()
                || firstRequest) {
            firstRequest = false;
            updateSubject.onNext(quality);
        } else {
            // do not update when not playing and app not visible, but mark an update flag
            updateRequested = true;
        }

    }

    /**
     * Update channels for a specific station
     *
     * @param stationId
     */
    public void updateChannels(String stationId) {
        // only if an observable exists for this station
        if (channelObservables != null && channelObservables.get(stationId) != null) {
            // This emits on the shared subject, so every station that has an observable fetches
            // again, not only stationId.
            updateChannels();
        }
    }

    /**
     * Sets the desired channels level of quality
     *
     * @param quality The level of quality wanted
     */
    public void setQuality(Quality quality) {
        this.quality = quality;
        // apply() persists asynchronously. The in-memory quality is already updated for the fetch
        // triggered next.
        sharedPreferences.edit().putString(KEY_QUALITY, quality.name()).apply();
        updateChannels();
    }

    /*
     * Just get the current quality level.
     */
    public Quality getQuality() {
        return quality;
    }

    /**
     * Gets the channels for a station.
     *
     * @param stationId -
     * @return The channels for station if exist, null otherwise.
     */
    public List<Channel> getChannels(String stationId) {
        return channelsMap.get(stationId);
    }


    /**
     * Cleans up this manager instance to allow a restart
     * (useful when we need to shutdown the player on user logout)
     */
    public void cleanInternal() {

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        anRetrofit = null;

        // After this, getInstance() returns null until initialize() builds a new manager.
        instance = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Searches every station's last non-empty list and returns the first stream whose id matches,
     * or null.
     */
    public Stream getStream(String streamId) {

        // loop through channels for a specific stream
        for (List<Channel> list : channelsMap.values()) {
            for (Channel channel : list) {
                List<Stream> streams = channel.getStreams();

                for (Stream stream : streams) {

                    if (stream.getId().equals(streamId)) {
                        return stream;
                    }
                }
            }
        }

        return null;
    }

    public Channel getChannel(String channelId) {
        return channelMap.get(channelId);
    }
}
