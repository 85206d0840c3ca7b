package com.fenvitor.playerlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import org.junit.Test;

import playerapi.PlayerApiServer;
import retrofit2.HttpException;

public class StationsApiTest {

    private final StationsApi api = new ANRetrofit.Builder<StationsApi>()
            .baseUrl(PlayerApiServer.start(48080).baseUrl())
            .setService(StationsApi.class)
            .build()
            .getService();

    @Test
    public void readsStationAndChannelsWithStreams() {
        Station station = api.getStation("station1", "carrier").toBlocking().single();
        assertEquals("station1", station.getId());
        assertFalse(station.getPhone().isEmpty());

        List<Channel> channels = api.getChannels("station1", "High", "carrier").toBlocking().single();
        assertEquals(2, channels.size());
        Channel channel = channels.get(0);
        assertTrue(channel.getStreams().size() > 1);
        for (Stream stream : channel.getStreams()) {
            assertSame(channel, stream.getChannel());
            assertTrue(stream.getUrl() == null || stream.getUrl().startsWith("http://localhost:48080/"));
        }
    }

    @Test
    public void missingStationIsAnError() {
        try {
            api.getStation("no-such-station", "carrier").toBlocking().single();
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }
}
