/*
 * Robolectric tests of how the station screen shows its ad banner and its bottom player panel.
 * They cover hiding the banner after a premium purchase, hiding banner and player while a detail
 * asks for it, the auto-hide delay, audio popping the player up, and locking the expanded player
 * in full screen. Some tests use the screen the start builds. Others replace it through
 * screen(...) with a master_detail_with_overlay built from JSON with chosen attributes, a chat
 * list as main and a player view at the bottom. Events are driven through the app's buses and
 * PlayerManager, and the base class's frame-based run and await let animations and delays elapse.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The banner, auto-hide and full-screen rules of the station screen. */
public class StationScreenRulesTest extends StationScreenTestBase {
    /**
     * Set by screen(...) so cleanScreen can release it; stays null in tests that keep the started
     * screen.
     */
    private MasterDetailViewGroup screen;

    /** The screen built in place of the served root is the test's to clean (its chat list listens on the buses). */
    @After
    public void cleanScreen() {
        // JUnit runs this subclass @After before the base class's stopApp, so the replaced screen
        // is cleaned while the activity still exists.
        if (screen != null) {
            screen.clean();
        }
    }

    /** Shows station1 with its own master_detail_with_overlay attributes, in place of the served root. */
    @SuppressWarnings("unchecked")
    private MasterDetailViewGroup screen(String attributes) {
        // Single quotes are swapped for double quotes before parsing, so attribute values can't
        // contain apostrophes. A non-empty attributes string must end in a comma: for example,
        // screen("'bottom_auto_hide': true,") gives params bottom_auto_hide, main and bottom.
        String json = "{'typename': 'master_detail_with_overlay', 'params': {" + attributes
                + "'main': {'typename': 'chat_list', 'params': {}}, 'bottom': {'typename': 'player_view', 'params': {}}}}";
        UIObject layout = JSONParser.parseJSON(new Gson().fromJson(json.replace('\'', '"'), Map.class));
        // The station id goes into the private params rather than the JSON, tying the built screen
        // to station1.
        layout.getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, "station1"));
        screen = (MasterDetailViewGroup) UIComponentFactory.getUIComponent(MasterDetailViewGroup.TYPENAME,
                layout.getParams(), layout.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
        activity.setContentView(screen.getView());
        // The content view was replaced, so the panel the base class found belongs to the old
        // layout and must be looked up again.
        panel = view(R.id.sliding_layout);
        return screen;
    }

    /** The collapsed player's height for audio. */
    private int playerHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
    }

    private ViewGroup banner() {
        return view(R.id.ad);
    }

    @Test
    public void theBannerShowsItsAdAndGoesForGoodAfterAPurchase() {
        await(() -> banner().getChildCount() > 0 && banner().getVisibility() == View.VISIBLE);

        GeneralActionBus.getInstance().post("purchase_premium");
        // 400 ms is 25 frames; the banner must already be gone and emptied by then.
        run(400);
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0, banner().getChildCount());
        // Expanding and collapsing the player must not bring the banner back after the purchase.
        GeneralActionBus.getInstance().post("show_player");
        awaitPanel(PanelState.EXPANDED);
        activity.onBackPressed();
        awaitPanel(PanelState.COLLAPSED);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void aDetailThatHidesTheBannerHidesItAndThePlayerUntilItCloses() {
        MasterDetailViewGroup screen = screen("");
        await(() -> banner().getChildCount() > 0);
        UIObject detail = WebView.createUIObject(screen, "<p>Hello</p>");
        detail.getPrivateParams().addAttribute(new UIAttribute("hide_banner", true));
        detail.getPrivateParams().addAttribute(new UIAttribute("hide_player", true));
        // Opening applies the detail's hide attributes at once, since both assertions below run
        // without waiting.
        screen.openView(screen, detail);
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0, panel.getPanelHeight());

        // true means the screen handled back by closing its detail instead of leaving it to the
        // activity.
        assertTrue(screen.onBackPressed());
        await(() -> detailCount() == 0);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(playerHeight(), panel.getPanelHeight());
    }

    @Test
    public void anAutoHidePlayerShowsWhilePlayingAndHidesItsDelayAfterPlaybackStops() {
        // A bottom_auto_hide_delay of 1 behaves as about a second here: the panel still shows 512
        // ms after pausing and is gone after 1216 ms.
        screen("'bottom_auto_hide': true, 'bottom_auto_hide_delay': 1, 'popup_player_for_audio': false,");
        // Nothing plays yet, so the auto-hidden panel starts with no height.
        assertEquals(0, panel.getPanelHeight());

        PlayerManager.getInstance().play(stream("ch1_ep3"));
        await(() -> states.contains(EntryEvent.State.STARTED));
        run(800);
        assertEquals(playerHeight(), panel.getPanelHeight());
        assertEquals("audio does not pop the player up here", PanelState.COLLAPSED, panel.getPanelState());

        PlayerManager.getInstance().pause();
        // run(500) is 32 frames, 512 ms, still inside the delay.
        run(500);
        assertEquals(playerHeight(), panel.getPanelHeight());
        // 44 more frames bring the time since the pause to 1216 ms, past the delay.
        run(700);
        assertEquals(0, panel.getPanelHeight());
    }

    @Test
    public void playingAudioPopsThePlayerUpUnlessTheDetailHidesIt() {
        MasterDetailViewGroup screen = screen("");
        UIObject detail = WebView.createUIObject(screen, "<p>Hello</p>");
        detail.getPrivateParams().addAttribute(new UIAttribute("hide_player", true));
        screen.openView(screen, detail);
        PlayerManager.getInstance().play(stream("ch1_ep3"));
        await(() -> states.contains(EntryEvent.State.STARTED));
        run(800);
        // While the detail hides the player, a started audio stream leaves the panel collapsed.
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        assertTrue(screen.onBackPressed());
        await(() -> detailCount() == 0);
        // Pausing and playing again gives a new start with no detail open, which is what must
        // expand the panel.
        PlayerManager.getInstance().pause();
        PlayerManager.getInstance().play(stream("ch1_ep3"));
        awaitPanel(PanelState.EXPANDED);
    }

    @Test
    public void inFullScreenTheExpandedPlayerIsFixedAndBackAsksToLeaveFullScreen() {
        List<Boolean> requests = new ArrayList<>();
        // Records every full-screen request the screen posts; the back press below must post
        // exactly one, false.
        FullScreenRequestBus.getInstance().observe().subscribe(requests::add);
        GeneralActionBus.getInstance().post("show_player");
        awaitPanel(PanelState.EXPANDED);

        // With full-screen status on, the expanded panel ignores touch, and back asks to leave
        // full screen instead of collapsing.
        FullScreenStatusBus.getInstance().post(true);
        assertFalse(panel.isTouchEnabled());
        activity.onBackPressed();
        assertEquals(1, requests.size());
        assertFalse(requests.get(0));
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        // Once status is off, touch returns and back collapses the panel as usual.
        FullScreenStatusBus.getInstance().post(false);
        assertTrue(panel.isTouchEnabled());
        activity.onBackPressed();
        awaitPanel(PanelState.COLLAPSED);
    }
}
