/*
 * Drives the ProgramsPreview block of a station page. For a streams list it shows stream rows, its
 * header opens ProgramsList, and with show_channel its channel rows open ProgramChannelView. For a
 * YOUTUBE type it shows an empty message or hides, and the message goes away once a channel update
 * brings entries. Rows are read from programs_preview_content after waiting for the expected child
 * count.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The programs preview block of a station page. */
public class ProgramsPreviewTest extends ProgramsTestBase {

    /**
     * Waits until the content holds exactly count children, then reads the stream_title of each
     * child.
     */
    private List<String> titles(UIComponent preview, int count) {
        ViewGroup content = preview.getView().findViewById(R.id.programs_preview_content);
        await(() -> content.getChildCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) content.getChildAt(i).findViewById(R.id.stream_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void previewShowsTheChannelsStreamsItsHeaderOpensTheListAndAChannelRowTheChannel() {
        UIComponent preview = open(ProgramsPreview.TYPENAME, "streams", Arrays.asList(CHANNEL1));
        // the live stream first, then the newest episodes, as many as "count" (3)
        assertEquals(Arrays.asList("Morning Show Live", "Morning Show: today's edition", "Morning Show: yesterday's edition"),
                titles(preview, 3));

        ((ViewGroup) preview.getView()).getChildAt(0).performClick();
        // The header is the first child of the view; tapping it puts a ProgramsList for the same
        // station on top of the host.
        assertEquals(ProgramsList.TYPENAME, host.top().getTYPENAME());
        assertEquals(STATION, host.top().getStationId());

        // show_channel true makes the rows channels; tapping the second row opens the detail of
        // CHANNEL2 with channel_id set.
        UIComponent channels = open(ProgramsPreview.TYPENAME, "show_channel", true);
        assertEquals(Arrays.asList("Morning Show", "Evening Mix"), titles(channels, 2));
        ((ViewGroup) channels.getView().findViewById(R.id.programs_preview_content)).getChildAt(1).performClick();
        assertEquals(ProgramChannelView.TYPENAME, host.top().getTYPENAME());
        assertEquals(CHANNEL2, host.top().getUIAttributeStringValue("channel_id", null));
    }

    @Test
    public void emptyPreviewShowsItsMessageOrHides() {
        // The YOUTUBE type yields no rows here: with empty_message the message text appears, and
        // with hide_if_empty the whole view goes GONE with no children.
        UIComponent preview = open(ProgramsPreview.TYPENAME, "type", "YOUTUBE", "empty_message", "Nothing");
        TextView message = preview.getView().findViewById(R.id.message);
        await(() -> "Nothing".contentEquals(message.getText()));
        UIComponent hidden = open(ProgramsPreview.TYPENAME, "type", "YOUTUBE", "hide_if_empty", true);
        await(() -> hidden.getView().getVisibility() == android.view.View.GONE);
        assertEquals(0, ((ViewGroup) hidden.getView().findViewById(R.id.programs_preview_content)).getChildCount());
    }

    @Test
    public void aPreviewFirstEmptyDropsItsMessageOnceEntriesArrive() {
        // Emptying the streams of every managed channel makes the preview start empty.
        for (Channel channel : ChannelsManager.getInstance().getChannels(STATION)) {
            channel.setStreams(new ArrayList<>());
        }
        UIComponent preview = open(ProgramsPreview.TYPENAME, "streams", Arrays.asList(CHANNEL1), "empty_message", "Nothing");
        TextView message = preview.getView().findViewById(R.id.message);
        await(() -> "Nothing".contentEquals(message.getText()));

        // the next answer of the server has the streams again
        ChannelsManager.getInstance().updateChannels();
        // After the update the three rows appear, and the message is cleared and collapsed to zero
        // height.
        assertEquals(Arrays.asList("Morning Show Live", "Morning Show: today's edition", "Morning Show: yesterday's edition"),
                titles(preview, 3));
        assertEquals("", message.getText().toString());
        assertEquals(0, message.getLayoutParams().height);
    }
}
