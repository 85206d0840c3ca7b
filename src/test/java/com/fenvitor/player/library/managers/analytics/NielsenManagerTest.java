/*
 * Tests which calls NielsenManager makes on the Nielsen AppSdk, read from AppSdk.RECORDED as
 * strings and counted by prefix. RECORDED is cleared before each test. A live stream gets play,
 * loadMetadata and playhead updates until it is paused, which records stop; an on-demand stream
 * gets neither play nor stop.
 */
package com.fenvitor.player.library.managers.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.nielsen.app.sdk.AppSdk;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import playerapi.PlayerApiServer;

/** What NielsenManager hands the Nielsen SDK, as the SDK stand-in records it. */
public class NielsenManagerTest extends ManagersTestBase {

    @Before
    public void startServer() {
        PlayerApiServer.start(48080);
        AppSdk.RECORDED.clear();
    }

    /**
     * Recorded calls start with the method name, so matching on the prefix counts every call of
     * that method whatever its arguments.
     */
    private static long count(String call) {
        return AppSdk.RECORDED.stream().filter(recorded -> recorded.startsWith(call)).count();
    }

    @Test
    public void measuresALiveStreamFromStartUntilPause() {
        PlayerManager.getInstance().play(playable("ch1_live"));
        await(() -> AppSdk.RECORDED.contains("play {\"channelName\":\"Station One\"}"));
        assertTrue(AppSdk.RECORDED.stream().anyMatch(call -> call.startsWith("loadMetadata") && call.contains("\"assetid\":\"station1-live\"")));
        // 2.1 s of playback yields exactly one playhead position report.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        await(() -> count("setPlayheadPosition") == 1);

        PlayerManager.getInstance().pause();
        await(() -> AppSdk.RECORDED.contains("stop"));
        // After the stop, five more seconds on the progress thread bring no further playhead
        // report, so the count stays at 1.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        LooperTestSupport.idle("progressThread");
        assertEquals(1, count("setPlayheadPosition"));
    }

    @Test
    public void onDemandStreamsAreNotMeasured() {
        PlayerManager.getInstance().play(playable("ch1_ep3"));
        // The test waits for STARTED so that it pauses an entry that actually began playing.
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
        PlayerManager.getInstance().pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        LooperTestSupport.idle("progressThread");
        List<String> recorded = AppSdk.RECORDED;
        // The message lists every recorded call, so a failure shows what was sent.
        assertFalse(recorded.toString(), recorded.stream().anyMatch(call -> call.startsWith("play") || call.equals("stop")));
    }
}
