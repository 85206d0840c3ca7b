/*
 * Checks the channel and stream list views and the StreamView rows they hold. It covers which rows
 * each list shows for its attributes, and play and pause from a row tap as reported by
 * PlayerManager. It also covers the share and download actions of the row menu, the rounded image
 * loading in StreamListUtility, and that closed lists keep their adapters through a channel
 * update. A built row's download colour and play icon are checked too. Lists open through the
 * inherited open helper, rows come from rows() once the adapter count matches, and asynchronous
 * effects are polled with await.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/** The channel and stream lists and their rows. */
public class ProgramListsTest extends ProgramsTestBase {

    /**
     * Reads the stream_title text of each row in order; every row must hold that TextView, channel
     * rows included, or the lookup fails with a null error.
     */
    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.stream_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsShowTheServedRowsAndARowPlaysItsStream() {
        // The channels list view is itself the RecyclerView, and its two rows are the served
        // channels in order.
        UIComponent channels = open(ProgramChannelsView.TYPENAME);
        assertEquals(Arrays.asList("Morning Show", "Evening Mix"), titles(rows((RecyclerView) channels.getView(), 2)));

        // Called before the streams list opens, for ch1_ep3, the stream that row 1 plays below.
        playable("ch1_ep3");
        // streams limits the list to CHANNEL1, and sort false keeps the served order, which puts
        // today's edition at index 1 of the four rows.
        UIComponent streams = open(ProgramStreamsView.TYPENAME, "streams", Arrays.asList(CHANNEL1), "sort", false);
        List<View> streamRows = rows((RecyclerView) streams.getView(), 4);
        assertEquals("Morning Show: today's edition", titles(streamRows).get(1));
        // The animation view is captured before the tap so the same view can be polled: VISIBLE
        // once the player reports STARTED for ch1_ep3, GONE once the second tap pauses it.
        View playing = streamRows.get(1).findViewById(R.id.play_animation);
        streamRows.get(1).performClick();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals("ch1_ep3", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        await(() -> playing.getVisibility() == View.VISIBLE);
        // a tap on the playing row pauses it
        streamRows.get(1).performClick();
        await(() -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PAUSED);
        await(() -> playing.getVisibility() == View.GONE);
    }

    @Test
    public void anUnsortedChannelListShowsOnlyTheChannelsOfItsContentType() {
        // With sort off and content_type video, only CHANNEL2 qualifies, so the list waits for one
        // row.
        UIComponent channels = open(ProgramChannelsView.TYPENAME, "sort", false, "content_type", "video");
        assertEquals(Arrays.asList("Evening Mix"), titles(rows((RecyclerView) channels.getView(), 1)));
    }

    @Test
    public void rowMenuSharesAndDownloadsTheStream() {
        RecyclerView list = (RecyclerView) open(ProgramStreamsView.TYPENAME, "streams", Arrays.asList(CHANNEL1), "sort", false).getView();
        View row = rows(list, 4).get(1);
        // The row's StreamView is reached through its ViewHolder; a separate PopupMenu inflated
        // from share_actions supplies the items passed straight to onMenuItemClick.
        StreamView streamView = ((StreamView.ViewHolder) list.getChildViewHolder(row)).getStreamView();
        row.findViewById(R.id.more_btn).performClick();
        PopupMenu menu = new PopupMenu(activity, row);
        menu.inflate(R.menu.share_actions);

        streamView.onMenuItemClick(menu.getMenu().findItem(R.id.share_item));
        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text is
        // the title, a space and the stream url.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Morning Show: today's edition " + stream("ch1_ep3").getUrl(), shared.getStringExtra(Intent.EXTRA_TEXT));

        // A download from the menu ends with the manager reporting the stream downloaded and the
        // row's progress view GONE.
        streamView.onMenuItemClick(menu.getMenu().findItem(R.id.download_item));
        Stream episode = stream("ch1_ep3");
        await(() -> RecordingsManager.getInstance().isDownloaded(episode));
        await(() -> row.findViewById(R.id.download_progress).getVisibility() == View.GONE);
    }

    @Test
    public void streamImagesLoadWithRoundedCornersFromAUrlAResourceOrTheFallback() {
        String url = stream("ch1_ep3").getImage();
        ImageView[] shown = {new ImageView(activity), new ImageView(activity), new ImageView(activity)};
        // Three paths are checked: a url, a drawable resource, and setImageLogic with a null
        // image, which falls back to the given drawable.
        StreamListUtility.setRoundImage(url, shown[0]);
        StreamListUtility.setRoundImage(R.drawable.an_channel_default, shown[1]);
        StreamListUtility.setImageLogic(null, shown[2], R.drawable.an_channel_default);

        // Each expected request is built by hand with centerCrop and a
        // RoundedCornersTransformation of the radius dimen and zero margin, the same options the
        // utility must apply.
        RequestOptions round = RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                app.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius), 0));
        ImageView[] expected = {new ImageView(activity), new ImageView(activity), new ImageView(activity)};
        GlideManager.getGlide(activity, url).centerCrop().apply(round).into(expected[0]);
        GlideManager.getGlide(activity, R.drawable.an_channel_default).centerCrop().apply(round).into(expected[1]);
        GlideManager.getGlide(activity, R.drawable.an_channel_default).centerCrop().apply(round).into(expected[2]);
        // isEquivalentTo compares the Glide request on each shown view with the hand-built request
        // at the same index.
        for (int i = 0; i < 3; i++) {
            assertTrue(new DrawableImageViewTarget(shown[i]).getRequest().isEquivalentTo(new DrawableImageViewTarget(expected[i]).getRequest()));
        }
    }

    @Test
    public void closedListsNoLongerFollowTheChannels() {
        // Both lists are filled first and their adapters kept; then goBack twice closes both
        // views.
        RecyclerView channels = (RecyclerView) open(ProgramChannelsView.TYPENAME).getView();
        RecyclerView streams = (RecyclerView) open(ProgramStreamsView.TYPENAME).getView();
        rows(channels, 2);
        rows(streams, 8);
        RecyclerView.Adapter channelRows = channels.getAdapter();
        RecyclerView.Adapter streamRows = streams.getAdapter();
        host.goBack();
        host.goBack();

        List<List<Channel>> updates = new ArrayList<>();
        // Waiting for two deliveries to this subscriber lets the refresh reach all listeners; idle
        // then runs any work they posted.
        ChannelsManager.getInstance().subscribeToChannels(STATION, updates::add);
        ChannelsManager.getInstance().updateChannels();
        await(() -> updates.size() == 2);
        idle();
        // assertSame shows that the closed lists still hold their original adapters after the
        // refresh.
        assertSame(channelRows, channels.getAdapter());
        assertSame(streamRows, streams.getAdapter());
    }

    @Test
    public void aBuiltStreamRowDrawsItsDownloadInTheLibraryColorAndShowsItsPlayButtonAfterAChannel() {
        // The row is built as a ViewHolder outside any list; onDraw is handed a Canvas whose
        // drawRect records the paint colour, which must be the library's download progress colour.
        StreamView.ViewHolder holder = (StreamView.ViewHolder) new StreamView.Builder(activity).asViewHolder();
        int[] drawn = {0};
        ((ProgressView) holder.itemView.findViewById(R.id.download_progress)).onDraw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn[0] = paint.getColor();
            }
        });
        assertEquals(app.getResources().getColor(R.color.an_programs_download_progress), drawn[0]);

        // Binding a channel, cleaning, and then binding a stream must leave the play icon visible,
        // so the earlier channel binding does not carry over.
        holder.bind(ChannelsManager.getInstance().getChannel(CHANNEL1));
        holder.clean();
        holder.bind(stream("ch1_ep3"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.play_icon).getVisibility());
    }
}
