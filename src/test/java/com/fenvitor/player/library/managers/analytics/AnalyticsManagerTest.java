/*
 * Tests that AnalyticsManager keeps tracked events in its store and uploads them in batches to the
 * "statistics" endpoint of a local PlayerApiServer on port 48080. Each test tracks events, moves
 * the Robolectric system clock forward to reach an upload time, and then reads both the store
 * (storedEvents) and the bodies the server received. The install test instead checks that one
 * INSTALL event, built from the store referrer, is stored once half a minute has passed. The last
 * test checks the "rfi" ping that a station view sends.
 */
package com.fenvitor.player.library.managers.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.LooperTestSupport;
import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

public class AnalyticsManagerTest extends ManagersTestBase {

    private PlayerApiServer server;
    /**
     * Count of statistics posts already on the server when the test starts, so that uploads()
     * returns only the posts made by this test.
     */
    private int uploadsBefore;

    @Before
    public void startServer() {
        server = PlayerApiServer.start(48080);
        uploadsBefore = server.posted("statistics").size();
    }

    /** The events of the uploads the server received since the test began, one array per upload. */
    private List<JsonArray> uploads() {
        List<JsonArray> uploads = new ArrayList<>();
        List<String> bodies = server.posted("statistics");
        // Posts made before this test are skipped by starting at uploadsBefore.
        for (String body : bodies.subList(uploadsBefore, bodies.size())) {
            // Each upload body is a JSON object whose "events" array holds the batch.
            uploads.add(new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("events"));
        }
        return uploads;
    }

    private static JsonObject find(JsonArray events, String name) {
        for (JsonElement event : events) {
            if (name.equals(event.getAsJsonObject().get("name").getAsString())) return event.getAsJsonObject();
        }
        // The failure message lists the whole batch, so a missing name shows what was uploaded
        // instead.
        throw new AssertionError(name + " not in " + events);
    }

    @Test
    public void playbackAndViewsAreKeptThenUploadedInABatch() {
        Stream live = stream("ch1_live");
        Station station = StationManager.getInstance().getStation(STATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        AnalyticsManager.getInstance().trackStationView(station);
        PlayerManager.getInstance().play(live);
        // Two events are expected here: the STATION view and the PLAY.
        await(() -> PlayerManager.getInstance().isPlaying() && storedEvents().size() == 2);
        // Three seconds pass between play and pause, which is why the PAUSE event carries duration
        // 3 below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        PlayerManager.getInstance().pause();
        await(() -> storedEvents().size() == 3);
        // Events tracked before the first upload time stay in the store and are not sent.
        assertEquals(0, uploads().size());

        // the first upload is due 10 s after the start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        // The store empties only once the batch has been uploaded.
        await(() -> storedEvents().isEmpty());
        assertEquals(1, uploads().size());
        JsonArray events = uploads().get(0);
        // The view, play and pause all go out together in a single upload.
        assertEquals(3, events.size());
        assertEquals(STATION, find(events, "STATION").get("stationId").getAsString());
        JsonObject play = find(events, "PLAY"), pause = find(events, "PAUSE");
        assertEquals("PLAYER", play.get("type").getAsString());
        assertEquals("ch1_live", pause.get("streamId").getAsString());
        assertEquals(3, pause.get("duration").getAsLong());
    }

    @Test
    public void uploadsTakeAtMostAHundredEventsAtATime() {
        // 120 taps are tracked, which is more than one upload can take.
        for (int i = 0; i < 120; i++) AnalyticsManager.getInstance().trackViewTap(null, "element" + i);
        await(() -> storedEvents().size() == 120);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // The first upload takes 100 of the 120 events, leaving 20 in the store.
        await(() -> uploads().size() == 1 && storedEvents().size() == 20);
        assertEquals(100, uploads().get(0).size());
        // Events go out oldest first, so the batch starts with element0.
        assertEquals("element0", uploads().get(0).get(0).getAsJsonObject().get("itemId").getAsString());

        // The remaining 20 go out only after another 61 s, not in the same upload round.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        await(() -> uploads().size() == 2 && storedEvents().isEmpty());
        assertEquals(20, uploads().get(1).size());
    }

    @Test
    public void anEventWithANameOrScreenOutsideTheListsGoesOutWithoutThemAndHoldsNothingBack() throws Exception {
        // The private audioNowAnalytics field is read by reflection so the test can call its track
        // methods directly.
        Field field = AnalyticsManager.class.getDeclaredField("audioNowAnalytics");
        field.setAccessible(true);
        AudioNowAnalytics audioNow = (AudioNowAnalytics) field.get(AnalyticsManager.getInstance());
        audioNow.trackAction(null, "listen_later");
        audioNow.trackStreamAction(null, null, "download", "grid");
        // The ordinary tap tracked afterwards shows that the unlisted events before it do not hold
        // the store back.
        AnalyticsManager.getInstance().trackViewTap(null, "after");
        await(() -> storedEvents().size() == 3);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        await(() -> storedEvents().isEmpty());
        JsonArray events = uploads().get(0);
        assertEquals(3, events.size());
        assertEquals("DOWNLOAD", events.get(1).getAsJsonObject().get("name").getAsString());
        // The unlisted screen "grid" is dropped from the DOWNLOAD event, while the event itself is
        // kept.
        assertFalse(events.get(1).getAsJsonObject().has("screen"));
    }

    @Test
    public void installIsSentOnceWithTheStoreReferrerHalfAMinuteAfterTheFirstStart() {
        // The sent-install flag is cleared so that this start counts as the first one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("analytics_sent_install").commit();
        String value = "utm_source=site&station_id=station1&stream_id=ch1_live";
        // The store's referrer broadcast is delivered straight to a ReferrerManager.
        new ReferrerManager().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value));
        AnalyticsManager.initialize(app);
        // At 29 s the install is not yet due, so the mark finds no INSTALL event stored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        LooperTestSupport.idle("send_install");
        assertEquals(0, installsStoredBeforeAMark("mark1"));

        // Two more seconds bring the clock to 31 s, past the half-minute point, and exactly one
        // INSTALL event is stored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        LooperTestSupport.idle("send_install");
        assertEquals(1, installsStoredBeforeAMark("mark2"));
        // Tracking the install a second time still leaves only one INSTALL event.
        AnalyticsManager.getInstance().trackInstallAction(ReferrerManager.getInstance().getReferrer());
        assertEquals(1, installsStoredBeforeAMark("mark3"));
        StatisticEvent install = storedEvents().stream().filter(event -> "INSTALL".equals(event.getName())).findFirst().get();
        assertEquals("INSTALL", install.getName());
        // The station and stream ids come from the referrer's station_id and stream_id, and the
        // whole referrer string is kept as well.
        assertEquals("station1", install.getStationId());
        assertEquals("ch1_live", install.getStreamId());
        assertEquals(value, install.getReferrer());
    }

    @Test
    public void stationViewPingsRfi() {
        int pings = server.posted("rfi").size();
        AnalyticsManager.getInstance().trackStationView(StationManager.getInstance().getStationObservable(STATION).toBlocking().first());
        // The station view sends exactly one more post to the "rfi" endpoint.
        await(() -> server.posted("rfi").size() == pings + 1);
    }

    /**
     * Tracks a mark, which is stored after every event tracked before it, and waits for it.
     *
     * @return the install events stored before the mark
     */
    private long installsStoredBeforeAMark(String mark) {
        // The mark is tracked as a tap whose itemId is the mark's name, so it can be found in the
        // store.
        AnalyticsManager.getInstance().trackViewTap(null, mark);
        await(() -> storedEvents().stream().anyMatch(event -> mark.equals(event.getItemId())));
        return storedEvents().stream().filter(event -> "INSTALL".equals(event.getName())).count();
    }
}
