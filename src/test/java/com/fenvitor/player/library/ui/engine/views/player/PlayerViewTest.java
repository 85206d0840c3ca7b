/*
 * Tests the player at the bottom of station1's screen, using view(id), states, stream(id),
 * awaitPanel, frame and idle() from StationScreenTestBase. Each test starts playback through the
 * player's buttons or PlayerManager, waits with awaitStarted, and then drives one control before
 * checking the views and PlayerManager's state. The controls covered are play and pause, the seek
 * bar, next, auto-play, the sleep timer, the alarm, share, call-to-listen and recording. Features
 * that depend on time are checked by moving the main looper's clock with idleFor instead of
 * waiting. A control that opens a dialog goes through dialogOf, which returns only a newly shown
 * AlertDialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import static com.fenvitor.player.library.ui.engine.EngineTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent.State;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.TestHost;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer.FloatingState;
import com.fenvitor.player.library.ui.engine.views.station.StationScreenTestBase;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The player (player_view) at the bottom of station1's screen. */
public class PlayerViewTest extends StationScreenTestBase {

    /**
     * Reads the text of the TextView that view(id) finds on the screen.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks the view and waits for the dialog that the click opens. */
    private AlertDialog dialogOf(int id) {
        // Keeps the dialog shown before the click, so the wait can tell a newly opened dialog from
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        view(id).performClick();
        // The dialog must be new, an AlertDialog and showing; other dialogs, such as an ad, do not
        // end the wait.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void awaitStarted(String streamId) {
        // Checks the named stream, not just any playback.
        await(() -> PlayerManager.getInstance().isStreamPlaying(streamId));
    }

    @Test
    public void playingAStreamGoesThroughPreparingAndStartedShowsItOpensThePlayerAndPauseShowsPaused() {
        // nothing played yet: the mini play button plays the first stream of the first channel
        view(R.id.mini_button_play).performClick();
        // ch1_live is the first stream of the first channel, so the mini button starts it.
        awaitStarted("ch1_live");
        // a preroll may pause it first (NONE); playback then prepares and starts
        assertEquals(State.NONE, states.get(0));
        // From the first PREPARING onward, the recorded states are exactly PREPARING and then
        // STARTED.
        assertEquals(Arrays.asList(State.PREPARING, State.STARTED), states.subList(states.indexOf(State.PREPARING), states.size()));
        // The play button's content description turns to "Pause" once playback starts.
        await(() -> "Pause".contentEquals(view(R.id.play_button).getContentDescription()));
        assertEquals("Pause", view(R.id.mini_button_play).getContentDescription());
        assertEquals("Morning Show Live", text(R.id.player_stream_name));
        // A live stream shows LIVE where an on-demand stream shows its remaining time.
        assertEquals("LIVE", text(R.id.remaining_time));
        // Starting playback from the mini button expands the panel.
        awaitPanel(PanelState.EXPANDED);

        view(R.id.play_button).performClick();
        await(() -> "Play".contentEquals(view(R.id.play_button).getContentDescription()));
        // After the pause click, PlayerManager's last event is PAUSED.
        assertEquals(State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
    }

    @Test
    public void onDemandShowsElapsedAndRemainingTimeAndSeeks() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_ep3"));
        awaitStarted("ch1_ep3");
        SeekBar seekBar = view(R.id.video_progress);
        // The seek bar's max is the length in ms: 1800000 ms is 30 minutes, shown as 30:00.
        await(() -> seekBar.getMax() == 1800000);
        assertEquals("30:00", text(R.id.remaining_time));
        assertTrue(seekBar.isEnabled());
        // Waits for at least 1000 ms of progress, so the elapsed label has moved from zero before
        // it is compared.
        await(() -> seekBar.getProgress() >= 1000);
        assertEquals(TimeUtil.formatTime(seekBar.getProgress()), text(R.id.elapsed_time));

        // 600000 ms is 10:00; the stop-tracking callback is what performs the seek.
        seekBar.setProgress(600000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Matching only "10:0" allows a few seconds of play after the seek.
        await(() -> text(R.id.elapsed_time).startsWith("10:0"));
        // With integer division, any position from 600 to 609 gives 60.
        assertTrue(PlayerManager.getInstance().getEntryPlayer().getLastPlayPosition() / 10 == 60);
    }

    @Test
    public void nextPlaysTheNextStream() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_ep3"));
        awaitStarted("ch1_ep3");
        await(() -> view(R.id.next_button_holder).isEnabled());
        view(R.id.next_button_holder).performClick();
        // The stream after ch1_ep3 is ch1_ep2.
        awaitStarted("ch1_ep2");
        await(() -> text(R.id.player_stream_name).equals("Morning Show: yesterday's edition"));
    }

    @Test
    public void nextKeepsToTheChannelsOfThePlayersStreamsAttribute() {
        TestHost host = new TestHost(activity, "station1");
        activity.setContentView(host.getView());
        // The player is limited to channel2, so next stays within that channel's streams.
        host.build(parse("{'typename': 'player_view', 'params': {'streams': ['channel2']}}"));
        PlayerManager.getInstance().triggerPlay(stream("ch2_video"));
        awaitStarted("ch2_video");
        await(() -> view(R.id.next_button_holder).isEnabled());
        // after the last stream of its only channel, next wraps to that channel's first stream,
        // which plays once its rewarded ad is closed
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.next_button_holder).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the dialog lets the wrapped-to stream start.
        ShadowDialog.getLatestDialog().dismiss();
        awaitStarted("ch2_ep1");
    }

    @Test
    public void autoPlayShowsTheNextStreamWhenOneEnds() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_ep3"));
        awaitStarted("ch1_ep3");
        // 3 * 3600 * 1000 - 500 is 10799500 ms, well past the 1800000 ms length of ch1_ep3, so the
        // stream ends and auto-play starts the next one.
        PlayerManager.getInstance().seek(3 * 3600 * 1000 - 500);
        awaitStarted("ch1_ep2");
        await(() -> text(R.id.player_stream_name).equals("Morning Show: yesterday's edition"));
    }

    @Test
    public void theSleepTimerPausesPlaybackWhenItRunsOut() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_live"));
        awaitStarted("ch1_live");
        AlertDialog dialog = dialogOf(R.id.sleep_timer_inactive);
        // the first choice: 15 minutes
        dialog.getListView().performItemClick(null, 0, 0);
        // Choosing a duration swaps the inactive icon for the running countdown.
        assertEquals(View.VISIBLE, view(R.id.sleep_timer_active).getVisibility());

        // After 10 of the 15 minutes, playback continues and the countdown reads 5:00 or 5:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(PlayerManager.getInstance().isStreamPlaying("ch1_live"));
        assertTrue(text(R.id.sleep_timer_active_min).matches("5:0[01]"));
        // One second past the remaining five minutes, playback is paused and the inactive icon
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertTrue(PlayerManager.getInstance().isStreamPaused("ch1_live"));
        assertEquals(View.VISIBLE, view(R.id.sleep_timer_inactive).getVisibility());
    }

    @Test
    public void theAlarmSetInThePlayerStartsItsStreamAtItsTime() {
        PlayerManager.getInstance().play(stream("ch1_ep3"));
        awaitStarted("ch1_ep3");
        // Pausing first lets the alarm's restart show as a change from paused to playing.
        PlayerManager.getInstance().pause();
        AlertDialog dialog = dialogOf(R.id.alarm_time_icon);
        Calendar at = Calendar.getInstance();
        // The target is two minutes ahead, but only hour and minute are set, so the alarm falls
        // between one and two minutes from now.
        at.add(Calendar.MINUTE, 2);
        TimePicker picker = TestHost.find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(at.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(PlayerManager.getInstance().alarmActive());

        // At 50 seconds the alarm is not yet due; 2 more minutes, 2:50 in all, passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(PlayerManager.getInstance().isStreamPaused("ch1_ep3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(PlayerManager.getInstance().isStreamPlaying("ch1_ep3"));
        // The alarm is no longer active after it fires.
        assertFalse(PlayerManager.getInstance().alarmActive());
    }

    @Test
    public void theAlarmDialogOpensAndSavesBeforeAnyStreamHasBeenShown() {
        // Uses the neutral button before any stream has been played; the alarm stays inactive.
        dialogOf(R.id.alarm_time_icon).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        frame();
        assertFalse(PlayerManager.getInstance().alarmActive());
    }

    /** A tabs screen's floating container may report its state to a player without its view or cleaned. */
    @Test
    public void aFloatingStateReachesAPlayerWithoutItsViewAndACleanedOne() {
        FloatingContainer container = new FloatingContainer(activity);
        // This player gets null arguments and never builds its view.
        container.addOnChangeListener(new PlayerView(activity, null, activity.getSupportFragmentManager(), null, null));
        PlayerView cleaned = (PlayerView) new TestHost(activity, "station1").build(parse("{'typename': 'player_view'}"));
        cleaned.clean();
        // The cleaned player is registered only after clean().
        container.addOnChangeListener(cleaned);
        container.setFloatingState(FloatingState.expanded);
        // isOpened still follows the floating state after clean.
        assertTrue(cleaned.isOpened());
        container.setFloatingState(FloatingState.closed);
        assertFalse(cleaned.isOpened());
    }

    @Test
    public void aCallToListenStreamShowsTheCallViewAndDialsTheStationsPhone() {
        PlayerManager.getInstance().triggerPlay(stream("ch2_ctl"));
        // A call-to-listen stream shows its call view and does not start playback.
        await(() -> view(R.id.ctl_background).getVisibility() == View.VISIBLE);
        assertFalse(PlayerManager.getInstance().isPlaying());
        // Posting show_player on the action bus expands the panel.
        GeneralActionBus.getInstance().post("show_player");
        awaitPanel(PanelState.EXPANDED);

        dialogOf(R.id.ctl_stream_button).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // Confirming the dialog starts a dial intent for the station's phone number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());
    }

    @Test
    public void shareSendsAShareIntentForTheStreamPlaying() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_ep3"));
        awaitStarted("ch1_ep3");
        view(R.id.share_button).performClick();
        // Share starts a chooser, recorded on the application, that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the stream's media path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("media/ondemand.wav"));
    }

    @Test
    public void aRecordingOfTheLiveStreamShowsInMyRecordingsWhereItPlaysAndTheRowMenuDeletesIt() {
        PlayerManager.getInstance().triggerPlay(stream("ch1_live"));
        awaitStarted("ch1_live");
        View record = view(R.id.recording_button);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        assertTrue(record.isActivated());
        // Recordings are written under the app's files directory, in downloads.
        File downloads = new File(activity.getFilesDir(), "downloads");
        // more than one pass of the served live file
        await(() -> downloads.listFiles() != null && downloads.listFiles().length == 1 && downloads.listFiles()[0].length() > 9000);
        File recorded = downloads.listFiles()[0];
        record.performClick();
        assertFalse(record.isActivated());
        // as after a restart: the recordings are read from the app's files
        RecordingsManager.initialize(activity);

        view(R.id.stream_list_button).performClick();
        ViewPager pager = TestHost.find(view(R.id.detailContent), ViewPager.class);
        // Once the recording exists, the list has four pages, the fourth titled "My recordings".
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("My recordings", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3, false);
        // The fourth page's fragment view is the RecyclerView of recordings.
        RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row title is the stream name followed by more text.
        assertTrue(((TextView) row.findViewById(R.id.stream_title)).getText().toString().startsWith("Morning Show Live "));
        row.performClick();
        // The recording plays from its local file path, which becomes the stream URL.
        await(() -> PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getLastStream().getUrl().equals(recorded.getPath()));

        row.findViewById(R.id.more_btn).performClick();
        // A separate PopupMenu is inflated from share_actions only to get the delete item, which
        // is passed directly to the stream view's menu handler.
        PopupMenu menu = new PopupMenu(activity, row);
        menu.inflate(R.menu.share_actions);
        ((StreamView.ViewHolder) list.getChildViewHolder(row)).getStreamView().onMenuItemClick(menu.getMenu().findItem(R.id.delete_item));
        // Deleting the only recording removes the fourth page and the file.
        await(() -> pager.getAdapter().getCount() == 3);
        assertFalse(recorded.exists());
    }
}
