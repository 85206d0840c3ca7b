/*
 * Starts SingleScreenActivity against the local player API server and checks three outcomes of the
 * served layout. A good station shows its root component and a refused layout is stored as a
 * statistic event. A crash saved by the crash SDK in an earlier session is reported once. Each
 * test chooses its station through the last_station_id preference before building the activity.
 * tearDown then pauses, stops and destroys that controller, so every test has to call start.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        // The API server must be running before start() builds the activity that loads its layout.
        PlayerApiServer.start(48080);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2b3a5d6e7f80");
    }

    @After
    public void tearDown() {
        // controller is assigned only in start(), so a test that never calls start would fail here
        // on null.
        controller.pause().stop().destroy();
    }

    private ViewGroup start(String stationId) {
        // commit writes synchronously, so the activity built on the next line sees the chosen
        // station.
        app.getSharedPreferences(ApplicationManager.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString("last_station_id", stationId).commit();
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        return controller.get().findViewById(android.R.id.content);
    }

    private static void await(BooleanSupplier condition) {
        // Polls the condition and idles the loopers between checks, with 10 as the limit given to
        // LooperTestSupport.
        LooperTestSupport.await(condition, LooperTestSupport::idle, 10);
    }

    private static long stored(Predicate<StatisticEvent> filter) {
        // Loads every StatisticEvent in the default Realm and counts the ones that match, so the
        // result is a total and not a check for existence.
        return RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll().stream().filter(filter).count();
    }

    @Test
    public void startShowsTheRootComponentOfTheServedLayout() {
        ViewGroup content = start("station1");
        // The root component arrives after the layout is fetched, so the test waits until the
        // content has a child.
        await(() -> content.getChildCount() > 0);
        assertTrue(content.getChildAt(0) instanceof DrawerLayout);
        assertTrue(content.findViewById(R.id.programs_preview_content) != null);
        assertTrue(content.findViewById(R.id.chat_preview_content) != null);
        // every channel of the shown station maps to it
        assertEquals("station1", StationManager.getInstance().getStationForChannel("b218f25a08db8e69b56070fe1f109bd7").getId());
    }

    @Test
    public void refusedLayoutIsTrackedForItsStationAndLeavesTheAppRunningWithNoRootComponent() {
        ViewGroup content = start("badroot");
        // Exactly one LAYOUT event tagged with badroot shows that the refusal is tracked once, for
        // its own station.
        await(() -> stored(event -> "LAYOUT".equals(event.getName()) && "badroot".equals(event.getStationId())) == 1);
        // A further idle lets any late work run before the test checks that no root view was
        // added.
        LooperTestSupport.idle();
        assertEquals(0, content.getChildCount());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void crashThatHockeySdkSavedInTheLastSessionIsTrackedOnceByTheNextStart() {
        // the last session: the handler it registered saves the crash, then hands it to the default (here a no-op)
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op default handler is set first, so CrashManager's handler saves the crash and then
        // hands it to a handler that does nothing.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        CrashManager.initialize(app);
        // Calling the registered handler directly writes the crash as an earlier session would.
        // The old default is then restored so later tests are unaffected.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(previous);
        start("station1");
        // The next start reports the saved crash as an ERROR event whose message is the
        // exception's toString.
        await(() -> stored(event -> "ERROR".equals(event.getName()) && "java.lang.IllegalStateException: boom".equals(event.getMessage())) == 1);
        // the crash file is gone, so a later start does not track it again
        assertEquals(0, net.hockeyapp.android.CrashManager.hasStackTraces(new WeakReference<>(app)));
    }
}
