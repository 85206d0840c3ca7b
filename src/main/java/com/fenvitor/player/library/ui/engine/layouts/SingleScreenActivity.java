/*
 * Launcher activity that, on a fresh start, initializes the app's managers and then loads the last
 * shown station. It waits for that station's layout, its first non-empty channel list and, unless
 * the user is ads-free, its ad config. Once all have arrived, it builds the root UI component from
 * the layout on the main thread and shows it. The root then gets the first chance at back presses
 * and is cleaned when the activity is destroyed.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.CrashManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Station;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The launcher activity: shows the screen of the configured station, built from the layout that
 * the player API serves for it.
 */
public class SingleScreenActivity extends AppCompatActivity {

    private static final String TAG = SingleScreenActivity.class.getSimpleName();

    /**
     * Holds the loading subscription so onDestroy can cancel it; otherwise a late result could
     * call showStation on a destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until showStation runs, which is why onBackPressed and onDestroy check it.
     */
    private UIComponent root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from saved state skips initialization, so the managers are set up only on a
        // fresh creation of this activity.
        if (savedInstanceState == null) {
            initializeManagers();
        }
        // showStation writes the shown station's id back here, so the next launch opens the same
        // station.
        final String stationId = ApplicationManager.getLastStationId();
        // Below, each station emission triggers one zip. The channel list only gates the zip and
        // is dropped from the result array. A failed ad config request becomes false, so it cannot
        // block the screen, while any other error is only logged and no screen is built.
        final StationManager stationManager = StationManager.getInstance();
        // the screen's player (master_detail_with_overlay) needs the station's channels too; they
        // are asked for once the station is there, so that each channel maps to it
        subscriptions.add(stationManager.getStationObservable(stationId).flatMap(station -> Observable.zip(
                stationManager.getLayout(stationId),
                ChannelsManager.getInstance().getObservable(stationId).filter(channels -> !channels.isEmpty()).first(),
                // the ad config is applied before the root is built, so that its ad slots fill
                PlayBillingManager.getInstance().isAdsFree() ? Observable.just(false)
                        : AdsManager.getInstance().getStationConfig(stationId).map(config -> true)
                        .onErrorReturn(throwable -> false),
                (layout, channels, adsConfig) -> new Object[]{station, layout, adsConfig}))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showStation((Station) result[0], (UIObject) result[1], (Boolean) result[2]),
                        throwable -> Log.e(TAG, "station " + stationId + " not shown", throwable)));
    }

    /**
     * Builds the managers in the order their constructors need.
     */
    private void initializeManagers() {
        // Must all run before the chain in onCreate, which uses StationManager and AdsManager
        // instances and the last station id.
        AppStateManager.initialize(getApplication());
        StringsManager.initialize(this);
        RealmManager.initialize(this);
        ProfileManager.initialize(this);
        ReferrerManager.initialize(this);
        ApplicationManager.initialize(this);
        RecordingsManager.initialize(this);
        ShareManager.initialize(this);
        TopicsManager.initialize(this);
        ChatManager.initialize(this);
        FacebookManagerChat.initialize(this);
        PlayerManager.initialize();
        StationManager.initialize(this);
        CrashManager.initialize(getApplication());
        AnalyticsManager.initialize(this);
        NielsenManager.initialize(this);
        AdsManager.initialize(this);
    }

    private void showStation(Station station, UIObject layout, boolean adsConfig) {
        ApplicationManager.setLastStationId(station.getId());
        // True only when the user is not ads-free and the config request succeeded.
        if (adsConfig) {
            AdsManager.getInstance().setupStationConfigs(this, station);
        }
        // Private params are read before params, so this station id overrides any in the layout's
        // params and is what child nodes pick up through applyTarget unless they name their own.
        layout.getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, station.getId()));
        // The root has no parent, so it gets null.
        root = UIComponentFactory.getUIComponent(layout.getAttributeStringValue("typename", null),
                layout.getParams(), layout.getPrivateParams(), this, null, getSupportFragmentManager());
        setContentView(root.getView());
        AnalyticsManager.getInstance().trackStationView(station);
    }

    @Override
    public void onBackPressed() {
        // When the root returns true it has consumed the press; otherwise the activity's default
        // back handling runs.
        if (root == null || !root.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before cleaning the root stops a pending result from building a new root
        // after this point.
        subscriptions.unsubscribe();
        if (root != null) {
            root.clean();
        }
        super.onDestroy();
    }
}
