package com.fenvitor.player.library.ui.engine.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.CrashManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.analytics.StatisticEvent;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;

import java.lang.ref.WeakReference;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import playerapi.PlayerApiServer;

@RunWith(RobolectricTestRunner.class)
public class SingleScreenActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SingleScreenActivity> controller;

    @Before
    public void setUp() {
        PlayerApiServer.start(48080);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2b3a5d6e7f80");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ViewGroup start(String stationId) throws InterruptedException {
        app.getSharedPreferences(ApplicationManager.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString("last_station_id", stationId).commit();
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        SingleScreenActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (long end = System.currentTimeMillis() + 5000; content.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(activity.isFinishing());
        return content;
    }

    @Test
    public void startShowsTheRootComponentOfTheServedLayout() throws Exception {
        ViewGroup content = start("station1");
        assertTrue(content.getChildAt(0) instanceof DrawerLayout);
        assertTrue(content.findViewById(R.id.programs_preview_content) != null);
        assertTrue(content.findViewById(R.id.chat_preview_content) != null);
        // every channel of the shown station maps to it
        assertEquals("station1", StationManager.getInstance().getStationForChannel("b218f25a08db8e69b56070fe1f109bd7").getId());
    }

    @Test
    public void refusedLayoutLeavesTheAppRunningWithNoRootComponent() throws Exception {
        assertEquals(0, start("badroot").getChildCount());
    }

    @Test
    public void crashThatHockeySdkSavedInTheLastSessionIsTrackedOnceByTheNextStart() throws Exception {
        // the last session: the handler it registered saves the crash, then hands it to the default (here a no-op)
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        CrashManager.initialize(app);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(previous);
        start("station1");
        LooperTestSupport.await(() -> crashesTracked() == 1, 10000, LooperTestSupport::idle, 10);
        // the crash file is gone, so a later start does not track it again
        assertEquals(0, net.hockeyapp.android.CrashManager.hasStackTraces(new WeakReference<>(app)));
    }

    private static long crashesTracked() {
        return RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll().stream()
                .filter(event -> "ERROR".equals(event.getName()) && "java.lang.IllegalStateException: boom".equals(event.getMessage())).count();
    }
}
