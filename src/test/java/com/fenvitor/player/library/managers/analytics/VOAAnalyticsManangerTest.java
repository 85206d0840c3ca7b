package com.fenvitor.player.library.managers.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import playerapi.PlayerApiServer;

/**
 * With the test-only src/test/assets/ADBMobileConfig.json, whose analytics server is the player
 * API stand-in, VOA's states and actions reach that server as Adobe Mobile hits. The config turns
 * the SDK's reachability check off: the SDK waits for a connectivity broadcast Robolectric never
 * sends.
 */
@Config(shadows = VOAAnalyticsManangerTest.ShadowRequestHandler.class)
public class VOAAnalyticsManangerTest extends ManagersTestBase {

    private PlayerApiServer server;
    private int hitsBefore;

    @Before
    public void startServer() {
        server = PlayerApiServer.start(48080);
        hitsBefore = server.posted("b/ss").size();
    }

    @Test
    public void stationViewAndPlayReachTheServerAsAdobeStateAndAction() {
        Stream live = stream("ch1_live");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        AnalyticsManager.getInstance().trackStationView(StationManager.getInstance().getStation(STATION));
        PlayerManager.getInstance().play(live);

        assertParameters(hit("pageName=Homepage"), "section=home", "contentType=index", "language=English");
        assertParameters(hit("pev2=AMACTION:PLAY_LIVE"), "action=PLAY_LIVE", "section=Section one",
                "contentType=audio", "mediaType=live", "mediaName=Morning Show Live");
    }

    /** The first hit since the test began that has the parameter, decoded; waits up to 5 s. */
    private String hit(String parameter) {
        await(() -> find(parameter) != null);
        return find(parameter);
    }

    private String find(String parameter) {
        List<String> posted = server.posted("b/ss");
        for (String hit : posted.subList(hitsBefore, posted.size())) {
            String decoded = URLDecoder.decode(hit, StandardCharsets.UTF_8);
            if (decoded.contains("&" + parameter + "&")) return decoded;
        }
        return null;
    }

    private static void assertParameters(String hit, String... parameters) {
        for (String parameter : parameters) assertTrue(hit, hit.contains("&" + parameter + "&"));
    }

    /**
     * The SDK posts its hits without setDoOutput(true), which Android's HttpURLConnection allows
     * and the JVM's refuses; this sets it for the hit URLs.
     */
    @Implements(className = "com.adobe.mobile.RequestHandler", isInAndroidSdk = false)
    public static class ShadowRequestHandler {
        @Implementation
        protected static HttpURLConnection requestConnect(String url) {
            HttpURLConnection connection = reflector(RequestHandlerReflector.class).requestConnect(url);
            connection.setDoOutput(url.contains("/b/ss/"));
            return connection;
        }
    }

    @ForType(className = "com.adobe.mobile.RequestHandler")
    interface RequestHandlerReflector {
        @Static
        @Direct
        HttpURLConnection requestConnect(String url);
    }
}
