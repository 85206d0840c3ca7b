/*
 * Shows one channel as a scrolling list. generateView subscribes to the station's channel updates
 * and picks the channel whose id matches the channel_id attribute; loadContent then rebuilds the
 * adapter from buildAdapterData on each match. The list starts with a ProgramChannelHeader. It
 * then holds either the streams in their own order, when the first stream is live, or the streams
 * grouped under today, yesterday and past-show headers. The constructor records a first-run flag
 * in shared preferences, which onViewOpened uses to show the tooltip dialog, and clean ends the
 * subscription and detaches the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Displays the content of a Channel
 */
public class ProgramChannelView extends UIComponent {
    public static final String TYPENAME = "program_channel";
    /**
     * Preference key whose stored false marks that a ProgramChannelView has already been
     * constructed once with this app's preferences.
     */
    private static final String KEY_OPENED_FIRST_TIME = "program_channel_view_opened";

    private Subscription channelSubscription;
    private RecyclerView channelItemList;
    private ProgramChannelItemAdapter channelItemAdapter;
    private SharedPreferences userSharedPreferences;

    // true only the first time this view is ever opened, used to show the tooltip dialog
    private boolean firstTimeOpened;

    /**
     * Read from the UI attributes during field initialisation; when no channel_id attribute is
     * set, the fixed id given here is used.
     */
    private String channelId = getUIAttributeStringValue("channel_id", "b218f25a08db8e69b56070fe1f109bd7");
    /**
     * Set by the subscription callback to the latest matching channel and cleared in clean.
     */
    private Channel channel;

    /**
     * Pattern for creating a new instance
     */
    public static UIObject createUIObject(UIComponent parent, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // The channel id is carried as a private attribute under the same key that the channelId
        // field reads.
        uiObject.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return uiObject;
    }


    /**
     * Constructor
     */
    public ProgramChannelView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);

        userSharedPreferences = activity.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
        // The flag defaults to true, so it is true only when no earlier instance has written
        // false. False is written at once, so the tooltip depends on the view being constructed,
        // not on it actually being opened.
        firstTimeOpened = userSharedPreferences.getBoolean(KEY_OPENED_FIRST_TIME, true);
        if (firstTimeOpened) {
            // The in-memory field keeps true for this instance, so this instance still shows the
            // tooltip after the stored value changes.
            userSharedPreferences.edit().putBoolean(KEY_OPENED_FIRST_TIME, false).apply();
        }
    }

    /**
     * Creates the UI of this view
     */
    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_program_channel_view, null);

        // set up the list
        channelItemList = view.findViewById(R.id.list);
        channelItemList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The callback can run on every channel-list emission, and each one rescans the list.
        // Every channel whose id equals channelId, ignoring case, replaces channel and rebuilds
        // the adapter, so with several matches the last one is shown.
        channelSubscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                for (Channel channel : channels) {
                    if (channel.getId().equalsIgnoreCase(channelId)) {
                        ProgramChannelView.this.channel = channel;
                        loadContent();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewOpened() {
        super.onViewOpened();
        // The dialog is committed with commitAllowingStateLoss so it can still be added after the
        // activity state is saved; any exception is only printed, and the view then opens without
        // the tooltip.
        if (firstTimeOpened) {
            try {
                ProgramChannelViewTooltipDialog tooltipDialog = new ProgramChannelViewTooltipDialog();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(tooltipDialog, "tooltip_dialog");
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clean up any leaks related to this resource
     */
    @Override
    public void clean() {
        // Ending the subscription first stops later callbacks from reassigning channel or the
        // adapter after cleanup.
        super.clean();

        // unregister listeners on shared resources
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
            channelSubscription = null;
        }

        // release the adapter
        if (channelItemList != null) {
            Log.d(TAG, "cleanList");
            channelItemAdapter = null;
            // Detaching the adapter drops the RecyclerView's reference to the item list and to the
            // fragment manager passed in loadContent.
            channelItemList.setAdapter(null);
        }


        channel = null;
    }

    /**
     * Load the content in the adapter
     */
    private void loadContent() {

        // get data
        final List<ProgramChannelItem> items = buildAdapterData(channel);

        // construct a new adapter instance
        channelItemAdapter = new ProgramChannelItemAdapter(items, getFragmentManager());
        // A new adapter replaces the old one on every matching emission, so the whole list is
        // rebuilt each time.
        channelItemList.setAdapter(channelItemAdapter);
    }

    /**
     * Build the list of items that will be displayed
     */
    private List<ProgramChannelItem> buildAdapterData(Channel channel) {
        // Example: with three non-live streams, two created today and one yesterday, the result is
        // [channel header, today header, s1, s2, yesterday header, s3]. A channel with no streams
        // yields only the channel header, because every group stays empty.
        List<ProgramChannelItem> items = new ArrayList<>();
        // The first stream's live flag decides the layout for the whole channel.
        if (!channel.getStreams().isEmpty() && channel.getStreams().get(0).getLive()){
            for (Stream stream : channel.getStreams()){
                items.add(new StreamItem(stream));
            }
        } else {
            // group the streams by creation day
            List<ProgramChannelItem> yesterdayItems = new ArrayList<>();
            List<ProgramChannelItem> othersItems = new ArrayList<>();
            for (Stream stream : channel.getStreams()) {
                // Each stream goes into exactly one group, tested for today first and then
                // yesterday, and keeps its relative order; today's streams collect directly in
                // items.
                if (DateUtil.isToday(stream.getCreationTime()))
                    items.add(new StreamItem(stream));
                else if (DateUtil.isYesterday(stream.getCreationTime()))
                    yesterdayItems.add(new StreamItem(stream));
                else
                    othersItems.add(new StreamItem(stream));
            }

            // add headers (if we have items in the period)
            if (items.size() > 0)
                items.add(0, new HeaderItem(StringsManager.getInstance().getString(R.string.an_today)));
            // Each header is inserted at index 0 of its group, so it always precedes its streams,
            // and an empty period gets no header.
            if (yesterdayItems.size() > 0)
                yesterdayItems.add(0, new HeaderItem(StringsManager.getInstance().getString(R.string.an_yesterday)));
            if (othersItems.size() > 0)
                othersItems.add(0, new HeaderItem(StringsManager.getInstance().getString(R.string.an_past_shows)));

            // add the other/yesterday items
            items.addAll(yesterdayItems);
            // Final group order is today, yesterday, then all older streams.
            items.addAll(othersItems);
        }

        // add headers, first item
        items.add(0, new ProgramChannelHeader(channel));

        // The channel header was inserted last at index 0, so it comes first in both the live and
        // the grouped layout.
        return items;
    }

    /**
     * @return title (UIObject attribute 'title' or default an_programs_title)
     */
    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    /**
     * @return the type name of this view
     */
    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
