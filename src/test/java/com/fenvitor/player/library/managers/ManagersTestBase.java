package com.fenvitor.player.library.managers;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.analytics.StatisticEvent;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.RealmResults;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the managers in the order the start activity does, against the player API stand-in on
 * port 48080 (R.string.an_player_api), with an empty statistics store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ManagersTestBase {

    protected static final String STATION = "station1";
    protected static final String CHANNEL1 = "b218f25a08db8e69b56070fe1f109bd7";

    protected Application app;

    @Before
    public void startManagers() {
        app = RuntimeEnvironment.getApplication();
        AppStateManager.initialize(app);
        StringsManager.initialize(app);
        RealmManager.initialize(app);
        ProfileManager.initialize(app);
        ReferrerManager.initialize(app);
        ApplicationManager.initialize(app);
        PlayerManager.initialize();
        StationManager.initialize(app);
        // an earlier start sent the install (AnalyticsManagerTest clears this for its install test)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analytics_sent_install", true).commit();
        AnalyticsManager.initialize(app);
        NielsenManager.initialize(app);
        RealmResults<StatisticEvent> stored = RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll();
        while (stored.size() > 0) stored.deleteFirstFromRealm();
    }

    /** Fetches the station, then its channels, so that each channel maps to the station. */
    protected Stream stream(String streamId) {
        StationManager.getInstance().getStationObservable(STATION).toBlocking().first();
        ChannelsManager.getInstance().getObservable(STATION);
        await(() -> ChannelsManager.getInstance().getStream(streamId) != null
                && StationManager.getInstance().getStationForChannel(CHANNEL1) != null);
        return ChannelsManager.getInstance().getStream(streamId);
    }

    protected static List<StatisticEvent> storedEvents() {
        return new ArrayList<>(RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll());
    }

    /** @return the served stream, playable by the player's MediaPlayer */
    protected Stream playable(String streamId) {
        Stream stream = stream(streamId);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        return stream;
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    protected static void await(BooleanSupplier condition) {
        LooperTestSupport.await(condition, LooperTestSupport::idle, 10);
    }
}
