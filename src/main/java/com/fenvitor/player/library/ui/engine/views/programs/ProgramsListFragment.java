package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the programs list: rows of the list's channels (a channel with one stream shows as
 * that stream) or streams, see NewChannelsAndStreamAdapter.
 */
public class ProgramsListFragment extends Fragment {
    private ProgramsList programsList;
    /** "downloaded", "personal_recording" or null. */
    private String listType;
    /** "audio", "video" or null for the list's content_type. */
    private String contentType;
    /** In a tab a channel, the tab's position; tab 0 shows all. */
    private int position;
    private boolean showChannel = true;

    /** The downloaded streams, the personal recordings, or the content of the type. */
    public static ProgramsListFragment newInstance(ProgramsList programsList, String listType, String contentType) {
        ProgramsListFragment fragment = newInstance(programsList, 0);
        fragment.listType = listType;
        fragment.contentType = contentType;
        return fragment;
    }

    /** The streams of the channel of the tab (tab 0: all, as channels). */
    public static ProgramsListFragment newInstance(ProgramsList programsList, int position) {
        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.programsList = programsList;
        fragment.position = position;
        return fragment;
    }

    /** All the content, as channels or as streams. */
    public static ProgramsListFragment newInstance(ProgramsList programsList, boolean showChannel) {
        ProgramsListFragment fragment = newInstance(programsList, 0);
        fragment.showChannel = showChannel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(NewChannelsAndStreamAdapter.builder(getActivity())
                .withRecycleView(list)
                .withChannels(rows())
                .withBackGroundColor(getResources().getColor(R.color.an_stream_bg_color))
                .withAccentColor(getResources().getColor(R.color.an_accent_background))
                .withDownloadProgressColor(getResources().getColor(R.color.an_programs_download_progress))
                .withChannelTarget(programsList.getChannelTarget())
                .build());
        return list;
    }

    @SuppressWarnings("unchecked")
    private List rows() {
        List<Channel> channels = programsList.getChannels();
        if ("downloaded".equals(listType)) {
            List<Stream> streams = new ArrayList<>();
            for (Channel channel : ProgramsUtils.filterDownloaded(channels)) {
                for (Stream stream : channel.getStreams()) {
                    if (RecordingsManager.getInstance().isDownloaded(stream)) {
                        streams.add(stream);
                    }
                }
            }
            return streams;
        } else if ("personal_recording".equals(listType)) {
            return RecordingsManager.getInstance().getRecordingsObservable(programsList.getStationId()).getValue().getStreams();
        } else if (position > 0) {
            return channels.get(position - 1).getStreams();
        }
        return ProgramsUtils.builder(channels)
                .withShowChannel(showChannel)
                .withContentType(contentType != null ? contentType : programsList.getUIAttributeStringValue("content_type", null))
                .build();
    }
}
