/*
 * Checks the channel filtering, stream ordering and channel selection of ProgramsUtils on the
 * channels served for STATION, fetched before each test. ids maps a result of streams or channels
 * to their ids, so each order can be compared as a plain list. CHANNEL1 serves ch1_live and three
 * episodes, and CHANNEL2 serves ch2_ep1, ch2_live, ch2_ctl and ch2_video, eight streams in all.
 * The sorted order interleaves episodes across channels, while the options tested here keep them
 * grouped or push chosen ids last.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The filtering and sorting rules of the programs views, on the served channels. */
public class ProgramsUtilsTest extends ProgramsTestBase {
    /**
     * Filled before each test from ChannelsManager; holds CHANNEL1 and CHANNEL2 in that order.
     */
    private List<Channel> channels;

    @Before
    public void servedChannels() {
        channels = ChannelsManager.getInstance().getChannels(STATION);
    }

    /**
     * Anything that is not a Stream is cast to Channel, so any other element type fails with
     * ClassCastException.
     */
    private static List<String> ids(List<?> rows) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(row instanceof Stream ? ((Stream) row).getId() : ((Channel) row).getId());
        }
        return ids;
    }

    @Test
    public void channelsAreNarrowedToTheNamedOnesLessTheHiddenOnes() {
        // Null names and a null hidden list keep every channel, and a named list keeps just those;
        // an empty name list with CHANNEL2 hidden leaves CHANNEL1, so an empty name list does not
        // narrow.
        assertEquals(Arrays.asList(CHANNEL1, CHANNEL2), ids(ProgramsUtils.filterChannels(channels, null, null)));
        assertEquals(Arrays.asList(CHANNEL2), ids(ProgramsUtils.filterChannels(channels, Arrays.asList(CHANNEL2), null)));
        List<Channel> shown = ProgramsUtils.filterChannels(channels, new ArrayList<>(), Arrays.asList(CHANNEL2));
        assertEquals(Arrays.asList(CHANNEL1), ids(shown));
        // a new list, which the views change
        shown.clear();
        // The source still holds both channels after the result is cleared.
        assertEquals(2, channels.size());
    }

    @Test
    public void withoutSortOrWithConsiderPositionStreamsStayByChannelAndLowPriorityComesLast() {
        // without sort the channels' order stays; with consider_position episodes stay by channel
        assertEquals(Arrays.asList("ch1_live", "ch1_ep3", "ch1_ep2", "ch1_ep1", "ch2_ep1", "ch2_live", "ch2_ctl", "ch2_video"),
                ids(ProgramsUtils.builder(channels).withSort(false).build()));
        // With consider_position the live and ctl streams lead, then the episodes grouped by
        // channel, with the video last.
        assertEquals(Arrays.asList("ch1_live", "ch2_live", "ch2_ctl", "ch1_ep3", "ch1_ep2", "ch1_ep1", "ch2_ep1", "ch2_video"),
                ids(ProgramsUtils.builder(channels).withConsiderPosition(true).build()));
        // low-priority streams and channels come last, sorted or not
        assertEquals(Arrays.asList("ch1_live", "ch1_ep3", "ch1_ep2", "ch2_ep1", "ch1_ep1", "ch2_video", "ch2_live", "ch2_ctl"),
                ids(ProgramsUtils.builder(channels).withLowPriorityIds(Arrays.asList("ch2_live", "ch2_ctl")).build()));
        // Naming CHANNEL1 as low priority puts it after CHANNEL2; a copy of the list is passed in.
        assertEquals(Arrays.asList(CHANNEL2, CHANNEL1),
                ids(ProgramsUtils.filterStreamChannels(new ArrayList<>(channels), null, null, Arrays.asList(CHANNEL1))));
    }

    @Test
    public void typeAndContentTypeSelectStreamsAndChannelRowsComeOnceByTheirBestStream() {
        // Type live selects ch2_ctl along with both live streams, while type ctl selects ch2_ctl
        // alone.
        assertEquals(Arrays.asList("ch1_live", "ch2_live", "ch2_ctl"), ids(ProgramsUtils.builder(channels).withType("live").build()));
        assertEquals(Arrays.asList("ch2_ctl"), ids(ProgramsUtils.builder(channels).withType("ctl").build()));
        // ondemand with the video content type leaves only ch2_video; audio keeps seven of the
        // eight streams and all keeps eight.
        assertEquals(Arrays.asList("ch2_video"), ids(ProgramsUtils.filterAndSortStreams(channels, "ondemand", "video", null, true)));
        assertEquals(7, ProgramsUtils.builder(channels).withContentType("audio").build().size());
        assertEquals(8, ProgramsUtils.builder(channels).withContentType("all").build().size());
        // With show_channel there is one row per channel; marking ch1_ep3 and ch1_ep2 low priority
        // moves CHANNEL1 after CHANNEL2, so each channel is placed by its best remaining stream.
        assertEquals(Arrays.asList(CHANNEL2, CHANNEL1),
                ids(ProgramsUtils.builder(channels).withShowChannel(true).withType("ondemand")
                        .withLowPriorityIds(Arrays.asList("ch1_ep3", "ch1_ep2")).build()));
        // Both channels count as audio, and only CHANNEL2, which holds the video, counts as video.
        assertEquals(2, ProgramsUtils.filterAudioChannels(channels).size());
        assertEquals(Arrays.asList(CHANNEL2), ids(ProgramsUtils.filterVideoChannels(channels)));
    }

    @Test
    public void downloadedChannelsAreThoseWithADownloadedStream() {
        // No channel qualifies until ch2_video has finished downloading; then only its channel,
        // CHANNEL2, does.
        assertTrue(ProgramsUtils.filterDownloaded(channels).isEmpty());
        Stream episode = stream("ch2_video");
        RecordingsManager.getInstance().startDownload(episode);
        await(() -> RecordingsManager.getInstance().isDownloaded(episode));
        assertEquals(Arrays.asList(CHANNEL2), ids(ProgramsUtils.filterDownloaded(channels)));
    }
}
