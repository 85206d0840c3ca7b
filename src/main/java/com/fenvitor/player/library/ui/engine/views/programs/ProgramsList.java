package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.Collections;
import java.util.List;

import rx.Subscription;

/**
 * The programs list screen: the station's channels (narrowed by the "streams" and
 * "hidden_streams" attributes) in tabs of ProgramsListFragment pages, see ProgramPagerAdapter. A
 * channel row of the shown list opens the channel ("channel_target" "program_channel", the
 * default) or the list of its streams.
 */
public class ProgramsList extends UIComponent {
    public static final String TYPENAME = "programs_list";

    private List<Channel> channels;
    private Subscription channelsSubscription;
    private Subscription channelClickSubscription;
    private Subscription recordingsSubscription;
    private ViewPager pager;

    /** @return the object of the station's programs list */
    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, stationId));
        return object;
    }

    /** @return the object of the programs list of one channel of the station */
    public static UIObject createUIObject(UIComponent parent, String stationId, String channelId) {
        UIObject object = createUIObject(parent, stationId);
        object.getPrivateParams().addAttribute(new UIAttribute("streams", Collections.singletonList(channelId)));
        return object;
    }

    public ProgramsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View layout = getLayoutInflater().inflate(R.layout.an_programs_list, null);
        TabLayout tabs = layout.findViewById(R.id.programs_tabs);
        pager = layout.findViewById(R.id.programs_pager);
        // the pages are added to the pager by its id, so each list needs its own
        pager.setId(View.generateViewId());
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), list -> {
            channels = ProgramsUtils.filterChannels(list, getUIAttributeStringListValue("streams", null),
                    getUIAttributeStringListValue("hidden_streams", null));
            showPages(tabs);
        });
        // a recording added or deleted changes the recordings tab
        recordingsSubscription = RecordingsManager.getInstance().getRecordingsObservable(getStationId()).skip(1)
                .subscribe(recordings -> {
                    if (channels != null) showPages(tabs);
                });
        channelClickSubscription = ProgramsListBus.getInstance().openChannels(this, this::openView);
        return layout;
    }

    private void showPages(TabLayout tabs) {
        ProgramPagerAdapter adapter = new ProgramPagerAdapter(getFragmentManager(), this);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /** @return the channels the pages show, null until they have arrived */
    public List<Channel> getChannels() {
        return channels;
    }

    /** @return the channel_target of the rows of the pages */
    String getChannelTarget() {
        return getUIAttributeStringValue("channel_target", ProgramChannelView.TYPENAME);
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public void clean() {
        super.clean();
        channelsSubscription.unsubscribe();
        channelClickSubscription.unsubscribe();
        recordingsSubscription.unsubscribe();
        // removes the pages from the fragment manager
        pager.setAdapter(null);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
