/*
 * Supplies the tabs of the programs list pager. getCount decides how many content tabs there are
 * from the content type, the hide_tabs flag and the audio and video channel counts taken at
 * construction. It then appends a downloads tab and a personal-recordings tab when they have
 * content, caching the count and both indices. getItem and getPageTitle depend on those indices,
 * so they hold only after getCount has run, and notifyDataSetChanged clears the cache so that the
 * next getCount recomputes it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * Pager adapter for Programs list. Will display a tab as All, Audio or Video, depending on the
 * tab-parameter and on the existing channels.
 */

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "ProgramPagerAdapter";
    /**
     * Length limit passed to StringUtil.truncateText for channel-name tab titles.
     */
    private static final int TRUNCATE_AT = 25;

    private ProgramsList programsList;
    private List<Channel> channels;
    private String contentType;
    private int audioCount;
    private int videoCount;
    private boolean hideTab;
    private ProgramsEnums.ContentType contentTypeEnum;
    /**
     * Positions of the extra tabs; -1 means the tab is absent, since no pager position equals it.
     */
    private int downloadsIndex = -1;
    private int recordingIndex = -1;
    /**
     * Cached tab count; -1 means it must be recomputed.
     */
    private int count = -1;
    private boolean downloadsPresent = false;
    private boolean showDownloadsTab;
    private Subscription subscription;
    private boolean showChannelAsTab;

    public ProgramPagerAdapter(FragmentManager fm, ProgramsList programsList) {
        super(fm);
        Log.d(TAG, "constructor");
        this.programsList = programsList;
        showChannelAsTab = programsList.getUIAttributeBooleanValue("show_channel_as_tab", false);
        // The channels and the audio and video counts are captured only here. A recount after
        // notifyDataSetChanged reuses them, and only the downloads and recordings checks read
        // fresh data.
        channels = programsList.getChannels();
        contentType = programsList
                .getUIAttributeStringValue("content_type", "all");
        audioCount = ProgramsUtils.filterAudioChannels(channels).size();
        videoCount = ProgramsUtils.filterVideoChannels(channels).size();
        hideTab = programsList.getUIAttributeBooleanValue("hide_tabs", false);
        contentTypeEnum = retrieveContentType();
        showDownloadsTab = programsList.getUIAttributeBooleanValue("show_downloads_tab", true);
        downloadsPresent = ProgramsUtils.filterDownloaded(programsList.getChannels()).size() > 0;
    }

    @Override
    public Fragment getItem(int position) {

        // The extra tabs are checked first because their indices follow the content tabs and must
        // take precedence over the content-type mapping.
        if (position == downloadsIndex) {
            // downloads tab
            return ProgramsListFragment.newInstance(programsList, "downloaded", null);

        } else if (position == recordingIndex) {
            // personal recordings list
            return ProgramsListFragment.newInstance(programsList, "personal_recording", null);
        }

        // By default the fragment is built from the position alone; the switch below replaces it
        // for the "all" tab of the channel-tab layout and for the audio and video tabs.
        ProgramsListFragment fragment = ProgramsListFragment.newInstance(programsList, position);

        switch (contentTypeEnum) {
            case TAB_CHANNEL:
                if (position == 0) {
                    fragment = ProgramsListFragment.newInstance(programsList, false);
                }
                break;
            case ALL:
                // Positions 1 and 2 become audio and video lists only when both kinds exist,
                // matching getCount, which creates three content tabs only in that case.
                if (audioCount > 0 && videoCount > 0) {
                    switch (position) {
                        case 1:
                            fragment = ProgramsListFragment.newInstance(programsList, null,
                                    ProgramsEnums.ContentType.AUDIO.getValue());
                            break;
                        case 2:
                            fragment = ProgramsListFragment.newInstance(programsList, null,
                                    ProgramsEnums.ContentType.VIDEO.getValue());
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {

        // A computed count is always at least 1, so any positive value is the cached result.
        if (count > 0) {
            // we know the count (!if notifyDataSetChanged() is called something has changed!)
            return count;
        }

        // default
        count = 1;

        // Example: content type all with 2 audio and 3 video channels gives 3 tabs. With downloads
        // present the count becomes 4 and downloadsIndex 3, and with personal recordings it
        // becomes 5 and recordingIndex 4. With hide_tabs set, one content tab remains.
        if (!hideTab) {
            switch (contentTypeEnum) {
                case TAB_CHANNEL:
                    // add a +1 for the "all" tab
                    count = channels.size() + 1;
                    break;
                case ALL:
                    if (audioCount > 0 && videoCount > 0) {
                        count = 3;
                    }
                    break;
                default:
                    break;
            }
        }

        // Downloads are re-queried through downloadsPresent() on every recount, so this tab
        // follows the current channels.
        if (showDownloadsTab && downloadsPresent()) {
            count++;
            downloadsIndex = count - 1;
        }

        String stationId = programsList.getStationId();
        // The personal-recordings channel is read from RecordingsManager on every recount, and its
        // tab is added only when it has at least one stream.
        Channel personalRecordingsChannel = RecordingsManager.getInstance().getRecordingsObservable(stationId).getValue();
        if (personalRecordingsChannel.getStreams().size() > 0) {
            count++;
            recordingIndex = count - 1;
        }

        Log.d(TAG, "count=" + count);
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Any position without a specific title, such as position 0, gets the "all" string.
        String title = StringsManager.getInstance().getString(R.string.an_all);
        if (position == downloadsIndex) {
            title = StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_title);
        } else if (position == recordingIndex) {
            // audio recordings
            title = StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title);
        } else {
            switch (contentTypeEnum) {
                case TAB_CHANNEL:
                    if (position > 0) {
                        // Position 1 shows the name of channels.get(0), shortened by
                        // StringUtil.truncateText with the limit TRUNCATE_AT (25).
                        title = StringUtil.truncateText(channels.get(position - 1).getName(), TRUNCATE_AT);
                    }
                    break;
                case ALL:
                    switch (position) {
                        case 1:
                            title = StringsManager.getInstance().getString(R.string.an_audio);
                            break;
                        case 2:
                            title = StringsManager.getInstance().getString(R.string.an_video);
                            break;
                        default:
                            break;
                    }
                    break;
                // With a single audio or video content type, every content position carries that
                // type's name.
                case AUDIO:
                    title = StringsManager.getInstance().getString(R.string.an_audio);
                    break;
                case VIDEO:
                    title = StringsManager.getInstance().getString(R.string.an_video);
                    break;
                default:
                    break;
            }
        }
        return title;
    }

    /**
     * Matches the value of the content_type to an enum object to be used in the switches
     * @return the {@link ProgramsEnums.ContentType} enum.
     */
    private ProgramsEnums.ContentType retrieveContentType() {
        // show_channel_as_tab overrides content_type. The value is upper-cased with
        // Locale.ENGLISH, so "audio" maps to AUDIO under any device locale, and a value naming no
        // constant makes valueOf throw IllegalArgumentException.
        return ProgramsEnums.ContentType.valueOf(
                (showChannelAsTab ? "tab_channel" : contentType).toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        // Resetting the count and both indices before notifying makes the pager's next getCount
        // call rebuild the tab layout.
        count = -1;
        downloadsIndex = -1;
        recordingIndex = -1;
        super.notifyDataSetChanged();
    }

    /**
     *
     * @return if at least one channel has at least one stream downloaded.
     */
    private boolean downloadsPresent(){
        return ProgramsUtils.filterDownloaded(programsList.getChannels()).size()>0;
    }
}
