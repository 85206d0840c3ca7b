/*
 * Tests that StationManager fetches stations and their layouts from a PlayerApiServer on port
 * 48080, started once for the class, and returns the same cached Observable on later calls. A
 * layout whose root typename is unknown or missing is refused, is not cached, and is recorded as a
 * LAYOUT error statistic. A 404 for an unknown station stays cached, so later calls get the same
 * failing Observable.
 */
package com.fenvitor.player.library.managers.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.analytics.StatisticEvent;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Station;

import org.junit.BeforeClass;
import org.junit.Test;

import playerapi.PlayerApiServer;
import retrofit2.HttpException;
import rx.Observable;

public class StationManagerTest extends ManagersTestBase {

    @BeforeClass
    public static void startServer() {
        PlayerApiServer.start(48080);
    }

    @Test
    public void stationAndLayoutAreFetchedAndCached() {
        StationManager stations = StationManager.getInstance();
        Observable<Station> station = stations.getStationObservable(STATION);
        assertEquals("Station One", station.toBlocking().first().getName());
        assertSame(station, stations.getStationObservable(STATION));
        // Fetching the station also gives CTLManager the station's phone number.
        assertEquals("+15555550100", CTLManager.getInstance().getPhone(STATION));
        // the channels fetched afterwards map to the station
        stream("ch1_live");
        // The lookup by channel returns the same Station instance as the lookup by id.
        assertSame(stations.getStation(STATION), stations.getStationForChannel(CHANNEL1));

        Observable<UIObject> layout = stations.getLayout(STATION);
        UIObject root = layout.toBlocking().first();
        assertEquals("master_detail_with_overlay", root.getAttributeStringValue("typename", null));
        assertNotNull(root.getParams());
        // A layout that was accepted is cached, so a second call returns the same Observable.
        assertSame(layout, stations.getLayout(STATION));
    }

    @Test
    public void layoutWithUnknownOrMissingRootTypenameIsRefusedAndTrackedAsLayoutError() {
        // The "badroot" and "noroot" stations serve layouts with an unknown and a missing root
        // typename respectively.
        assertLayoutRefused("badroot", "invalid typename for first view");
        assertLayoutRefused("noroot", "missing typename for first view");
    }

    private void assertLayoutRefused(String stationId, String reason) {
        StationManager stations = StationManager.getInstance();
        stations.getStationObservable(stationId).toBlocking().first();
        Observable<UIObject> layout = stations.getLayout(stationId);
        try {
            layout.toBlocking().first();
            fail("layout accepted");
        } catch (RuntimeException e) {
            // The blocking call wraps the parse failure, so the reason is read from the
            // exception's cause.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(reason));
        }
        // a refused layout is not cached: the next call asks again
        assertNotSame(layout, stations.getLayout(stationId));
        // The error event is stored asynchronously, so the test waits for it.
        await(() -> storedEvents().stream().anyMatch(event -> "LAYOUT".equals(event.getName())
                && stationId.equals(event.getStationId())));
        StatisticEvent error = storedEvents().stream().filter(event -> stationId.equals(event.getStationId())).findFirst().get();
        assertEquals("ERROR", error.getType());
        assertEquals("Parse", error.getMessage());
        // The refusal reason also appears in the stored event's message details.
        assertTrue(error.getMessageDetails().contains(reason));
    }

    @Test
    public void unknownStationIsAnErrorKeptForLaterCalls() {
        StationManager stations = StationManager.getInstance();
        Observable<Station> station = stations.getStationObservable("no-such-station");
        try {
            station.toBlocking().first();
            fail();
        } catch (HttpException e) {
            // The failed request surfaces as retrofit's HttpException with status 404.
            assertEquals(404, e.code());
        }
        // Unlike a refused layout, the failing station Observable is kept, so a later call does
        // not fetch again.
        assertSame(station, stations.getStationObservable("no-such-station"));
    }
}
