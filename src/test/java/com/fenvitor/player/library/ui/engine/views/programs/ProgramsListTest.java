/*
 * Opens the ProgramsList of STATION through its own factory with show_channel_as_tab set, then
 * reads the tab titles and the rows of a chosen page. Without channel tabs the tabs are All, Audio
 * and Video. With channel tabs, one tab per channel follows All, and a Downloads tab appears once
 * an episode is downloaded.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The programs list with its tabs. */
public class ProgramsListTest extends ProgramsTestBase {

    /**
     * Builds the object with ProgramsList.createUIObject instead of the generic open helper, and
     * adds the tab flag before opening, since the list reads it when it opens.
     */
    private UIComponent programsList(boolean channelTabs) {
        UIObject object = ProgramsList.createUIObject(host, STATION);
        object.getPrivateParams().addAttribute(new UIAttribute("show_channel_as_tab", channelTabs));
        return host.open(object);
    }

    /**
     * Waits until the tab layout has exactly count tabs, then reads their texts in order.
     */
    private List<String> tabs(UIComponent list, int count) {
        TabLayout tabs = list.getView().findViewById(R.id.programs_tabs);
        await(() -> tabs.getTabCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** @return the row titles of the page */
    private List<String> page(UIComponent list, int position, int count) {
        // The pager is taken as the second child of the list view; setCurrentItem without smooth
        // scrolling plus layout lets the page create its view, and instantiateItem is used to get
        // that page's fragment.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) list.getView()).getChildAt(1);
        pager.setCurrentItem(position, false);
        layout();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        List<String> titles = new ArrayList<>();
        for (View row : rows((RecyclerView) fragment.getView(), count)) {
            titles.add(((TextView) row.findViewById(R.id.stream_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listShowsAllAudioAndVideoTabsOfTheServedChannels() {
        UIComponent list = programsList(false);
        assertEquals(Arrays.asList("All", "Audio", "Video"), tabs(list, 3));
        // Page 0 (All) lists both channels.
        assertEquals(Arrays.asList("Morning Show", "Evening Mix"), page(list, 0, 2));
        // the one video of channel2 makes it a video channel
        assertEquals(Arrays.asList("Evening Mix"), page(list, 2, 1));
    }

    @Test
    public void channelTabsAndADownloadsTabOnceAnEpisodeIsDownloaded() {
        // The download finishes before the list opens, so the Downloads tab is there from the
        // start, and page 3 lists just that episode.
        Stream episode = stream("ch1_ep3");
        RecordingsManager.getInstance().startDownload(episode);
        await(() -> RecordingsManager.getInstance().isDownloaded(episode));
        UIComponent list = programsList(true);
        assertEquals(Arrays.asList("All", "Morning Show", "Evening Mix", "Downloads"), tabs(list, 4));
        assertEquals(Arrays.asList("Morning Show Live", "Morning Show: today's edition", "Morning Show: yesterday's edition",
                "Morning Show: first edition"), page(list, 1, 4));
        assertEquals(Arrays.asList("Morning Show: today's edition"), page(list, 3, 1));
    }
}
