/*
 * Robolectric tests of navigation on the station screen the start builds. Details are opened by
 * the player's stream list button, by OpenHtmlBus and by a left-menu channel row, and they are
 * closed by back or show_home. The left drawer is opened and closed by GeneralActionBus actions.
 * Details are counted as children of R.id.detailContent, and the base class's frame-by-frame waits
 * let slide animations run before each check.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import static com.fenvitor.player.library.ui.engine.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.Test;

/** Navigation on station1's screen as the start builds it. */
public class StationScreenTest extends StationScreenTestBase {

    @Test
    public void aChildOpensADetailThatSlidesInAndBackClosesIt() {
        // the player's stream list button opens the programs list as a detail
        view(R.id.stream_list_button).performClick();
        // The detail is added at once on click; only its slide-in is awaited.
        assertEquals(1, detailCount());
        View detail = ((ViewGroup) view(R.id.detailContent)).getChildAt(0);
        // slid in over the main component, with the title bar of the programs list
        await(() -> detail.getX() == 0 && detail.getWidth() == view(R.id.main).getWidth());
        assertEquals("Programs", find(detail, Toolbar.class).getTitle());

        activity.onBackPressed();
        await(() -> detailCount() == 0);
        // The back closed only the detail and did not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWhileADetailClosesClosesItOnceAndTheNextBackClosesTheDetailUnderIt() {
        view(R.id.stream_list_button).performClick();
        OpenHtmlBus.getInstance().post("<p>Hello</p>");
        await(() -> detailCount() == 2);
        // 300 ms (19 frames) lets the second detail finish sliding in, so the two backs reach a
        // detail that is fully open.
        run(300);
        activity.onBackPressed();
        // This second back comes while the first close is still running and must not close the
        // programs detail too.
        activity.onBackPressed();
        await(() -> detailCount() == 1);
        run(300);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        await(() -> detailCount() == 0);
    }

    @Test
    public void openLeftMenuOpensTheDrawerAndCloseLeftMenuClosesIt() {
        // In the started layout the drawer is the sliding layout's grandparent.
        DrawerLayout drawer = (DrawerLayout) view(R.id.sliding_layout).getParent().getParent();
        GeneralActionBus.getInstance().post("open_left_menu");
        await(() -> drawer.isDrawerOpen(Gravity.START));
        assertTrue(((ViewGroup) view(R.id.left)).getChildCount() > 0);

        GeneralActionBus.getInstance().post("close_left_menu");
        // isDrawerVisible stays true during the closing slide, so this waits until the drawer is
        // fully off screen, not just closing.
        await(() -> !drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void aChannelRowOfTheLeftMenuOpensTheChannelDetail() {
        GeneralActionBus.getInstance().post("open_left_menu");
        RecyclerView channels = find(view(R.id.left), RecyclerView.class);
        // Both channel rows must be laid out and the list shown before the second row is clicked.
        await(() -> channels.isShown() && channels.getChildCount() == 2);
        channels.getChildAt(1).performClick();
        await(() -> detailCount() == 1);
        await(() -> {
            // findViewById gives null until the detail's channel view exists, hence the null check
            // inside the wait.
            TextView name = view(R.id.detailContent).findViewById(R.id.channel_name);
            return name != null && "Evening Mix".equals(name.getText().toString());
        });
    }

    @Test
    public void showHomeClosesEveryDetail() {
        view(R.id.stream_list_button).performClick();
        OpenHtmlBus.getInstance().post("<p>Hello</p>");
        await(() -> detailCount() == 2);

        GeneralActionBus.getInstance().post("show_home");
        // No await: show_home removes every detail synchronously.
        assertEquals(0, detailCount());
    }

    @Test
    public void anHtmlDetailOpensFromOpenHtmlBus() {
        OpenHtmlBus.getInstance().post("<p>Hello</p>");
        await(() -> detailCount() == 1);
        WebView web = find(view(R.id.detailContent), WebView.class);
        // The posted HTML is loaded unchanged through loadDataWithBaseURL.
        assertEquals("<p>Hello</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
