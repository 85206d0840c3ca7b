package com.fenvitor.player.library.ui.engine.views;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;

import org.junit.Before;
import org.robolectric.Robolectric;

import playerapi.PlayerApiServer;

/** Views of station1 of the player API stand-in, whose channels are served and mapped, in an activity. */
public abstract class StationPageTestBase extends ManagersTestBase {
    protected AppCompatActivity activity;

    @Before
    public void startActivity() {
        // the served dates are relative to the real time, which "today" and "yesterday" compare with
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PlayerApiServer.start(48080);
        RecordingsManager.initialize(app);
        TopicsManager.initialize(app);
        ShareManager.initialize(app);
        stream("ch1_live");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    protected static void idle() {
        LooperTestSupport.idle();
    }
}
