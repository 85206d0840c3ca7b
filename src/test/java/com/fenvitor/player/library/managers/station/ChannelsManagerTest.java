/*
 * Tests which stream quality ChannelsManager asks for when it fetches a station's channels, and
 * when it fetches them. A loopback HttpServer on port 48080 forwards every request to a
 * PlayerApiServer on a free port and records each URI that contains "/channels"; qualitiesAsked()
 * extracts the quality parameter from those URIs. The tests store a quality in the
 * "ChannelsManager" preferences, re-initialize the manager, and check the stored quality, quality
 * changes, retries after failures, and whether updates wait for the app to be visible.
 */
package com.fenvitor.player.library.managers.station;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import playerapi.PlayerApiServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The player API stand-in sits behind a forwarder on port 48080 that records the channels
 * requests, so that the quality asked for can be seen.
 */
public class ChannelsManagerTest extends ManagersTestBase {

    /**
     * This list is written on the forwarder's threads and read on the test thread, hence
     * CopyOnWriteArrayList.
     */
    private static final List<String> channelRequests = new CopyOnWriteArrayList<>();
    private static PlayerApiServer backend;
    private static HttpServer forwarder;

    @BeforeClass
    public static void startForwarder() throws Exception {
        // A server is started on 48080 and stopped again so that the forwarder can bind that port
        // itself.
        PlayerApiServer.start(48080).stop();
        // Port 0 lets the system pick a free port; the forwarder reaches the server through
        // backend.baseUrl().
        backend = PlayerApiServer.start(0);
        forwarder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 48080), 0);
        forwarder.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            if (uri.contains("/channels")) channelRequests.add(uri);
            // The leading slash of the request path is dropped before the path is appended to
            // baseUrl().
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + uri.substring(1)).openConnection();
            try (InputStream in = connection.getInputStream()) {
                byte[] body = in.readAllBytes();
                // The backend's status and full body are passed back unchanged.
                exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(connection.getResponseCode(), -1);
            }
            exchange.close();
        });
        forwarder.start();
    }

    @AfterClass
    public static void stopForwarder() {
        forwarder.stop(0);
        backend.stop();
    }

    @After
    public void resetSchedulers() {
        // Some tests replace the IO scheduler with an immediate one; resetting here keeps that
        // change from leaking into later tests.
        RxJavaHooks.reset();
    }

    private List<String> qualitiesAsked() {
        // The whole URI is replaced by the value of its quality parameter, for example "Low" from
        // "...quality=Low...".
        return channelRequests.stream().map(uri -> uri.replaceAll(".*quality=(\\w+).*", "$1")).collect(Collectors.toList());
    }

    private void restartWithStoredQuality(String quality) {
        app.getSharedPreferences("ChannelsManager", Context.MODE_PRIVATE).edit().putString("quality", quality).commit();
        ChannelsManager.initialize(app);
        // Requests made before this point are cleared so that each test sees only its own.
        channelRequests.clear();
    }

    @Test
    public void channelsAreFetchedForTheStoredQualityAndANewQualityIsStoredAndUsedNext() {
        restartWithStoredQuality("Low");
        ChannelsManager channels = ChannelsManager.getInstance();
        channels.getObservable(STATION);
        await(() -> channels.getChannels(STATION) != null);
        assertEquals(List.of("Low"), qualitiesAsked());

        // Starting an activity makes the app visible, so the change of quality can refetch at
        // once.
        Robolectric.buildActivity(Activity.class).setup();
        channels.setQuality(ChannelsManager.Quality.Med);
        await(() -> channelRequests.size() == 2);
        assertEquals(List.of("Low", "Med"), qualitiesAsked());

        // the next start asks for the quality stored
        ChannelsManager.initialize(app);
        ChannelsManager.getInstance().getObservable(STATION);
        await(() -> channelRequests.size() == 3);
        assertEquals("Med", qualitiesAsked().get(2));
    }

    @Test
    public void aStationAskedForLateFetchesForTheLastQualityOnlyAndAgainAfterAFailure() {
        // With the immediate scheduler the requests complete before each call returns, so no
        // waiting is needed.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        restartWithStoredQuality("High");
        ChannelsManager channels = ChannelsManager.getInstance();
        Robolectric.buildActivity(Activity.class).setup();
        channels.setQuality(ChannelsManager.Quality.Low);
        channels.setQuality(ChannelsManager.Quality.Med);
        channels.getObservable("no-such-station");
        // Two quality changes made before the station is asked for produce a single request, with
        // the last quality.
        assertEquals(List.of("Med"), qualitiesAsked());

        // that request failed; the next update asks again
        channels.updateChannels("no-such-station");
        assertEquals(List.of("Med", "Med"), qualitiesAsked());
    }

    @Test
    public void anUpdateWhileHiddenAndNotPlayingWaitsUntilVisible() {
        // the requests are made at once, on the thread that asks
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        restartWithStoredQuality("High");
        ChannelsManager channels = ChannelsManager.getInstance();
        channels.getObservable(STATION);
        // The first fetch goes out even though no activity is shown.
        assertEquals(1, channelRequests.size());

        channels.updateChannels(STATION);
        // With no activity shown and nothing playing, the update is held back and no request is
        // made.
        assertEquals(1, channelRequests.size());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await(() -> channelRequests.size() == 2);
        // The held update is sent once an activity becomes visible, still with the stored quality.
        assertEquals(List.of("High", "High"), qualitiesAsked());

        // while playing, a hidden app updates at once
        activity.pause().stop();
        // Marking ch1_live as STARTED makes the manager treat the app as playing.
        PlayerManager.getInstance().updateEntry(new EntryEvent(channels.getStream("ch1_live"), EntryEvent.State.STARTED, 0));
        channels.updateChannels(STATION);
        await(() -> channelRequests.size() == 3);
    }
}
