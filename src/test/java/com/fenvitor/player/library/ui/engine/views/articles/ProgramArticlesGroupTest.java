/*
 * Tests the program articles group, built either from the station's served layout or from a JSON
 * node that group() assembles with a chosen number of carousel previews. Each test builds the
 * group on the page from ArticlesTestBase, collects its previews with previews(), lets pending
 * work run with idle(), and then checks the preview titles, subtitles, visibility and header. It
 * ends by clicking a preview or the header and checking which component page.top() reports.
 * titles() reports a hidden preview as null, so one list shows which carousel slots were filled.
 */
package com.fenvitor.player.library.ui.engine.views.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProgramArticlesGroupTest extends ArticlesTestBase {
    /**
     * One preview node with its image on top; group() repeats it once for each carousel slot.
     */
    private static final String PREVIEW = "{'typename': 'article_preview', 'params': {'image_position': 'TOP'}}";

    /**
     * The params text is spliced in just before the layout key, so it must be empty or end with a
     * comma, as in "'show_channel': true,". For previews = 3, the carousel content is three copies
     * of PREVIEW joined by commas.
     */
    private UIComponent group(String params, int previews) {
        List<String> content = new ArrayList<>();
        for (int i = 0; i < previews; i++) {
            content.add(PREVIEW);
        }
        return build(node("{'typename': 'program_articles_group', 'params': {" + params
                + "'layout': {'typename': 'carousel', 'params': {'content': [" + String.join(",", content) + "]}}}}"));
    }

    private static List<String> titles(List<ArticlePreview> previews) {
        List<String> titles = new ArrayList<>();
        for (ArticlePreview preview : previews) {
            // A preview that is not VISIBLE yields null instead of its title, so the tests can
            // compare filled slots and hidden slots in one list.
            titles.add(preview.getView().getVisibility() == View.VISIBLE ? text(preview, R.id.title) : null);
        }
        return titles;
    }

    private static String header(UIComponent group) {
        // The header is the group's first child, cast to a TextView; the tests click this same
        // child to open the header's target.
        return ((TextView) ((ViewGroup) group.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void servedGroupFillsItsPreviewsWithTheServedStreams() {
        // The node comes from the station's served layout, not from group(), so the served group's
        // own params apply.
        UIComponent group = build(served(ProgramArticlesGroup.TYPENAME));
        List<ArticlePreview> previews = previews(group);
        // loading placeholders until the channels arrive
        assertTrue(previews.get(0).getView().findViewById(R.id.title).getBackground() instanceof TextLoadDrawable);
        assertTrue(previews.get(0).getView().findViewById(R.id.image).getBackground() instanceof ImageLoadDrawable);
        // Runs pending work so the channel data arrives and the placeholders are replaced.
        idle();
        // channel 2 is hidden: channel 1's streams, live first, then the newest
        assertEquals(Arrays.asList("Morning Show Live", "Morning Show: today's edition", "Morning Show: yesterday's edition"), titles(previews));
        // Once loaded, the title loses the placeholder background it had before idle().
        assertNull(previews.get(1).getView().findViewById(R.id.title).getBackground());
        // The date line joins the channel name, the stream's localized short creation date and its
        // length, here 30 min.
        assertEquals("Morning Show - " + DateUtil.getLocalizedShortDate(stream("ch1_ep3").getCreationTime()) + " - 30 min",
                text(previews.get(1), R.id.date));
        assertEquals(View.VISIBLE, previews.get(1).getView().findViewById(R.id.play_image).getVisibility());
        assertEquals("Latest episodes", header(group));

        playable("ch1_ep3");
        previews.get(1).getView().performClick();
        await(() -> PlayerManager.getInstance().isStreamPlaying("ch1_ep3"));
        // the header opens the target, with the group's attributes
        ((ViewGroup) group.getView()).getChildAt(0).performClick();
        // page.top() is the component most recently opened over the page.
        assertEquals(ProgramChannelView.TYPENAME, page.top().getTYPENAME());
        // channel2 is the channel the previews left out, carried over to the opened view.
        assertEquals(Arrays.asList("channel2"), page.top().getUIAttributeStringListValue("hidden_streams", null));
    }

    @Test
    public void channelGroupFillsItsPreviewsWithChannelsAndHidesTheRest() {
        // With show_channel, each preview shows a channel instead of a stream; three slots for two
        // channels leave the third empty.
        UIComponent group = group("'show_channel': true,", 3);
        List<ArticlePreview> previews = previews(group);
        idle();
        assertEquals(Arrays.asList("Morning Show", "Evening Mix", null), titles(previews));
        assertEquals(View.GONE, previews.get(2).getView().getVisibility());
        // The subtitle counts a channel's items, and the wording differs by channel: streams for
        // the first, podcasts for the second.
        assertEquals("4 streams", text(previews.get(0), R.id.date));
        assertEquals("4 podcasts", text(previews.get(1), R.id.date));
        // Channel previews hide the play icon that stream previews show.
        assertEquals(View.GONE, previews.get(0).getView().findViewById(R.id.play_image).getVisibility());
        // without a title, the first channel names the group
        assertEquals("Morning Show", header(group));

        previews.get(1).getView().performClick();
        assertEquals(ProgramChannelView.TYPENAME, page.top().getTYPENAME());
        // The opened view gets the clicked preview's channel id, channel2 for the second preview.
        assertEquals("channel2", page.top().getUIAttributeStringValue("channel_id", null));
        // without a target, the header opens the channel list
        ((ViewGroup) group.getView()).getChildAt(0).performClick();
        assertEquals(ProgramChannelsView.TYPENAME, page.top().getTYPENAME());
    }

    @Test
    public void groupWithoutContentHidesAllItsPreviews() {
        // A streams list that names only 'no_channel' gives the group nothing to show.
        UIComponent group = group("'streams': ['no_channel'],", 2);
        List<ArticlePreview> previews = previews(group);
        idle();
        assertEquals(Arrays.asList(null, null), titles(previews));
        // With no content, the header is hidden along with the previews.
        assertEquals(View.GONE, ((ViewGroup) group.getView()).getChildAt(0).getVisibility());
    }
}
