/*
 * Fetches station info, layouts, news and social groups from the stations api and caches one
 * replaying observable per station for each kind, so repeated calls share one request and its
 * result. initialize builds the singleton and also initializes ChannelsManager; getInstance
 * returns null before that and after clean. Fetched stations fill a station-by-id map, which
 * setApplicationStations can also seed. ChannelsManager calls updateChannelToStation with each
 * channel list it receives, and that reverse map takes its station from the station map at that
 * moment, so a station must be stored before its channels arrive to be found by
 * getStationForChannel.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The AudioNow station manager
 */

public class StationManager {

    private static final String TAG = StationManager.class.getSimpleName();

    private static StationManager instance;

    // cached observables per station
    private Map<String, Observable<Station>> stationObservables = new HashMap<>();
    /**
     * Synchronized because entries are removed from inside the layout stream's error handler,
     * which runs on a computation thread rather than the caller's thread.
     */
    private Map<String, Observable<UIObject>> layoutObservables = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Observable<List<SocialNews>>> newsObservables = new HashMap<>();

    private Map<String, Observable<List<SocialGroup>>> socialObservables = new HashMap<>();

    // a reverse map for retrieving the station that a certain channel belongs to
    private Map<String, Station> channelsMap = Collections.synchronizedMap(new HashMap<>());
    // a map for retrieving a station info by id.
    private Map<String, Station> stationsMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Read once from an integer resource in the constructor and sent with every layout request.
     */
    private final long layoutVersion; // max layout version to ask
    /**
     * Read once from a boolean resource in the constructor and sent with every layout request.
     */
    private boolean devLayout = false; // request a test/staging layout

    private ANRetrofit<StationsApi> anRetrofit;

    /**
     * ChannelsManager is initialized here, so each call to initialize also replaces the
     * ChannelsManager instance and its cached channel observables.
     */
    private StationManager(Context context) {
        //init channel manager as well
        ChannelsManager.initialize(context);
        // for retrieving stations
        this.anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(com.fenvitor.player.library.R.string.an_player_api))
                .setService(StationsApi.class)
                .build();

        layoutVersion = context.getResources()
                .getInteger(com.fenvitor.player.library.R.integer.an_cfg_layout_version);
        devLayout = context.getResources().getBoolean(com.fenvitor.player.library.R.bool.an_cfg_layout_dev);
    }

    /**
     * Initialize StationManager with context
     *
     * @param context -
     */
    public static void initialize(Context context) {
        instance = new StationManager(context);
    }


    public static StationManager getInstance() {
        return instance;
    }


    public Observable<Station> getStationObservable(String stationId) {
        Observable<Station> observable = stationObservables.get(stationId);

        if (observable == null) {

            // replay(1) with autoConnect starts the request on the first subscriber and hands the
            // cached station to later ones; because the cache entry is never removed, an error is
            // likewise replayed to every later subscriber of this station.
            observable = anRetrofit.getService().getStation(stationId, ProfileManager.getInstance().getCarrier())
                    .doOnNext(new Action1<Station>() {

                        @Override
                        public void call(Station station) {
                            Log.d(TAG, "got station " + station.getId());
                            stationsMap.put(station.getId(), station);

                            // Runs for every emitted station, so the phone stored in CTLManager
                            // follows the latest fetched station data.
                            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
                        }

                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1)
                    .autoConnect();

            stationObservables.put(stationId, observable);
        }

        return observable;
    }

    public Subscription subscribeToStation(String stationId, Action1<Station> actionStation) {
        // Errors are only printed, so a failed station fetch reaches actionStation never.
        return getStationObservable(stationId)
                .subscribe(actionStation, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stores whatever the station map holds for stationId at call time; if neither
     * getStationObservable nor setApplicationStations has stored that station yet, each channel
     * maps to null, and a later station fetch does not revisit these entries.
     */
    public void updateChannelToStation(List<Channel> channels, String stationId) {
        for (Channel channel : channels) {
            // put station
            channelsMap.put(channel.getId(), stationsMap.get(stationId));
        }
    }


    /**
     * Returns the parsed layout tree of UIObject objects for a specific station.
     * The observable is cached per station and removed from the cache on error.
     *
     * @param stationUid -
     * @return -
     */
    public Observable<UIObject> getLayout(final String stationUid) {
        Observable<UIObject> observable = layoutObservables.get(stationUid);

        if (observable == null) {

            // The map step turns the raw JSON map into a UIObject tree and rejects it unless the
            // root has params and a typename that UIComponentFactory accepts.
            observable = anRetrofit.getService().getStationView(stationUid, layoutVersion, devLayout)
                    .map(new Func1<Map<String, Object>, UIObject>() {
                        @Override
                        public UIObject call(Map<String, Object> map) {
                            try {
                                UIObject uiObject = JSONParser.parseJSON(map);
                                // verify first view
                                if (uiObject.getParams() == null) {
                                    throw new Exception("null params for first view");
                                }
                                if (uiObject.getAttributeStringValue("typename", null) == null) {
                                    throw new Exception("missing typename for first view");
                                }
                                if (!UIComponentFactory.isTypeNameValid(
                                        uiObject.getAttributeStringValue("typename", null))) {
                                    throw new Exception("invalid typename for first view");
                                }

                                return uiObject;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Each rejected or unparsable layout is reported to analytics
                                // under the station uid before the error is propagated.
                                AnalyticsManager.getInstance().trackError(stationUid, Event.NameEnum.LAYOUT, "Parse", ex);
                                // Rethrowing as a RuntimeException turns the parse failure into an
                                // error on the stream, which reaches the doOnError below.
                                throw new RuntimeException(ex);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Dropping the cache entry on error means the next getLayout call for
                            // this station builds a fresh request instead of replaying the
                            // failure; subscribers already attached still receive the error.
                            layoutObservables.remove(stationUid);
                        }
                    })
                    .replay(1)
                    .autoConnect();

            // Stored before any subscription, since autoConnect defers the request until the
            // caller subscribes.
            layoutObservables.put(stationUid, observable);
        }

        return observable;
    }

    public Observable<List<SocialNews>> getNews(final String stationId) {
        Observable<List<SocialNews>> observable = newsObservables.get(stationId);

        if (observable == null) {

            // onErrorReturn sits before replay, so a failed request is cached as an empty list and
            // later calls for this station get that empty list without a new request.
            observable = anRetrofit.getService().getStationNews(stationId, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, List<SocialNews>>() {
                        @Override
                        public List<SocialNews> call(Throwable throwable) {
                            Log.e(TAG, "Error when retrieving news ", throwable);
                            // A new empty list per error, so callers cannot tell a failed request
                            // from a station with no news.
                            return new LinkedList<>();
                        }
                    })
                    .replay(1)
                    .autoConnect();

            newsObservables.put(stationId, observable);
        }

        return observable;
    }

    /**
     * Subscriber to stations news
     *
     * @param stationId   - id
     * @param actionNews - res action
     * @return - sub
     */
    public Subscription subscribeToNews(String stationId, Action1<List<SocialNews>> actionNews) {
        return getNews(stationId).subscribe(actionNews, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Get list of items for Station Social Groups Screen (groups / channels)
     *
     * @param stationId - the station id
     * @return -observable with new items
     */
    public Observable<List<SocialGroup>> getSocialItems(String stationId) {
        Log.d(TAG, "getSocialItems " + stationId);

        Observable<List<SocialGroup>> observable = socialObservables.get(stationId);

        if (observable == null) {

            // Here replay and autoConnect come before the error handlers, so an upstream error is
            // cached and replayed, and each subscriber separately logs it and receives it as an
            // empty list; the request itself is not repeated for this station.
            observable = anRetrofit.getService().getSocialItems(stationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .replay(1)
                    .autoConnect()
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.d(TAG, "error for Social", throwable);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<SocialGroup>>() {
                        @Override
                        public List<SocialGroup> call(Throwable throwable) {
                            Log.e(TAG, "Error when retrieving social groups ", throwable);
                            return new LinkedList<>();
                        }
                    });

            // Cached even when the request later fails, so getSocialItems never refetches for a
            // station.
            socialObservables.put(stationId, observable);
        }

        return observable;
    }

    /**
     * Social items subscriber
     *
     * @param stationId       -
     * @param actionSocialGrp -
     * @return -
     */
    public Subscription subscribeToSocialItems(String stationId, Action1<List<SocialGroup>> actionSocialGrp) {
        // The error action is reachable only if actionSocialGrp itself throws, because
        // onErrorReturn already converts request errors.
        return getSocialItems(stationId).subscribe(actionSocialGrp, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Gets the station the channel belongs to
     *
     * @param channelId -
     * @return The station that contains the channel, null if station info was not set up.
     */
    public Station getStationForChannel(String channelId) {
        // Filled only by updateChannelToStation; returns null for unknown channels and for
        // channels mapped before their station was stored.
        return channelsMap.get(channelId);
    }

    public Station getStation(String stationId) {
        // Returns null until the station is fetched through getStationObservable or passed to
        // setApplicationStations.
        return stationsMap.get(stationId);
    }

    public void setApplicationStations(List<Station> stations) {

        for (Station station : stations) {
            // An existing entry is kept, so station data fetched from the api is never replaced by
            // the application list.
            if (stationsMap.get(station.getId()) == null) {
                stationsMap.put(station.getId(), station);
            }
            // phone numbers are always overwritten, even for stations already in the map
            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
        }
    }

    /**
     * Releases the api service of this manager instance
     */
    public void cleanInternal() {
        // Only the api service is released; cached observables and maps stay, and ChannelsManager
        // is not cleaned here.
        anRetrofit = null;
    }


    /**
     * Safe to call repeatedly: the instance is cleared whether or not it existed, and initialize
     * must run again before getInstance returns a manager.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }

        instance = null;
    }

}
