/*
 * Exercises the detail view of CHANNEL2, opened on the station page through the inherited open
 * helper. It checks the row layout, the follow button against the subscribed topics of
 * TopicsManager, and the download and delete of an episode through RecordingsManager. It also
 * covers the two-step walkthrough dialog and a card bound to a different row. Rows are read
 * through channelRows, which waits for eight adapter items, so indices 0 to 7 are fixed: the
 * header, the day labels and the episode cards. Asynchronous results are polled with await, and
 * layout() runs after clicks that post work to the main looper, before dialogs or popups are read.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscription;

/** The channel detail of channel2, a podcast channel (its first stream is an episode). */
public class ProgramChannelViewTest extends ProgramsTestBase {

    /**
     * Takes the list inside the channel view and waits until its adapter reports exactly eight
     * items, the header plus three day labels and four cards; any other item count keeps the wait
     * from being met.
     */
    private List<View> channelRows(UIComponent channel) {
        return rows((RecyclerView) channel.getView().findViewById(R.id.list), 8);
    }

    /**
     * An id of 0 means the row itself is the TextView, as with the day-label rows; any other id
     * looks up a child, and a missing child fails with a null error on getText.
     */
    private static String text(View row, int id) {
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    /**
     * Blocks on the first emission of the subscribed-topics observable, so the current list comes
     * back synchronously; the follow test calls it after each click to read the state the click
     * produced.
     */
    private static List<String> followed() {
        return TopicsManager.getInstance().getSubscribedTopics().toBlocking().first();
    }

    @Test
    public void channelShowsHeaderAndEpisodesByDayAndFollowThenUnfollowChangesTheButton() {
        // Row 0 is the header; rows 1, 4 and 6 are day labels, read with id 0, and the other rows
        // are episode cards under them.
        List<View> rows = channelRows(open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL2));
        assertEquals("Evening Mix", text(rows.get(0), R.id.channel_name));
        assertEquals(Arrays.asList("TODAY", "Evening Mix Live", "Evening Mix by phone", "YESTERDAY", "Evening Mix: highlights",
                "PAST SHOWS", "Studio session (video)"), Arrays.asList(text(rows.get(1), 0), text(rows.get(2), R.id.item_name),
                text(rows.get(3), R.id.item_name), text(rows.get(4), 0), text(rows.get(5), R.id.item_name), text(rows.get(6), 0),
                text(rows.get(7), R.id.item_name)));

        // Each click flips the label between Follow and Unfollow, and the topic list holds
        // CHANNEL2 only between the two clicks, so the second click restores both the label and an
        // empty list.
        Button follow = rows.get(0).findViewById(R.id.channel_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Unfollow", follow.getText().toString());
        assertEquals(Arrays.asList(CHANNEL2), followed());
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        assertTrue(followed().isEmpty());
    }

    @Test
    public void downloadShowsProgressAndEndsDownloadedAndDeleteRemovesTheFile() {
        // Row 5 is the yesterday card, whose stream id is ch2_ep1; its indicator's content
        // description tracks the state: download before the download, delete after it.
        View episode = channelRows(open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL2)).get(5);
        DownloadIndicator indicator = episode.findViewById(R.id.download_indicator);
        assertEquals("download", indicator.getContentDescription());
        List<RecordingStatus> statuses = new ArrayList<>();
        // Subscribing before the click collects every status emitted during the download, so
        // intermediate progress can be checked afterwards.
        Subscription subscription = RecordingsManager.getInstance().subscribe(stream("ch2_ep1"), statuses::add);

        indicator.performClick();
        // Waits on the description rather than the status list because the view updates
        // asynchronously; the file is named by the stream id under downloads and must have the
        // expected byte length.
        await(() -> "delete".contentEquals(indicator.getContentDescription()));
        File file = new File(app.getFilesDir(), "downloads/ch2_ep1");
        assertEquals(8044, file.length());
        // Progress must have been reported strictly between 0 and 100 at least once, and the last
        // status must be DOWNLOADED.
        assertTrue(statuses.stream().anyMatch(s -> s.status == RecordingStatus.Status.DOWNLOADING && s.progress > 0 && s.progress < 100));
        assertEquals(RecordingStatus.Status.DOWNLOADED, statuses.get(statuses.size() - 1).status);

        // A click on the downloaded indicator asks for confirmation in an AlertDialog; layout runs
        // the looper so the dialog exists before ShadowDialog reads the latest one.
        indicator.performClick();
        layout();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming turns the indicator back to download and removes the file.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "download".contentEquals(indicator.getContentDescription()));
        assertFalse(file.exists());
        // Unsubscribing stops later statuses from reaching the list once the test ends.
        subscription.unsubscribe();
    }

    @Test
    public void failedDownloadEndsNotDownloadedWithoutAFile() {
        // A stream built from JSON that the test expects to fail to download; no view is opened,
        // and the manager is driven directly.
        Stream missing = new Gson().fromJson("{\"id\": \"missing\", \"live\": false, \"url\": \"http://localhost:48080/media/missing.wav\"}", Stream.class);
        List<RecordingStatus> statuses = new ArrayList<>();
        RecordingsManager.getInstance().subscribe(missing, statuses::add);
        RecordingsManager.getInstance().startDownload(missing);
        // Waits for at least three statuses before reading the last one, which must be
        // NOT_DOWNLOADED, with the manager reporting the stream neither downloaded nor
        // downloading.
        await(() -> statuses.size() > 2);
        assertEquals(RecordingStatus.Status.NOT_DOWNLOADED, statuses.get(statuses.size() - 1).status);
        assertFalse(RecordingsManager.getInstance().isDownloaded(missing) || RecordingsManager.getInstance().isDownloading(missing));
    }

    @Test
    public void walkthroughShowsOnceInTwoSteps() {
        // onViewOpened starts the walkthrough; layout lets the tooltip_dialog fragment and its
        // first popup, the follow hint, appear.
        UIComponent channel = open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL2);
        channel.onViewOpened();
        layout();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tooltip_dialog");
        View overlay = dialog.getDialog().findViewById(R.id.overlay);
        PopupWindow follow = shadowOf(app).getLatestPopupWindow();
        assertTrue(follow.isShowing());
        assertEquals(app.getString(R.string.an_subscribe_to_channel_hint_message), ((TextView) follow.getContentView()).getText().toString());

        // The first tap on the overlay closes the follow hint and shows the download hint in the
        // dialog's tooltip_download view.
        overlay.performClick();
        layout();
        assertFalse(follow.isShowing());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.tooltip_download).getVisibility());
        PopupWindow download = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.an_download_episode_hint_message), ((TextView) download.getContentView()).getText().toString());

        // The second tap ends the walkthrough and removes the dialog fragment.
        overlay.performClick();
        layout();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tooltip_dialog"));

        // Opening another channel afterwards shows no dialog, so the walkthrough shows only once,
        // not once per channel.
        open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL1).onViewOpened();
        layout();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tooltip_dialog"));
    }

    @Test
    public void anEpisodeCardReboundToTheVideoNoLongerShowsTheEpisodesDownload() {
        UIComponent channel = open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL2);
        // Row 5 starts as the ch2_ep1 card, so its download indicator is first tied to that
        // episode.
        View card = channelRows(channel).get(5);
        RecyclerView list = channel.getView().findViewById(R.id.list);
        // the card shows the video (row 7) without being recycled first, as after a change notice
        list.getAdapter().bindViewHolder(list.getChildViewHolder(card), 7);
        assertEquals("Studio session (video)", text(card, R.id.item_name));

        List<RecordingStatus> statuses = new ArrayList<>();
        Subscription subscription = RecordingsManager.getInstance().subscribe(stream("ch2_ep1"), statuses::add);
        // The download runs through the manager, not the view; the rebound card must still read
        // download afterwards, so the card follows its current item, the video, and not the
        // episode it was first bound to.
        RecordingsManager.getInstance().startDownload(stream("ch2_ep1"));
        await(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1).status == RecordingStatus.Status.DOWNLOADED);
        assertEquals("download", card.findViewById(R.id.download_indicator).getContentDescription().toString());
        subscription.unsubscribe();
    }

    @Test
    public void aChannelWithoutStreamsShowsItsRowsAndAPageWithItsHeader() {
        // The managed channel object has its streams emptied, and both row builders then still use
        // the channel name as the title.
        Channel channel = ChannelsManager.getInstance().getChannel(CHANNEL2);
        channel.setStreams(new ArrayList<>());
        assertEquals("Evening Mix", text(new ChannelView.Builder(activity).setEntryElement(channel).build(), R.id.stream_title));
        assertEquals("Evening Mix", text(new StreamView.Builder(activity).setEntryElement(channel).build(), R.id.stream_title));

        // With no streams the detail list holds only the header, so rows waits for a count of one.
        View header = rows((RecyclerView) open(ProgramChannelView.TYPENAME, "channel_id", CHANNEL2).getView().findViewById(R.id.list), 1).get(0);
        assertEquals("Evening Mix", text(header, R.id.channel_name));
    }
}
