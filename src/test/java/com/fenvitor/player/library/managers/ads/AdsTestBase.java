package com.fenvitor.player.library.managers.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

/**
 * Starts the app (SingleScreenActivity against the player API stand-in) and applies stations' ad
 * configs; the full-screen ads of the SDK stand-ins show as dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    protected static final long HOUR = 3600 * 1000;
    protected static final String MEDIA = "http://localhost:48080/media/ondemand.wav";

    protected ActivityController<SingleScreenActivity> controller;
    protected SingleScreenActivity activity;
    protected AdsManager ads;
    protected final List<AdsEvent.Type> adsEvents = new ArrayList<>();

    /**
     * Starts the app installed that long ago, on the station opened last: station1's screen, or
     * "noads", which has no layout, for a start that leaves the ads to the test.
     */
    protected void start(long installedAgo, String stationId) {
        PlayerApiServer.start(48080);
        Context app = RuntimeEnvironment.getApplication();
        // the host's device id, which a device always has
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2b3a5d6e7f80");
        app.getSharedPreferences("AdsManager", Context.MODE_PRIVATE).edit()
                .putLong("install_time", System.currentTimeMillis() - installedAgo).commit();
        app.getSharedPreferences("ApplicationManager", Context.MODE_PRIVATE).edit()
                .putString("last_station_id", stationId).commit();
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        ads = AdsManager.getInstance();
        ads.subscribeToEntryEvents(event -> adsEvents.add(event.getType()));
    }

    /** Downloads and applies a station's ad config as the start does; the ads load afterwards. */
    protected StationAdConfig applyConfig(String stationId) {
        AtomicReference<StationAdConfig> config = new AtomicReference<>();
        ads.getStationConfig(stationId).subscribe(config::set, Throwable::printStackTrace);
        await(() -> config.get() != null);
        ads.setupStationConfigs(activity, new Gson().fromJson("{\"id\":\"" + stationId + "\"}", Station.class));
        return config.get();
    }

    /** A stream of a channel as the player API serves it, playing MEDIA for durationMs. */
    protected static Stream stream(String id, boolean premium, long durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return new Gson().fromJson("{\"id\":\"test_channel\",\"premiumContent\":" + premium + ",\"streams\":[{\"id\":\""
                + id + "\",\"type\":\"MP3\",\"live\":false,\"url\":\"" + MEDIA + "\"}]}", Channel.class).getStreams().get(0);
    }

    protected ViewGroup slot() {
        FrameLayout slot = new FrameLayout(activity);
        activity.addContentView(slot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return slot;
    }

    /** True when the view holds, at any depth, the visible placeholder ad of an SDK stand-in. */
    protected static boolean showsAd(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView) return "Ad".contentEquals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAd(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The full-screen ads shown so far (the stand-ins show them as dialogs). */
    protected static int fullScreenAds() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Closes the full-screen ad on the screen, as the user does. */
    protected static void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        idle(Duration.ofMillis(100));
    }

    protected static boolean playing(String streamId) {
        return PlayerManager.getInstance().isStreamPlaying(streamId);
    }

    /** Sets the purchase as bought; only tests can. */
    protected static void setPaid(boolean paid) {
        try {
            Field field = PlayBillingManager.class.getDeclaredField("paid");
            field.setAccessible(true);
            field.setBoolean(PlayBillingManager.getInstance(), paid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void unpaid() {
        setPaid(false);
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper in 100 ms steps until the condition holds; fails after a minute. */
    protected static void await(BooleanSupplier condition) {
        LooperTestSupport.await(condition, () -> idle(Duration.ofMillis(100)), 5);
    }
}
