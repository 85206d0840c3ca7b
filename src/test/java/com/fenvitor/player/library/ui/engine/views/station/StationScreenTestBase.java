/*
 * Base of the station screen tests. Before each test it starts PlayerApiServer on port 48080,
 * fixes the device id and the media info Robolectric's media player reports, and launches
 * SingleScreenActivity. It then waits until the player panel, the play button and station1's
 * channels exist, and after each test it pauses, stops and destroys the activity. Time moves only
 * through frame(), which draws the window and advances the main looper 16 ms, and run and await
 * are built on it so that subclasses can let animations and delays elapse step by step. Player
 * state changes are collected in states for tests to wait on.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import playerapi.PlayerApiServer;

/**
 * Starts the app as the start command does (SingleScreenActivity against the player API stand-in)
 * and waits for station1's screen: master_detail_with_overlay with the player at the bottom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class StationScreenTestBase {
    protected ActivityController<SingleScreenActivity> controller;
    protected SingleScreenActivity activity;
    /**
     * Re-read by subclasses that replace the content view.
     */
    protected SlidingUpPanelLayout panel;
    /**
     * Each EntryEvent state PlayerManager reports, in arrival order, from the subscription made in
     * startApp.
     */
    protected final List<EntryEvent.State> states = new ArrayList<>();

    @Before
    public void startApp() {
        PlayerApiServer.start(48080);
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2b3a5d6e7f80");
        // the device plays every served medium for three hours
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 3600 * 1000, 100));
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached before the waits.
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.sliding_layout) != null && activity.findViewById(R.id.play_button) != null);
        panel = activity.findViewById(R.id.sliding_layout);
        PlayerManager.getInstance().subscribeToEntryEvents(event -> states.add(event.getState()));
        // Tests look up streams through ChannelsManager (see stream), so station1's channels must
        // be loaded first.
        await(() -> ChannelsManager.getInstance().getChannels("station1") != null);
        // run(100) is 7 frames, 112 ms, letting anything posted after the channels arrive settle.
        run(100);
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /**
     * The caller's type decides the unchecked cast, and an id not in the activity's views gives
     * null.
     */
    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected static Stream stream(String id) {
        return ChannelsManager.getInstance().getStream(id);
    }

    /** One frame: draws the window (which settles drags and slides) and runs the main looper 16 ms on. */
    protected void frame() {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out is
        // drawn into a 1×1 bitmap.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        // Posted messages and animation steps due within the next 16 ms run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs frames until the condition holds; fails after a minute. */
    protected void await(BooleanSupplier condition) {
        LooperTestSupport.await(condition, this::frame, 5);
    }

    /** Runs frames for the time. */
    protected void run(long millis) {
        // Rounds up to whole frames: run(100) draws 7 frames, 112 ms; run(1000) draws 63, 1008 ms.
        for (long t = 0; t < millis; t += 16) frame();
    }

    protected void awaitPanel(SlidingUpPanelLayout.PanelState state) {
        await(() -> panel.getPanelState() == state);
    }

    protected int detailCount() {
        return ((ViewGroup) view(R.id.detailContent)).getChildCount();
    }
}
