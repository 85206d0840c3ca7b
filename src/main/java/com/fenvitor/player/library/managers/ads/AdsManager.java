package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdsWizzAdConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.AerServInterstitialConfig;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidInterstitialConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.Stream.TypeEnum;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig.TriggersEnum;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Used to
 * - load ads configuration
 * - display banner ads
 */
public class AdsManager {
    /**
     * SharedPreferences key for the first-launch timestamp. The constructor reads it and writes it
     * only when the stored value is 0, so the value stays fixed across restarts and the
     * no-interstitial period is counted from the first launch, not from each process start.
     */
    private static final String KEY_INSTALL_TIME = "install_time";
    /**
     * Also used as the name of the SharedPreferences file that holds the install time, so renaming
     * the class would point at a new, empty file and restart the free period for every user.
     */
    private static final String TAG = AdsManager.class.getSimpleName();
    private static final int WHAT_REFRESH = 1;
    /**
     * Wait before retrying a failed interstitial load: 60 * 1000 = 60,000 ms. Each failure posts a
     * fresh retry, so an interstitial that keeps failing can be retried about once a minute for as
     * long as it keeps failing.
     */
    private static final long REFRESH_TIME = 60 * 1000;
    /**
     * Default free period after install, in ms: 24 * 60 * 60 * 1000 = 86,400,000.
     * applyStationConfig restores it for every station before trigger configs may replace it
     * through setupTriggerTimes.
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Default minimum gap between two shown ads, in ms: 10 * 60 * 1000 = 600,000. Like the free
     * period it is restored per station and may be replaced by a config's rate.
     */
    private static final long DEFAULT_AD_RATE = 10 * 60 * 1000; // 10 minutes
    /**
     * Set only by initialize and cleared by clean; getInstance returns whatever is stored here, so
     * it is null before initialize and after clean.
     */
    private static AdsManager instance;
    private ANRetrofit<AdsApi> anRetrofit;
    private Subscription appStateSubscriber;
    private Subscription entrySubscriber, applicationSubscriber;
    /**
     * Time of the last interstitial or rewarded ad actually shown by playTriggeredAd. It stays 0
     * until then, so the first gap measured by canShowInterstitial is the whole epoch time and a
     * normal rate does not hold the first ad back.
     */
    private long lastInterstitialTime = 0;
    //next ads will be shown only if the period if higher than this value
    private long interstitialAdRate = DEFAULT_AD_RATE;
    //application install time. For how long ads wil not be shown
    private long installTime = 0;
    /**
     * Free period in ms that canShowInterstitial uses when a trigger config has no free time of
     * its own. Reset to the default per station; after that the last triggered config mapped with
     * a free time, or an embedded config without one, decides the value.
     */
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    private Context context;
    private AppCompatActivity activity;
    private MediaAdsPlayer mediaAdsPlayer;
    /**
     * Synchronized because getStationConfig stores into it from its doOnNext, which runs before
     * the switch to the main thread, while setupStationConfigs reads it on the caller's thread.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * True when the cfg_is_on_store resource is false; then the device's own hashed id is added as
     * a test device to every request built by getAdmobBuilder and getDFPBuilder.
     */
    private boolean showTestAd;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case WHAT_REFRESH:
                default:
                    break;
            }
        }
    };
    /**
     * Banner config used to fill station slots registered by loadBanner. It comes from SMALL
     * station banners and from any banner in channel or stream lists, and is nulled as soon as a
     * new station config download is requested, so slots registered meanwhile stay empty until
     * mapping runs again.
     */
    private BannerAdConfig bannerAdConfig;
    /**
     * Slots registered by loadBanner. Weak references let destroyed views be collected; entries
     * whose view is gone are skipped by the mapping loops but are not removed from the list.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<>();
    /**
     * Slots for view ads keyed by ad unit; a later registration under the same key replaces the
     * earlier view.
     */
    private Map<String, WeakReference<ViewGroup>> layoutAdViews = new HashMap<>();
    /**
     * Only the AdMob banner overload adds here, so pauseBanners and resumeBanners act only on
     * AdMob views; dead references are pruned during those walks.
     */
    private List<WeakReference<AdView>> banners = new ArrayList<>();
    /**
     * One config per trigger. A later mapping for the same trigger overwrites the earlier one, so
     * in showPrerollAds a stream ad on PLAY beats a channel ad on PLAY, which beats a station ad
     * on PLAY.
     */
    private Map<TriggersEnum, TriggeredAdConfig> triggeredAds = new HashMap<>();
    /**
     * Preloaded SDK ad objects keyed by config id. An existing entry is what stops each setup
     * method from building a second object, and nothing in this class removes entries, so each
     * config id gets one object for the life of the manager.
     */
    private Map<String, Object> loadedAdsMap = new HashMap<>();
    //vast implementation
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private Map<String, com.google.ads.interactivemedia.v3.api.AdsManager> dfpManagersMap = new HashMap<>();
    /**
     * IMA manager of the VAST ad being played. It is paused and resumed with app visibility and
     * destroyed on every entry event, before a new request and on COMPLETED.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    private AdDisplayContainer mAdDisplayContainer;
    private CompanionAdSlot companionAdSlot;
    /**
     * Seconds to wait before the PLAY-triggered ad in showPrerollAds; playTriggeredAd multiplies
     * it by 1000. Stays 0 until the application object supplies a value.
     */
    private int interstitialOnPlayDelay = 0;
    /**
     * Config of the station applied last by setupStationConfigs. While it is null, showPrerollAds,
     * loadLayoutAd, renderAdsInPlayer and triggerRewardedAd return early, and getDFPBuilder adds
     * no key tags.
     */
    private StationAdConfig stationAdConfig;
    /**
     * Uppercase MD5 hex of the device's ANDROID_ID, 32 characters; returned by getDeviceId and
     * added to AdMob and DFP requests as a test device when test ads are on.
     */
    private String deviceId;
    /**
     * Size-1 replay subject, so a subscriber joining late still receives the most recent ads
     * event.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    private Observable<AdsEvent> adsEventObservable;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoadedListener adsLoadedListener;
    private AdsListener adsListener = null;
    /**
     * View that IMA draws VAST ads into. setupAndPlayEmbeddedAd uses it without a null check, so
     * setAdsContainer has to run before any VAST ad plays.
     */
    private RelativeLayout adsContainer;
    /**
     * Activity used to build interstitials and to init AerServ. It is set by setupStationConfigs,
     * so those setups depend on that call coming first; the weak reference keeps the manager from
     * holding a finished activity.
     */
    private WeakReference<AppCompatActivity> activityRef;

    /**
     * Initialize ads manager
     */
    private AdsManager(Context context) {
        // The constructor wires everything at once: the ads API client, a main-thread handler, the
        // device id, the event stream, the IMA listeners, the install time and subscriptions to
        // entry events, app visibility and application updates. It calls getInstance on
        // PlayerManager, AppStateManager and ApplicationManager, so those must be ready before
        // initialize runs.
        anRetrofit = new ANRetrofit.Builder<AdsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AdsApi.class)
                .build();
        // Replaces the field's initial handler with one bound to the main looper, so every delayed
        // retry and every triggered ad posted through it runs on the main thread.
        handler = new Handler(context.getMainLooper());
        this.context = context;
        mediaAdsPlayer = new MediaAdsPlayer(context);
        // Test ads are on whenever the build is not flagged as a store build.
        showTestAd = !context.getResources().getBoolean(R.bool.cfg_is_on_store);

        // md5 returns lowercase hex, hence the toUpperCase before the value is stored.
        deviceId = md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();

        // observeOn and subscribeOn move the work to the computation scheduler;
        // replay(1).autoConnect() shares one upstream subscription, made on the first subscriber,
        // and replays the last event to each later one.
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1)
                .autoConnect();

        // Fires when the IMA loader cannot load the VAST request; resuming the current entry keeps
        // a stream paused for the preroll from staying silent.
        adErrorListener = new AdErrorListener() {

            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to load DFP VAST" + adErrorEvent.getError().toString());
                PlayerManager.getInstance().playCurrent();
            }
        };
        // One listener instance is kept so setupAndPlayEmbeddedAd can detach it from the old
        // loader before attaching it to the new one.
        adsLoadedListener = new AdsLoadedListener();

        //handle player events. Play triggered ads
        entrySubscriber = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent evt) {
                // Events without an entry or entry id are ignored entirely, including the ad stop
                // and the VAST teardown below.
                if (evt.getEntry() == null || evt.getEntry().getId() == null) {
                    return;
                }

                // Any audio ad from the media ads player is stopped on every real entry event,
                // whatever the new state.
                mediaAdsPlayer.stop();

                // State NONE is the state showPrerollAds publishes for a stream waiting on its
                // preroll; ads subscribers get CHANGE_STREAM for it.
                if (evt.getState() == EntryEvent.State.NONE) {
                    updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                }

                // The running VAST ad is destroyed on each entry event, so changing or pausing the
                // entry ends it.
                if (playingVastManager != null) {
                    playingVastManager.destroy();
                }

                // YouTube entries get no pause or end ads. For other types PAUSED plays the PAUSE
                // trigger and END the STREAM_END trigger without delay; with no config mapped, get
                // returns null and playTriggeredAd's runnable shows nothing.
                if (evt.getEntry().getType() != TypeEnum.YOUTUBE) {
                    if (evt.getState() == EntryEvent.State.PAUSED) {
                        playTriggeredAd(triggeredAds.get(TriggersEnum.PAUSE), 0);
                    } else if (evt.getState() == EntryEvent.State.END) {
                        playTriggeredAd(triggeredAds.get(TriggersEnum.STREAM_END), 0);
                    }
                }
            }
        });
        // Install time is stored once: the first run writes the current time, later runs read it
        // back, and canShowInterstitial measures the free period from it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }

        //handle app state
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean event) {
                        // Visible: the VAST ad and the AdMob banners resume; hidden: they pause.
                        // The observeOn above keeps these SDK calls on the main thread.
                        if (event) {
                            if (playingVastManager != null) playingVastManager.resume();
                            resumeBanners();
                        } else {
                            if (playingVastManager != null) playingVastManager.pause();
                            pauseBanners();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "How on earth can we have an error here?", throwable);
                    }
                });


        applicationSubscriber = ApplicationManager.getInstance().subscribeToApplication(new Action1<Application>() {
            @Override
            public void call(Application application) {
                // Only a non-null delay replaces the stored value; the error handler below ignores
                // failures, leaving the previous delay in place.
                if (application.getInterstitialOnPlayDelay() != null) {
                    interstitialOnPlayDelay = application.getInterstitialOnPlayDelay();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Returns null until initialize has run and again after clean.
     */
    public static AdsManager getInstance() {
        return instance;
    }

    ///////////load ads configuration
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> onEvent) {
        // Events are delivered on the main thread and errors are only printed. The caller owns the
        // returned Subscription and must unsubscribe it to stop receiving events.
        return adsEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(onEvent, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Can be called from any thread; the event reaches subscribers through the computation
     * scheduler and then the main thread, and is kept as the latest event replayed to new
     * subscribers.
     */
    public void updateEntry(AdsEvent evt) {
        adsEventSubject.onNext(evt);
    }

    /**
     * Downloads the ads configuration of a station and keeps it in the map
     */
    public Observable<StationAdConfig> getStationConfig(final String stationUid) {
        //remove any banner
        bannerAdConfig = null;

        // The config is stored in stationAdConfigMap inside doOnNext, upstream of observeOn, so
        // when a main-thread subscriber receives it setupStationConfigs can already find it.
        // bannerAdConfig above is cleared when this method is called, not when the result arrives.
        return anRetrofit.getService()
                .getStationConfigs(stationUid)
                .doOnNext(new Action1<StationAdConfig>() {
                    @Override
                    public void call(StationAdConfig stationAdConfig) {
                        Log.d(TAG, "ad config downloaded for " + stationUid);
                        stationAdConfigMap.put(stationUid, stationAdConfig);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pauses every live AdMob banner and drops references whose view was collected. Synchronized
     * with resumeBanners so the two walks don't interleave on the same list.
     */
    private synchronized void pauseBanners() {
        for (Iterator<WeakReference<AdView>> iterator = banners.iterator(); iterator.hasNext(); ) {
            WeakReference<AdView> adViewRef = iterator.next();
            AdView adView = adViewRef.get();
            if (adView != null) {
                adView.pause();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Counterpart of pauseBanners for returning to the foreground, with the same pruning of
     * collected views.
     */
    private synchronized void resumeBanners() {
        for (Iterator<WeakReference<AdView>> iterator = banners.iterator(); iterator.hasNext(); ) {
            WeakReference<AdView> adViewRef = iterator.next();
            AdView adView = adViewRef.get();
            if (adView != null) {
                adView.resume();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Builds an AdMob request builder with the fixed test device, the hashed device id when test
     * ads are on, and each keyword of the config; a null or empty keyword list adds none. Callers
     * call build() themselves, once per load.
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            builder = builder.addTestDevice(deviceId);
        }
        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }
        return builder;
    }

    /**
     * Same as getAdmobBuilder for DFP requests, plus custom targeting from the current station's
     * DFP key tags. stationAdConfig is read when the builder is made, so a request built before
     * setupStationConfigs carries no tags and one built later carries the newest station's tags.
     */
    private PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig adConfig) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        builder = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            builder = builder.addTestDevice(deviceId);
        }
        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }


        //only for the dfp ads
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            // Every key-value pair of the key tags becomes one custom targeting entry.
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                builder.addCustomTargeting(key, stationAdConfig.getDfpKeyTags().get(key));
            }
        }

        return builder;
    }

    /**
     * Applies the ads configuration of the station.
     * if the config was already downloaded it will be available in the map and started
     */
    public void setupStationConfigs(SingleScreenActivity activity, Station station) {
        // activityRef is set before the early return, so even a station without a downloaded
        // config updates the activity that later setups use.
        activityRef = new WeakReference<>(activity);
        StationAdConfig config = stationAdConfigMap.get(station.getId());
        // No config means getStationConfig has not delivered for this station yet; nothing else
        // changes, so the previous station's stationAdConfig and triggers stay in effect.
        if (config == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return;
        }
        Log.d(TAG, "loaded station " + station.getId() + " configs");

        this.stationAdConfig = config;

        // MoPub needs an ad unit id to initialize, taken from this config; initMopub returns at
        // once when the SDK is already up, so only the first station with a MoPub ad starts it.
        initMopub(config);
        initAerServ();
        //clean previous values
        triggeredAds.clear();
        // Triggers are cleared and rebuilt from station-level ads only; channel and stream
        // triggers are mapped later by showPrerollAds.
        applyStationConfig(config);

        //setup
        for (TriggersEnum triggersEnum : triggeredAds.keySet()) {
            TriggeredAdConfig triggeredAdConfig = triggeredAds.get(triggersEnum);
            // Each mapped config is set up with its trigger. A config listed under several
            // triggers is built only once because of loadedAdsMap, so the trigger met first in
            // HashMap order decides whether it shows itself on load (SELECT_STATION) or reloads
            // after closing (any other trigger).
            if (AdmobInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, AdmobInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (FacebookInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, FacebookInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (MopubInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, MopubInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (DFPInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, DFPInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (PrebidInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, PrebidInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (AdsWizzAdConfig.class.isInstance(triggeredAdConfig)) {
                setupEmbeddedAd(triggersEnum, AdsWizzAdConfig.class.cast(triggeredAdConfig));
            } else if (AerServInterstitialConfig.class.isInstance(triggeredAdConfig)) {
                setupInterstitial(triggersEnum, AerServInterstitialConfig.class.cast(triggeredAdConfig));
            } else if (DFPVastConfig.class.isInstance(triggeredAdConfig)) {
                // A VAST config plays right away only under SELECT_STATION; under other triggers
                // playTriggeredAd requests it when the trigger fires.
                if (triggersEnum == TriggersEnum.SELECT_STATION) {
                    setupAndPlayEmbeddedAd(DFPVastConfig.class.cast(triggeredAdConfig));
                }
            }
        }

        // Channel and stream ads are preloaded with no trigger: they never show on load and reload
        // after each close, so they are ready when showPrerollAds maps them.
        for (String channelId : config.getChannelAds().keySet()) {
            preloadTriggerAds(config.getChannelAds().get(channelId));
        }
        for (String streamId : config.getStreamAds().keySet()) {
            preloadTriggerAds(config.getStreamAds().get(streamId));
        }
        // Rewarded station ads are loaded here so rewardedAdReady, triggerRestrictedAd and
        // triggerRewardedAd find them in loadedAdsMap.
        for (AdvertisingConfig advertisingConfig : config.getStationAds()) {
            if (AdmobRewardedConfig.class.isInstance(advertisingConfig)) {
                setupRewardedAd(AdmobRewardedConfig.class.cast(advertisingConfig));
            } else if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
                setupRewardedAd(FacebookRewardedConfig.class.cast(advertisingConfig));
            }
        }
    }

    private void initAerServ() {
        // Runs for every applied station, with the activity just stored; the GDPR consent flag is
        // set to true each time.
        AerServSdk.init(activityRef.get(), context.getResources().getString(R.string.cfg_aerserv_app_id));
        AerServSdk.setGdprConsentFlag(activityRef.get(), true);
    }

    private void initMopub(StationAdConfig config) {
        // MoPub is initialized at most once; later stations skip the whole search.
        if (MoPub.isSdkInitialized()) {
            return;
        }

        Log.d(TAG, "start searching for mopub id");
        String mopubId = null;

        // Search order: station ads, then view ads, then each channel list, then each stream list;
        // the first MoPub banner, interstitial or native ad unit found is used. Without any, the
        // SDK stays uninitialized until a later station provides one.
        mopubId = getMopubId(config.getStationAds());

        if (mopubId == null) {
            mopubId = getMopubId(config.getViewAds().values());
        }

        for (List<AdvertisingConfig> adsList : config.getChannelAds().values()) {
            if (mopubId == null) {
                mopubId = getMopubId(adsList);
            }
        }
        for (List<AdvertisingConfig> adsList : config.getStreamAds().values()) {
            if (mopubId == null) {
                mopubId = getMopubId(adsList);
            }
        }

        if (mopubId != null) {
            Log.d(TAG, "initialize mopub");

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubId).build();

            // After initialization the consent dialog is loaded and shown only when MoPub reports
            // that it is needed; load failures are only logged.
            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    Log.d(TAG, "mopub initialized");
                    if (MoPub.getPersonalInformationManager() != null) {
                        if (MoPub.getPersonalInformationManager().shouldShowConsentDialog()) {
                            MoPub.getPersonalInformationManager().loadConsentDialog(new ConsentDialogListener() {
                                @Override
                                public void onConsentDialogLoaded() {
                                    Log.d(TAG, "mopub content dialog loaded");
                                    MoPub.getPersonalInformationManager().showConsentDialog();
                                }

                                @Override
                                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
                                    Log.d(TAG, "mopub dialog failed to load");
                                }
                            });
                        } else {
                            Log.d(TAG, "mopub dialog not needed");
                        }
                    } else {
                        Log.d(TAG, "mopub personalinfirmation is null");
                    }
                }
            });
        }
    }

    /**
     * Returns the ad unit of the first MoPub config in iteration order, or null when the
     * collection has none.
     */
    private String getMopubId(Collection<AdvertisingConfig> configs) {
        for (AdvertisingConfig advertisingConfig : configs) {
            if (advertisingConfig instanceof MopubBannerConfig
                    || advertisingConfig instanceof MopubInterstitialConfig
                    || advertisingConfig instanceof MopubNativeConfig) {
                Log.d(TAG, "found mopub id = " + advertisingConfig.getAdUnit());
                return advertisingConfig.getAdUnit();
            }
        }
        return null;
    }

    private void applyStationConfig(StationAdConfig config) {
        // Rate and free time go back to the defaults before mapping, so values set by the previous
        // station's triggers don't carry over.
        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        // Triggers from all station ads are mapped, but only a SMALL station banner becomes
        // bannerAdConfig here.
        mapAdsOnTriggersForStation(config.getStationAds());
        //init prebid. Gather all objects

        ArrayList<AdUnit> adUnitList = new ArrayList<>();
        String prebidAccount = null;
        // Collects every Prebid banner and interstitial unit of the station for one Prebid.init
        // call. The account id is taken from each Prebid config in turn, so the last one in the
        // list wins if they differ.
        for (AdvertisingConfig advertisingConfig : config.getStationAds()) {
            if (PrebidBannerConfig.class.isInstance(advertisingConfig)) {
                BannerAdUnit adUnit = new BannerAdUnit(advertisingConfig.getAdUnit(), advertisingConfig.getConfigUid());
                prebidAccount = advertisingConfig.getAccountUid();
                // Banner size per config size: LARGE 300x250, MEDIUM 320x100, SMALL 320x50.
                switch (((PrebidBannerConfig) advertisingConfig).getSize()) {
                    case LARGE:
                        adUnit.addSize(300, 250);
                        break;
                    case MEDIUM:
                        adUnit.addSize(320, 100);
                        break;
                    case SMALL:
                        adUnit.addSize(320, 50);
                        break;
                }
                adUnitList.add(adUnit);
            } else if (PrebidInterstitialConfig.class.isInstance(advertisingConfig)) {
                adUnitList.add(new InterstitialAdUnit(advertisingConfig.getAdUnit(), advertisingConfig.getConfigUid()));
                prebidAccount = advertisingConfig.getAccountUid();
            }
        }
        // Prebid starts only when at least one Prebid unit exists; an init failure is logged and
        // the rest of the station setup goes on.
        if (adUnitList.size() > 0) {
            try {
                Prebid.init(context, adUnitList, prebidAccount);
            } catch (PrebidException e) {
                Log.d(TAG, "Failed to initialize Prebid");
                e.printStackTrace();
            }
        }
    }

    /**
     * Preloads every ad of one channel or stream list; the list must not be null.
     */
    private void preloadTriggerAds(List<AdvertisingConfig> adsList) {
        for (AdvertisingConfig advertisingConfig : adsList) {
            preloadTriggerAd(advertisingConfig);
        }
    }

    /**
     * Starts loading the SDK object for one config with no trigger attached, chosen by its runtime
     * class. Banners and VAST configs are not preloaded here; a banner is built when it is
     * displayed and a VAST ad when it plays.
     */
    private void preloadTriggerAd(AdvertisingConfig advertisingConfig) {
        Log.d(TAG, "preloadTriggerAd");

        if (AdmobInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, AdmobInterstitialConfig.class.cast(advertisingConfig));
        } else if (FacebookInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, FacebookInterstitialConfig.class.cast(advertisingConfig));
        } else if (MopubInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, MopubInterstitialConfig.class.cast(advertisingConfig));
        } else if (AdsWizzAdConfig.class.isInstance(advertisingConfig)) {
            setupEmbeddedAd(null, AdsWizzAdConfig.class.cast(advertisingConfig));
        } else if (DFPInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, DFPInterstitialConfig.class.cast(advertisingConfig));
        } else if (AdmobRewardedConfig.class.isInstance(advertisingConfig)) {
            setupRewardedAd(AdmobRewardedConfig.class.cast(advertisingConfig));
        } else if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
            setupRewardedAd(FacebookRewardedConfig.class.cast(advertisingConfig));
        } else if (PrebidInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, PrebidInterstitialConfig.class.cast(advertisingConfig));
        } else if (AerServInterstitialConfig.class.isInstance(advertisingConfig)) {
            setupInterstitial(null, AerServInterstitialConfig.class.cast(advertisingConfig));
        }
    }

    /**
     * Maps triggers for a channel or stream list. Unlike the station variant, any banner here,
     * whatever its size, becomes bannerAdConfig and is shown in every live station slot, so the
     * last banner of the list wins. A null list is ignored.
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> adsList) {
        if (adsList == null) {
            return;
        }
        for (AdvertisingConfig advertisingConfig : adsList) {
            mapAdOnTrigger(advertisingConfig);
            if (advertisingConfig instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig) advertisingConfig;
                for (WeakReference<ViewGroup> weakBanner : stationBannerViews) {
                    ViewGroup banner = weakBanner.get();
                    if (banner == null) {
                        continue; // wait for gc
                    }
                    displayBanner(weakBanner, advertisingConfig, null);
                }
            }
        }
    }

    /**
     * Station-level variant: triggers are mapped for every ad, but only a SMALL banner takes the
     * station slots. A null list is ignored.
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> adsList) {
        if (adsList == null) {
            return;
        }
        for (AdvertisingConfig advertisingConfig : adsList) {
            mapAdOnTrigger(advertisingConfig);
            if (advertisingConfig instanceof BannerAdConfig) {
                BannerAdConfig bc = (BannerAdConfig) advertisingConfig;
                if (LayoutAdConfig.SizeEnum.SMALL == bc.getSize()) {
                    bannerAdConfig = bc;
                    for (WeakReference<ViewGroup> weakBanner : stationBannerViews) {
                        ViewGroup banner = weakBanner.get();
                        if (banner == null) {
                            continue; // wait for gc
                        }
                        displayBanner(weakBanner, advertisingConfig, null);
                    }
                }
            }
        }
    }

    /**
     * Adds a config's triggers to triggeredAds and its timing to the globals. When the config
     * disables ads, clearing runs first, so its own triggers are added back afterwards. Example: a
     * station PLAY interstitial is mapped, then a stream config with disableAds and no triggers
     * empties triggeredAds, and the stream plays with no PLAY ad.
     */
    private void mapAdOnTrigger(AdvertisingConfig advertisingConfig) {
        //clear original trigger
        if (advertisingConfig.getDisableAds() != null && advertisingConfig.getDisableAds() == true) {
            // A triggered config clears all triggers, a layout config pauses the AdMob banners,
            // and any other config does both.
            if (TriggeredAdConfig.class.isInstance(advertisingConfig)) {
                triggeredAds.clear();
            } else if (LayoutAdConfig.class.isInstance(advertisingConfig)) {
                pauseBanners();
            } else if (AdvertisingConfig.class.isInstance(advertisingConfig)) {
                triggeredAds.clear();
                pauseBanners();
            }
        }

        if (advertisingConfig instanceof TriggeredAdConfig) {
            TriggeredAdConfig adConfig = (TriggeredAdConfig) advertisingConfig;
            //triggers - play/pause/stop
            for (TriggersEnum triggersEnum : adConfig.getTriggers()) {
                // Every trigger the config lists points at this same config object.
                triggeredAds.put(triggersEnum, adConfig);
            }
            //setup interstitialAdRate
            setupTriggerTimes(adConfig);
        }
    }

    /**
     * Picks the overload by the config's runtime class; other types show nothing. The overloads
     * use the view at once, so callers pass a reference whose view is still alive.
     */
    private void displayBanner(WeakReference<ViewGroup> weakBanner, AdvertisingConfig advertisingConfig, AdsListener adsListener) {
        if (AdmobBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), AdmobBannerConfig.class.cast(advertisingConfig), adsListener);
        } else if (FacebookBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), FacebookBannerConfig.class.cast(advertisingConfig), adsListener);
        } else if (MopubBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), MopubBannerConfig.class.cast(advertisingConfig), adsListener);
        } else if (DFPBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), DFPBannerConfig.class.cast(advertisingConfig), adsListener);
        } else if (PrebidBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), PrebidBannerConfig.class.cast(advertisingConfig), adsListener);
        } else if (AerServBannerConfig.class.isInstance(advertisingConfig)) {
            displayBanner(weakBanner.get(), AerServBannerConfig.class.cast(advertisingConfig), adsListener);
        }
    }

    /**
     * Seconds from the config become ms: rate 300 gives interstitialAdRate = 300,000. An embedded
     * config without rate or free time sets that value to 0, meaning no gap or no free period;
     * other configs without a value keep the current one. The last config mapped wins, though
     * canShowTriggeredAd prefers a config's own values anyway.
     */
    private void setupTriggerTimes(TriggeredAdConfig adConfig) {
        if (adConfig.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + adConfig.getRate());
            interstitialAdRate = adConfig.getRate() * 1000L;
        } else if (adConfig instanceof EmbeddedAdConfig) {
            Log.d(TAG, "setInterstitialAdRate=" + 0 + " for EmbeddedAdConfig");
            interstitialAdRate = 0;
        }

        if (adConfig.getFreeTime() != null) {
            noInterstitialTime = adConfig.getFreeTime() * 1000L;
        } else if (adConfig instanceof EmbeddedAdConfig) {
            noInterstitialTime = 0;
        }
    }

    /**
     * Builds an AdMob interstitial once per config id on the stored activity, starts loading it
     * and keeps it in loadedAdsMap for playTriggeredAd.
     */
    private void setupInterstitial(final TriggersEnum trigger, final AdmobInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final InterstitialAd ad = new InterstitialAd(activityRef.get());
            ad.setAdUnitId(adConfig.getAdUnit());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only SELECT_STATION ads show themselves as soon as they load, and only while
                    // the app is visible; others wait for playTriggeredAd.
                    if (trigger == TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialClosed();
                    // After closing, a SELECT_STATION ad is finished; other ads reload so the next
                    // trigger finds one ready. interstitialClosed notifies the pending listener
                    // either way.
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        ad.loadAd(getAdmobBuilder(adConfig).build());
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d(TAG, "onAdFailedToLoad " + errorCode);
                    // Retries 60 s later unless the ad has loaded or is loading by then; a new
                    // failure schedules another retry.
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "refresh interstitial");
                                                if (!ad.isLoaded() && !ad.isLoading()) {
                                                    Log.d(TAG, "refresh interstitial -> start");
                                                    ad.loadAd(getAdmobBuilder(adConfig).build());
                                                }
                                            }
                                        }
                            , REFRESH_TIME);

                }
            });
            // Stored right after the load starts, not when it finishes, which is why
            // playTriggeredAd checks isLoaded before showing.
            ad.loadAd(getAdmobBuilder(adConfig).build());
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Same flow as the AdMob interstitial but with a DFP publisher request, so the station's key
     * tags go with the first load, every reload and every retry.
     */
    private void setupInterstitial(final TriggersEnum trigger, final DFPInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final PublisherInterstitialAd ad = new PublisherInterstitialAd(activityRef.get());
            ad.setAdUnitId(adConfig.getAdUnit());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (trigger == TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialClosed();
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        ad.loadAd(getDFPBuilder(adConfig).build());
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d(TAG, "onAdFailedToLoad " + errorCode);
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "refresh interstitial");
                                                if (ad != null && !ad.isLoaded() && !ad.isLoading()) {
                                                    Log.d(TAG, "refresh interstitial -> start");
                                                    ad.loadAd(getDFPBuilder(adConfig).build());
                                                }
                                            }
                                        }
                            , REFRESH_TIME);

                }
            });
            ad.loadAd(getDFPBuilder(adConfig).build());
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Prebid interstitials are served through a MoPub interstitial on the config's ad unit. Unlike
     * AdMob, a failed load is retried only for ads not bound to SELECT_STATION, and a dismissed
     * one reloads under the same rule.
     */
    private void setupInterstitial(final TriggersEnum trigger, final PrebidInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            final MoPubInterstitial ad = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (trigger == TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.d(TAG, errorCode.toString());
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "refresh interstitial");
                                                if (interstitial != null && trigger != TriggersEnum.SELECT_STATION) {
                                                    Log.d(TAG, "refresh interstitial -> start");
                                                    interstitial.load();
                                                }
                                            }
                                        }
                            , REFRESH_TIME);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        interstitial.load();
                    }
                }
            });
            // Prebid bids are attached to a DFP request built for this config before load() and
            // detached right after it.
            PublisherAdRequest publisherAdRequest = getDFPBuilder(adConfig).build();
            Prebid.attachBids(publisherAdRequest, adConfig.getAdUnit(), context);
            ad.load();
            Prebid.detachUsedBid(publisherAdRequest);

            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Builds an AerServ interstitial with preloading on and a refresh interval of 60, and stores
     * it; no load method is called here. Its listener only logs, apart from dismissal, which
     * notifies the pending listener through interstitialClosed.
     */
    private void setupInterstitial(TriggersEnum trigger, AerServInterstitialConfig advertisingConfig) {
        Log.d(TAG, "setupAerServInterstitial");
        if (advertisingConfig == null || advertisingConfig.getAdUnit() == null) {
            Log.d(TAG, "setupAerServInterstitial null");
            return;
        }

        if (loadedAdsMap.get(advertisingConfig.getId()) == null) {
            Log.d(TAG, "setup AerServ interstitial");
            final AerServConfig aerServConfig = new AerServConfig(activityRef.get(), advertisingConfig.getAdUnit())
                    .setPreload(true)
                    .setRefreshInterval(60);
            AerServInterstitial aerServInterstitial = new AerServInterstitial(aerServConfig);
            aerServConfig.setEventListener((event, events) -> {
                switch (event) {
                    case AD_LOADED:
                        Log.d(TAG, "Interstitial AerServ: " + advertisingConfig.getAdUnit() + "is loaded");
                        break;
                    case AD_FAILED:
                        String message;
                        // A failure with two or more arguments carries the reason at index 0 and
                        // the code at index 1; otherwise the first argument is logged as the
                        // message.
                        if (events.size() > 1) {
                            Integer code = (Integer) events.get(1);
                            String reason = (String) events.get(0);
                            message = "Ad failed with code=" + code + ", reason=" + reason;
                        } else {
                            message = "Ad Failed with message: " + events.get(0).toString();
                        }
                        Log.e(TAG, "Interstitial AerServ:" + advertisingConfig.getAdUnit() + " failed with error:" + message);
                        break;
                    case AD_DISMISSED:
                        interstitialClosed();
                        break;
                    case AD_COMPLETED:
                        Log.d(TAG, "Interstitial AerServ: " + advertisingConfig.getAdUnit() + "is completed");
                        break;
                    default:
                        Log.d(TAG, "Interstitial AerServ: " + advertisingConfig.getAdUnit() + " "
                                + event.toString() + " event fired with args: " + events.toString());
                        break;
                }
            });
            loadedAdsMap.put(advertisingConfig.getId(), aerServInterstitial);
        }
    }


    /**
     * Facebook interstitial, same flow: SELECT_STATION shows on load while visible, other triggers
     * reload after dismissal, and only those are retried after a failure.
     */
    private void setupInterstitial(final TriggersEnum trigger, final FacebookInterstitialConfig adConfig) {
        Log.d(TAG, "setupFacebookInterstitial");
        if (adConfig == null || adConfig.getAdUnit() == null) {
            Log.d(TAG, "setupFacebookInterstitial nulll");
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) == null) {
            Log.d(TAG, "setup facebook interstitial");
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activityRef.get(), adConfig.getAdUnit());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    interstitialClosed();
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        ad.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "facebook interstitial failed to load " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "refresh interstitial");
                                                if (ad != null && trigger != TriggersEnum.SELECT_STATION) {
                                                    Log.d(TAG, "refresh interstitial -> start");
                                                    ad.loadAd();
                                                }
                                            }
                                        }
                            , REFRESH_TIME);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "facebook interstitial loaded");
                    if (trigger == TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
            loadedAdsMap.put(adConfig.getId(), interstitialAd);
        }
    }

    /**
     * MoPub interstitial, same flow. It is built only while the activity is alive; if it is gone
     * nothing is stored, so a later call can still create it.
     */
    private void setupInterstitial(final TriggersEnum trigger, final MopubInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "load mopub interstitial");
            final MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    Log.d(TAG, "mopub interstitial loaded");
                    if (trigger == TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.d(TAG, "mopub interstitial failed " + errorCode.toString());
                    Log.d(TAG, errorCode.toString());
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "refresh interstitial");
                                                if (moPubInterstitial != null && trigger != TriggersEnum.SELECT_STATION) {
                                                    Log.d(TAG, "refresh interstitial -> start");
                                                    moPubInterstitial.load();
                                                }
                                            }
                                        }
                            , REFRESH_TIME);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (trigger != TriggersEnum.SELECT_STATION) {
                        interstitial.load();
                    }
                }
            });
            moPubInterstitial.load();
            loadedAdsMap.put(adConfig.getId(), moPubInterstitial);
        }
    }

    /**
     * Loads the AdMob rewarded video instance for this context under the config's id, only while
     * the activity is alive. Its listener is set later by triggerRewardedAd.
     */
    private void setupRewardedAd(final AdmobRewardedConfig admobRewardedConfig) {
        if (admobRewardedConfig == null || admobRewardedConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(admobRewardedConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "setupRewardedAd");
            RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.loadAd(admobRewardedConfig.getAdUnit(), getAdmobBuilder(admobRewardedConfig).build());
            loadedAdsMap.put(admobRewardedConfig.getId(), rewardedVideoAd);
        }
    }

    /**
     * Loads a Facebook rewarded video whose listener only logs; triggerRewardedAd replaces that
     * listener before the ad is shown.
     */
    private void setupRewardedAd(FacebookRewardedConfig facebookRewardedConfig) {
        if (facebookRewardedConfig == null || facebookRewardedConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(facebookRewardedConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "setupFacebookRewardedAd " + facebookRewardedConfig.getAdUnit());
            com.facebook.ads.RewardedVideoAd rewardVideoAd = new com.facebook.ads.RewardedVideoAd(context,
                    facebookRewardedConfig.getAdUnit());

            // set the ad listener
            rewardVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "facebook reward error " + adError.getErrorCode() + ":" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "facebook reward loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onRewardedVideoCompleted() {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onRewardedVideoClosed() {
                }
            });
            rewardVideoAd.loadAd();
            loadedAdsMap.put(facebookRewardedConfig.getId(), rewardVideoAd);
        }
    }

    /**
     * Checks in order: app visible, free period since install over, gap since the last shown ad
     * over, playback local rather than cast. Example: installed 10 h ago with the default 24 h
     * free period fails the second check; installed two days ago with the last ad 4 min ago and a
     * 10 min rate fails the third.
     */
    private boolean canShowInterstitial(long noInterstitialTime, long interstitialAdRate) {
        Log.d(TAG, "canShowInterstitial " + noInterstitialTime + " " + interstitialAdRate);
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "app not visible");
        } else if (System.currentTimeMillis() - installTime < noInterstitialTime) {
            Log.d(TAG, "free time not over");
        } else if (System.currentTimeMillis() - lastInterstitialTime < interstitialAdRate) {
            Log.d(TAG, "ad pause not over");
        } else if (PlayerManager.getInstance().getPlaybackLocation() == PlayerManager.PlaybackLocation.LOCAL) {
            // True only when every earlier check passed and playback is on this device.
            return true;
        } else {
            Log.d(TAG, "player is casting. ads can't be displayed");
        }
        return false;
    }

    /**
     * Creates a new instance on every call. An existing instance is not cleaned here; clean is
     * what releases its subscriptions.
     */
    public static void initialize(Context context) {
        instance = new AdsManager(context);
    }

    ///////////display banner ads
    /***
     * Registers the view as a station banner slot and shows the current banner in it
     * @param banner
     */
    public final void loadBanner(ViewGroup banner) {
        Log.d(TAG, "loadBanner");
        // The slot is emptied first, even for ads-free users, so a stale banner does not stay
        // visible.
        banner.removeAllViews();
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        // The slot is recorded so a banner mapped later reaches it; if a banner config is already
        // known it is shown right away.
        WeakReference<ViewGroup> banRef = new WeakReference<ViewGroup>(banner);
        stationBannerViews.add(new WeakReference<ViewGroup>(banner));

        //in case we downloaded config before we call this method
        if (bannerAdConfig != null) {
            displayBanner(banRef, bannerAdConfig, null);
        }
    }

    /**
     * Registers the view under its ad unit and fills it when the current station has a banner view
     * ad for that unit; any other case leaves the view empty.
     */
    private void loadLayoutBanner(ViewGroup banner, String adUnit, AdsListener adsListener) {
        //keep track of the view and display
        layoutAdViews.put(adUnit, new WeakReference<ViewGroup>(banner));

        if (stationAdConfig == null || stationAdConfig.getViewAds().get(adUnit) == null) return;

        if (BannerAdConfig.class.isInstance(stationAdConfig.getViewAds().get(adUnit))) {
            displayBanner(layoutAdViews.get(adUnit), stationAdConfig.getViewAds().get(adUnit), adsListener);
        }
    }

    public void loadLayoutAd(ViewGroup banner, String adUnit, AdsListener adsListener) {
        Log.d(TAG, "loadLayoutAd " + adUnit);
        // Ads-free users get nothing, and the view is not even registered.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        //keep track of the view and display
        layoutAdViews.put(adUnit, new WeakReference<ViewGroup>(banner));

        // The view is registered before this check, so it is tracked even when no station config
        // or view ad exists yet.
        if (stationAdConfig == null || stationAdConfig.getViewAds().get(adUnit) == null) return;

        AdvertisingConfig advertisingConfig = stationAdConfig.getViewAds().get(adUnit);
        // A triggered view ad shows a companion image that plays the ad on tap and starts
        // preloading its SDK object; a banner view ad is displayed in place.
        if (advertisingConfig instanceof TriggeredAdConfig) {
            TriggeredAdConfig adConfig = (TriggeredAdConfig) advertisingConfig;
            loadCompanionAd(banner, adConfig);
            preloadTriggerAd(advertisingConfig);
        } else if (advertisingConfig instanceof BannerAdConfig) {
            loadLayoutBanner(banner, adUnit, adsListener);
        }
    }

    /**
     * Fills the slot with the config's companion image, center-cropped, and passes a 16:9 height
     * across the screen width to Util.setLayoutParamsHeightPixel for slot and image: 1080 px wide
     * gives 1080 * 9 / 16 = 607 px, the fraction dropped. A tap plays the ad with no delay, still
     * subject to canShowTriggeredAd.
     */
    private void loadCompanionAd(final ViewGroup companionAd, final TriggeredAdConfig adConfig) {
        companionAd.setPadding(0, 0, 0, 0);
        ImageView view = new ImageView(companionAd.getContext());
        GlideManager.getGlide(companionAd.getContext(), adConfig.getCompanionAd()).into(view);
        companionAd.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        companionAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playTriggeredAd(adConfig, 0);
            }
        });

        WindowManager windowManager = ((WindowManager) companionAd.getContext().getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int companionHeight = displayMetrics.widthPixels * 9 / 16;
        Util.setLayoutParamsHeightPixel(companionAd, companionHeight);
        Util.setLayoutParamsHeightPixel(view, companionHeight);
    }

    private void displayBanner(ViewGroup view, MopubBannerConfig adConfig, final AdsListener adsListener) {
        // If the slot's first child is already a MoPub view for this ad unit nothing is rebuilt,
        // so repeated calls do not restart the banner.
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof MoPubView
                && ((MoPubView) view.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())) {
            return;
        }

        // Otherwise the slot is made visible, emptied and given a new MoPub view; load and failure
        // reach the AdsListener only when one is passed.
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        MoPubView adView = new MoPubView(view.getContext());
        if (adsListener != null) {
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    adsListener.onAdLoaded();
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    Log.d(TAG, "failed to load banner ad mopub:" + moPubErrorCode);
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {

                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {

                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {

                }
            });
        }
        view.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adConfig.getAdUnit());
        adView.loadAd();
    }

    /**
     * Destroys every MoPub, Facebook or AdMob ad view among the children but leaves them attached;
     * removing them is up to the caller.
     */
    public void cleanBanner(ViewGroup view) {
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof MoPubView) {
                Log.d(TAG, "destroy mopub view");
                ((MoPubView) childView).destroy();
            } else if (childView instanceof com.facebook.ads.AdView) {
                Log.d(TAG, "destroy facebook view");
                ((com.facebook.ads.AdView) childView).destroy();
            } else if (childView instanceof com.google.android.gms.ads.AdView) {
                Log.d(TAG, "destroy admob view");
                ((com.google.android.gms.ads.AdView) childView).destroy();
            }
        }
    }

    /**
     * Facebook banner with the same reuse check on the placement id. Sizes: LARGE is the 250
     * rectangle, MEDIUM the 90 banner, SMALL or no size the 50 banner.
     */
    private void displayBanner(ViewGroup view, final FacebookBannerConfig adConfig, final AdsListener adsListener) {
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof com.facebook.ads.AdView
                && ((com.facebook.ads.AdView) view.getChildAt(0)).getPlacementId().equals(adConfig.getAdUnit())) {
            return;
        }

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        if (adConfig.getSize() != null) {
            switch (adConfig.getSize()) {
                case LARGE:
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                    break;
                case MEDIUM:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    break;
                case SMALL:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    break;
            }
        }
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(view.getContext(), adConfig.getAdUnit(), adSize);
        if (adsListener != null) {
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "failed to load " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code " + adError.getErrorCode() + " " + adError.getErrorMessage());
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adsListener.onAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        view.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.loadAd();
    }

    private void displayBanner(ViewGroup view, AdmobBannerConfig adConfig, final AdsListener adsListener) {
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof com.google.android.gms.ads.AdView
                && ((com.google.android.gms.ads.AdView) view.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())) {
            return;
        }

        // A missing or empty ad unit hides the slot with GONE instead of leaving it as it was.
        if (adConfig == null || adConfig.getAdUnit() == null || adConfig.getAdUnit().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + " - " + adConfig.getSize());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(view.getContext());
        view.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adConfig.getAdUnit());
        // Sizes: LARGE medium rectangle, MEDIUM large banner, SMALL or no size smart banner.
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
        if (adConfig.getSize() != null) {
            switch (adConfig.getSize()) {
                case LARGE:
                    adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                    break;
                case MEDIUM:
                    adSize = com.google.android.gms.ads.AdSize.LARGE_BANNER;
                    break;
                case SMALL:
                    adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
                    break;
            }
        }
        adView.setAdSize(adSize);
        if (adsListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    adsListener.onAdLoaded();
                }
            });
        }
        // The request carries the test devices and keywords; a load exception is logged. The view
        // is then tracked so app visibility pauses and resumes it.
        AdRequest adRequest = getAdmobBuilder(adConfig).build();
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
        banners.add(new WeakReference<AdView>(adView));
    }

    private void displayBanner(ViewGroup view, DFPBannerConfig adConfig, final AdsListener adsListener) {
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof AdView
                && ((AdView) view.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())) {
            return;
        }

        if (adConfig == null || adConfig.getAdUnit() == null || adConfig.getAdUnit().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adConfig.getAdUnit());

        view.addView(adView);
        if (adsListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    adsListener.onAdLoaded();
                }
            });
        }

        // Two sizes are allowed per config size, the second always the smart banner; no size
        // behaves like SMALL.
        if (adConfig.getSize() != null) {
            switch (adConfig.getSize()) {
                case LARGE:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case MEDIUM:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.LARGE_BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case SMALL:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
            }
        } else {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
        }

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * AerServ banner built on the stored activity with a refresh interval of 60. Minimum size:
     * LARGE 300x250, SMALL or no size 320x50; MEDIUM sets none. Load and failure reach the
     * AdsListener only when one is passed.
     */
    private void displayBanner(ViewGroup view, AerServBannerConfig advertisingConfig, AdsListener adsListener) {
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof com.google.android.gms.ads.AdView
                && ((com.google.android.gms.ads.AdView) view.getChildAt(0)).getAdUnitId().equals(advertisingConfig.getAdUnit())) {
            return;
        }

        if (advertisingConfig == null || advertisingConfig.getAdUnit() == null) {
            view.setVisibility(View.GONE);
            return;
        }
        Log.d(TAG, "displayBanner " + advertisingConfig.getClass().getSimpleName() + " : " + advertisingConfig.getAdUnit());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        AerServBanner aerServBanner = new AerServBanner(context);
        final AerServConfig aerServConfig = new AerServConfig(activityRef.get(), advertisingConfig.getAdUnit())
                .setRefreshInterval(60);
        final AerServBanner configuredBanner = aerServBanner.configure(aerServConfig);
        if (adsListener != null) {
            aerServConfig.setEventListener((event, events) -> {
                switch (event) {
                    case AD_LOADED:
                        Log.d(TAG, "Banner AerServ: " + advertisingConfig.getAdUnit() + "is loaded");
                        adsListener.onAdLoaded();
                        break;
                    case AD_FAILED:
                        String message;
                        if (events.size() > 1) {
                            Integer code = (Integer) events.get(1);
                            String reason = (String) events.get(0);
                            message = "Ad failed with code=" + code + ", reason=" + reason;
                        } else {
                            message = "Ad Failed with message: " + events.get(0).toString();
                        }
                        Log.e(TAG, "Banner AerServ:" + advertisingConfig.getAdUnit() + " failed with error:" + message);
                        adsListener.onAdFailedToLoad();
                        break;
                    case AD_COMPLETED:
                        Log.d(TAG, "Banner AerServ: " + advertisingConfig.getAdUnit() + "is completed");
                        break;
                    default:
                        Log.d(TAG, "Banner AerServ: " + advertisingConfig.getAdUnit() + " "
                                + event.toString() + " event fired with args: " + events.toString());
                        break;
                }
            });
        }

        if (advertisingConfig.getSize() != null) {
            switch (advertisingConfig.getSize()) {
                case LARGE:
                    configuredBanner.setMinimumWidth(300);
                    configuredBanner.setMinimumHeight(250);
                    break;
                case SMALL:
                    configuredBanner.setMinimumWidth(320);
                    configuredBanner.setMinimumHeight(50);
                    break;
            }
        } else {
            configuredBanner.setMinimumWidth(320);
            configuredBanner.setMinimumHeight(50);
        }

        view.addView(configuredBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        configuredBanner.show();
    }

    /**
     * Prebid banner served by a MoPub view. Minimum size: LARGE 300x250, MEDIUM 320x100, SMALL or
     * no size 320x50. The view starts loading right away, and the Prebid attach callback also
     * loads any MoPubView it receives.
     */
    private void displayBanner(ViewGroup view, PrebidBannerConfig adConfig, final AdsListener adsListener) {
        if (view.getChildCount() > 0
                && view.getChildAt(0) instanceof AdView
                && ((AdView) view.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit())) {
            return;
        }

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());
        view.setVisibility(View.VISIBLE);
        view.removeAllViews();

        MoPubView adView = new MoPubView(context);
        adView.setAdUnitId(adConfig.getAdUnit());
        if (adsListener != null) {
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    adsListener.onAdLoaded();
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.d(TAG, "failed to load banner ad mopub:" + errorCode);
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
        }
        if (adConfig.getSize() != null) {
            switch (adConfig.getSize()) {
                case LARGE:
                    adView.setMinimumWidth(300);
                    adView.setMinimumHeight(250);
                    break;
                case MEDIUM:
                    adView.setMinimumWidth(320);
                    adView.setMinimumHeight(100);
                    break;
                case SMALL:
                    adView.setMinimumWidth(320);
                    adView.setMinimumHeight(50);
                    break;
            }
        } else {
            adView.setMinimumWidth(320);
            adView.setMinimumHeight(50);
        }
        view.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Prebid.attachBidsWhenReady(new PublisherAdRequest.Builder().build(), adConfig.getAdUnit(), new Prebid.OnAttachCompleteListener() {
            public void onAttachComplete(Object adObject) {
                if (adObject != null && adObject instanceof  MoPubView) {
                    ((MoPubView)adObject).loadAd();
                }
            }
        }, 500, context);
        adView.loadAd();
    }


    /**
     * Hashes the string's default-charset bytes with MD5 and writes each of the 16 bytes as two
     * lowercase hex digits, 32 characters in all. Returns an empty string when MD5 is unavailable.
     */
    private final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // 0xFF & widens the signed byte to 0..255: byte -1 becomes 255, written ff; byte
                // 10 becomes a, padded below to 0a.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Releases the three subscriptions made in the constructor; the entry and application ones are
     * always set there, so only app visibility is null-checked.
     */
    private void cleanInternal() {
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        entrySubscriber.unsubscribe();
        applicationSubscriber.unsubscribe();
    }

    /**
     * The app-visibility, entry-event and application subscriptions are released before the
     * instance is dropped. initialize must run again before getInstance is used.
     */
    public static void clean() {
        // Cleans the current instance, if any, before dropping it.
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Clears the stored activity only when it is the one passed in, so a newer activity is kept.
     */
    public void cleanActivity(AppCompatActivity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public boolean showPrerollAds(Stream stream) {
        // Triggers are cleared before the early returns, so a missing stream, a missing station
        // config or an ads-free user leaves no trigger mapped at all, which also disables PAUSE
        // and STREAM_END ads until the next mapping.
        triggeredAds.clear();

        if (stream == null) {
            return false;
        }
        if (stationAdConfig == null) {
            return false;
        }

        if (PlayBillingManager.getInstance().isAdsFree()) {
            return false;
        }

        //station ads
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        //channel ads
        if (stream != null && stream.getChannel() != null) {
            // Rebuild order is station, channel, stream: each later mapping overwrites the same
            // trigger, so the most specific ad wins.
            mapAdsOnTriggers(stationAdConfig.getChannelAds().get(stream.getChannel().getId()));
        }
        //stream ads
        if (stream != null) {
            mapAdsOnTriggers(stationAdConfig.getStreamAds().get(stream.getId()));
        }

        Log.d(TAG, "showPrerollAds");
        // The return value tells the caller whether the ad flow now owns playback. It is true for
        // a rewarded preroll, or a VAST preroll that the gate lets play and that has a tag, which
        // start or resume the stream themselves. False means the caller starts playback.
        TriggeredAdConfig triggeredAdConfig = triggeredAds.get(TriggersEnum.PLAY);
        boolean vastPlays = triggeredAdConfig instanceof DFPVastConfig && canShowTriggeredAd(triggeredAdConfig)
                && !StringUtil.isStringEmpty(((DFPVastConfig) triggeredAdConfig).getAdUnit());
        // A Facebook rewarded preroll goes through triggerRewardedAd with 0 as bonus time: it is
        // shown when loaded, otherwise the stream starts directly.
        if (triggeredAdConfig instanceof FacebookRewardedConfig) {
            triggerRewardedAd(triggeredAdConfig, stream, 0);
            return true;
        } else if (vastPlays) {
            // The VAST ad is scheduled after interstitialOnPlayDelay seconds; meanwhile the player
            // is paused, a NONE entry for the stream is published and the player screen is
            // requested through the action bus.
            playTriggeredAd(triggeredAdConfig, interstitialOnPlayDelay);
            PlayerManager.getInstance().pause();
            EntryEvent entryEvent = new EntryEvent(stream, EntryEvent.State.NONE, 0);
            PlayerManager.getInstance().updateEntry(entryEvent);
            GeneralActionBus.getInstance().post("show_player");
            return true;
        } else {
            // Any other type, a VAST ad that will not play, or no PLAY ad at all, is shown over
            // playback that the caller starts.
            playTriggeredAd(triggeredAdConfig, interstitialOnPlayDelay);
            return false;
        }
    }

    /**
     * Shows the preloaded object for a config, or requests a VAST ad, after delay seconds: delay 5
     * posts the runnable 5 * 1000 = 5000 ms later. Visibility, free time, rate and local playback
     * are checked when the runnable runs, not when it is posted. Ads-free users only get the
     * closed notification.
     */
    private void playTriggeredAd(final TriggeredAdConfig triggeredAdConfig, long delay) {
        Log.d(TAG, "playTriggeredAd " + delay);
        if (PlayBillingManager.getInstance().isAdsFree()) {
            interstitialClosed();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "playTriggeredAd->handler");
                if (triggeredAdConfig != null && canShowTriggeredAd(triggeredAdConfig)) {
                    Log.d(TAG, "show interstitial");
                    if (DFPVastConfig.class.isInstance(triggeredAdConfig)) {
                        setupAndPlayEmbeddedAd(DFPVastConfig.class.cast(triggeredAdConfig));
                    } else if (loadedAdsMap.get(triggeredAdConfig.getId()) != null) {
                        // The stored object's class decides how it is shown; each kind shows only
                        // if its SDK reports it loaded or ready, and lastInterstitialTime is
                        // stamped only when it is shown. AerServ is shown without a readiness
                        // check.
                        Object loadedAdObject = loadedAdsMap.get(triggeredAdConfig.getId());
                        if (InterstitialAd.class.isInstance(loadedAdObject)) {
                            InterstitialAd interstitialAd = InterstitialAd.class.cast(loadedAdObject);
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            }
                        } else if (PublisherInterstitialAd.class.isInstance(loadedAdObject)) {
                            PublisherInterstitialAd interstitialAd = PublisherInterstitialAd.class.cast(loadedAdObject);
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            }
                        } else if (com.facebook.ads.InterstitialAd.class.isInstance(loadedAdObject)) {
                            com.facebook.ads.InterstitialAd interstitialAd = com.facebook.ads.InterstitialAd.class.cast(loadedAdObject);
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            }
                        } else if (MoPubInterstitial.class.isInstance(loadedAdObject)) {
                            MoPubInterstitial interstitialAd = MoPubInterstitial.class.cast(loadedAdObject);
                            if (interstitialAd.isReady()) {
                                Log.d(TAG, "showMoPub");
                                interstitialAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            } else {
                                Log.d(TAG, "mopub interstitial not loaded");
                            }
                        } else if (RewardedVideoAd.class.isInstance(loadedAdObject)) {
                            RewardedVideoAd videoAd = RewardedVideoAd.class.cast(loadedAdObject);
                            if (videoAd.isLoaded()) {
                                videoAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            }
                        } else if (com.facebook.ads.RewardedVideoAd.class.isInstance(loadedAdObject)) {
                            com.facebook.ads.RewardedVideoAd videoAd = com.facebook.ads.RewardedVideoAd.class.cast(loadedAdObject);
                            if (videoAd.isAdLoaded()) {
                                Log.d(TAG, "playTriggeredAd->facebookReward->show");
                                videoAd.show();
                                lastInterstitialTime = System.currentTimeMillis();
                            }
                        } else if (AerServInterstitial.class.isInstance(loadedAdObject)) {
                            AerServInterstitial aerServInterstitial = AerServInterstitial.class.cast(loadedAdObject);
                            aerServInterstitial.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        }
                    }
                } else if (DFPVastConfig.class.isInstance(triggeredAdConfig)
                        && PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.NONE) {
                    // A VAST preroll held back here, e.g. with the app hidden since the tap,
                    // leaves the stream it paused to play.
                    PlayerManager.getInstance().playCurrent();
                }
            }
        }, delay * 1000);
    }

    /**
     * A config's own free time and rate, in seconds, override the globals: rate 120 gives a
     * 120,000 ms gap for this ad only. A null config or a null value falls back to
     * noInterstitialTime or interstitialAdRate.
     */
    private boolean canShowTriggeredAd(TriggeredAdConfig triggeredAdConfig) {
        long currentFreeTime = triggeredAdConfig == null || triggeredAdConfig.getFreeTime() == null ? noInterstitialTime :
                triggeredAdConfig.getFreeTime().longValue() * 1000L;
        long currentRate = triggeredAdConfig == null || triggeredAdConfig.getRate() == null ? interstitialAdRate :
                triggeredAdConfig.getRate().longValue() * 1000L;
        return canShowInterstitial(currentFreeTime, currentRate);
    }

    private void setupEmbeddedAd(TriggersEnum triggersEnum, AdsWizzAdConfig adConfig) {

    }

    /**
     * Requests a VAST ad through IMA and plays it in adsContainer. A fresh loader is made on each
     * call, and the shared listeners are removed from the old loader first, so it no longer
     * reports to them.
     */
    private void setupAndPlayEmbeddedAd(final DFPVastConfig dfpVastConfig) {
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings);

        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        // The loader is replaced even when the tag is missing; a missing tag only notifies the
        // pending listener and requests nothing.
        if (dfpVastConfig == null || StringUtil.isStringEmpty(dfpVastConfig.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            return;
        }
        // Create an AdsRequest object to request ads.

        if (playingVastManager != null) {
            playingVastManager.destroy();
        }

        // A new display container is bound to adsContainer, which is made visible before the
        // request; the result arrives at AdsLoadedListener or adErrorListener.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adsContainer.setVisibility(View.VISIBLE);
        mAdDisplayContainer.setAdContainer(adsContainer);
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(dfpVastConfig.getAdUnit());
        request.setAdDisplayContainer(mAdDisplayContainer);

        mAdsLoader.requestAds(request);
    }

    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Notifies the pending listener at most once and clears it, so a second close does nothing.
     */
    private void interstitialClosed() {
        if (adsListener != null) {
            adsListener.onTriggerAdClosed();
            adsListener = null;
        }
    }

    /**
     * A LARGE station banner takes priority for the player slot; only without one is the view ad
     * named by adId loaded. Nothing happens without a station config.
     */
    public void renderAdsInPlayer(ViewGroup viewGroup, String adId, AdsListener adsListener) {
        if (stationAdConfig == null) {
            return;
        }
        AdvertisingConfig advertisingConfig = null;
        //look for a large station banner
        for (AdvertisingConfig stationAd : stationAdConfig.getStationAds()) {
            if (BannerAdConfig.class.isInstance(stationAd)) {
                BannerAdConfig bannerConfig = (BannerAdConfig) stationAd;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerConfig.getSize()) {
                    advertisingConfig = bannerConfig;
                    break;
                }
            }
        }


        if (advertisingConfig != null) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + advertisingConfig.getAdUnit());
            // This ads-free check covers the banner branch; loadLayoutAd makes its own.
            if (PlayBillingManager.getInstance().isAdsFree()) {
                return;
            }
            //keep track of the view and display
            layoutAdViews.put(advertisingConfig.getAdUnit(), new WeakReference<ViewGroup>(viewGroup));
            // The view is registered under the banner's ad unit and filled through the dispatcher
            // with the caller's listener.
            displayBanner(layoutAdViews.get(advertisingConfig.getAdUnit()), advertisingConfig, adsListener);
        } else if (!TextUtils.isEmpty(adId) && stationAdConfig.getViewAds().containsKey(adId)) {
            loadLayoutAd(viewGroup, adId, adsListener);
        }
    }

    /**
     * Shows the first rewarded ad, AdMob or Facebook, among the station ads, passing the stream
     * and bonus time; without one the stream plays directly. stationAdConfig must already be set.
     */
    public void triggerRestrictedAd(Stream stream, int bonusTime) {
        for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if (AdmobRewardedConfig.class.isInstance(advertisingConfig)) {
                triggerRewardedAd(advertisingConfig, stream, bonusTime);
                return;
            } else if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
                triggerRewardedAd(advertisingConfig, stream, bonusTime);
                return;
            }
        }

        if (stream != null) {
            PlayerManager.getInstance().play(stream);
        }
    }

    //region Ad reward rules
    public void triggerRewardedAd(AdvertisingConfig advertisingConfig, final Stream startStream, final int rewardTime) {
        // AdMob: the listener is replaced on each call, so reward state starts fresh. Reward adds
        // the bonus and starts the stream; closing reloads the ad. If it isn't loaded the stream
        // starts without an ad. The object must have been preloaded under the config id.
        if (stationAdConfig == null) {
            return;
        }
        Log.d(TAG, "triggerRewardedAd " + rewardTime + " " + (startStream != null ? startStream.getId() : ""));
        if (AdmobRewardedConfig.class.isInstance(advertisingConfig)) {
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) loadedAdsMap.get(advertisingConfig.getId());
            // Captured before pausing for the ad, so closing without a reward resumes only
            // playback that was running.
            final boolean wasPlaying = PlayerManager.getInstance().isPlaying();
            rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                private boolean rewarded;

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Marks the reward so the close handler does not resume the old entry on top
                    // of the stream just started.
                    rewarded = true;
                    //add time
                    RestrictionsManager.getInstance().addBonusTime(rewardTime);
                    if (startStream != null) {
                        PlayerManager.getInstance().play(startStream);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Closed before the reward, the playback paused for the ad goes on. The shown
                    // ad is used up, so the next one loads.
                    if (!rewarded && wasPlaying) {
                        PlayerManager.getInstance().playCurrent();
                    }
                    // The reload uses the same ad unit and a fresh AdMob request.
                    rewardedVideoAd.loadAd(advertisingConfig.getAdUnit(), getAdmobBuilder(advertisingConfig).build());
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }
            });
            // Not loaded: the stream starts straight away instead of waiting for an ad; a null
            // stream leaves playback as it is.
            if (!rewardedVideoAd.isLoaded()) {
                if (startStream != null) {
                    PlayerManager.getInstance().play(startStream);
                }
            } else {
                // Playback pauses before showing and stays paused until reward or close.
                PlayerManager.getInstance().pause();
                rewardedVideoAd.show();
            }
        } else if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
            // Facebook: the listener is set only when the ad is loaded. Completion counts as the
            // reward: bonus time is added, the stream starts and the next ad loads. Closing only
            // logs, so a closed but unfinished ad neither resumes playback nor reloads.
            final com.facebook.ads.RewardedVideoAd videoAd = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(advertisingConfig.getId());
            if (videoAd != null && videoAd.isAdLoaded()) {
                videoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d(TAG, "onError " + adError.getErrorCode() + " " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        Log.d(TAG, "onRewardedVideoCompleted");
                        //add time
                        RestrictionsManager.getInstance().addBonusTime(rewardTime);
                        if (startStream != null) {
                            PlayerManager.getInstance().play(startStream);
                        } else {
                            Log.d(TAG, "nothing to start");
                        }
                        videoAd.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d(TAG, "onLoggingImpression");
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        Log.d(TAG, "onRewardedVideoClosed");
                    }
                });
            }
            // Not loaded or never preloaded: the stream starts without an ad.
            if (videoAd == null || !videoAd.isAdLoaded()) {
                if (startStream != null) {
                    PlayerManager.getInstance().play(startStream);
                }
            } else {
                PlayerManager.getInstance().pause();
                videoAd.show();
            }
        }
    }

    /**
     * True when any AdMob or Facebook rewarded station ad is loaded; it reads stationAdConfig
     * without a check, so a station must be applied first.
     */
    public boolean rewardedAdReady() {
        for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if (AdmobRewardedConfig.class.isInstance(advertisingConfig)) {
                RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) loadedAdsMap.get(advertisingConfig.getId());
                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    return true;
                }
            }
            if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
                final com.facebook.ads.RewardedVideoAd videoAd = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(advertisingConfig.getId());
                if (videoAd != null && videoAd.isAdLoaded()) {
                    return true;
                }
            }
        }
        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    /**
     * True when a Facebook rewarded object exists for one of the station ads, loaded or not.
     */
    public boolean isRewardedAdFacebook() {
        for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if (FacebookRewardedConfig.class.isInstance(advertisingConfig)) {
                final com.facebook.ads.RewardedVideoAd videoAd = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(advertisingConfig.getId());
                if (videoAd != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public BannerAdConfig getBannerAdConfig() {
        return bannerAdConfig;
    }

    /**
     * Callback base with empty defaults, so callers override only the events they need.
     */
    public abstract static class AdsListener {
        public void onAdFailedToLoad() {

        }

        public void onAdLoaded() {

        }

        public void onTriggerAdClosed() {

        }

    }

    /**
     * Receives the IMA manager for a requested VAST ad, attaches error and event listeners, then
     * calls init() after them so no event is emitted before they are in place.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

            // Replaces the field, so visibility changes and the next entry event act on this ad.
            playingVastManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.

            playingVastManager.addAdErrorListener(new AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                    // A playback error of the loaded ad also resumes the current entry.
                    PlayerManager.getInstance().playCurrent();
                }
            });
            playingVastManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    Log.d(TAG, "Event: " + adEvent.getType());

                    switch (adEvent.getType()) {
                        case LOADED:
                            // AdEventType.LOADED will be fired when ads are ready to be played.
                            // AdsManager.start() begins ad playback.
                            if (adEvent.getAd().getContentType().contains("audio")) {
                                // A content type containing audio posts SHOW_INLINE_AUDIO,
                                // anything else SHOW_INLINE_VIDEO; then the ad starts.
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                            } else {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                            }
                            playingVastManager.start();
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                            // ad is played.
                        case STARTED:
                            // CONTENT_PAUSE_REQUESTED falls through to this check; the companion
                            // event is sent only when a companion slot is set and filled.
                            if (companionAdSlot != null && companionAdSlot.isFilled()) {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_COMPANION_AD));
                            }
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                            // and you should start playing your content.
                            updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                            // Content may resume: the inline ad is hidden and the pending listener
                            // is told the ad closed.
                            interstitialClosed();
                            break;
                        case COMPLETED:
                            // On completion the manager is destroyed and cleared, and the current
                            // entry plays again.
                            if (playingVastManager != null) {
                                playingVastManager.destroy();
                                playingVastManager = null;
                            }
                            PlayerManager.getInstance().playCurrent();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Initialize the ads manager.
            playingVastManager.init();
        }
    }
}
