/*
 * Lists a station's channels as articles. loadArticles subscribes to channel updates and filters
 * the channels by the configured include and hidden lists. It then either reorders the channels by
 * their sorted streams or passes them through filterStreamChannels, and hands the result to
 * onArticlesLoaded. Settings come from UI attributes read during field initialisation, and clean
 * ends the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramChannelsView extends ArticlesList {
    public static final String TYPENAME = "program_channels";

    private String type = getUIAttributeStringValue("type", null);
    private String contentType = getUIAttributeStringValue("content_type", null);
    /**
     * Attributes are read once when the object is built; sort and consider_position_for_sort
     * default to true and the others to null.
     */
    private List<String> lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
    private boolean sort = getUIAttributeBooleanValue("sort", true);
    private boolean considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
    private List<String> filterStreams = getUIAttributeStringListValue("streams", null);
    private List<String> filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
    private String title = getUIAttributeStringValue("title", null);
    private Subscription subscription;

    /**
     * Pattern for creating a new UIObject
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    /**
     * @constructor
     */
    public ProgramChannelsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // set title
        if (this.title != null) {
            // A configured title is set once here; without one, the subscription callback sets the
            // default programs title on every emission.
            setTitle(this.title);
        }
    }

    /**
     * Shared logic inside Article Lists
     */
    @Override
    protected void loadArticles() {
        // The callback runs again on every channel-list emission, until clean() ends the
        // subscription.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                // filterChannels receives the include list and the hidden list, and either may be
                // null when its attribute is absent.
                channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);

                if (sort) {
                    List<Stream> outStreams = ProgramsUtils.filterAndSortStreams(channels, type, contentType,
                            lowPriorityIds, considerPositionOnSort);
                    // rebuild the channel list in the order of the sorted streams
                    List<String> channelsIds = new ArrayList<>();
                    // The channel list is rebuilt from the sorted streams, with each channel
                    // placed once at the position of its first stream. Example: sorted streams A1,
                    // B2, A3 give channels [A, B]. A channel with no stream left after
                    // filterAndSortStreams is dropped.
                    channels.clear();
                    for (Stream stream : outStreams) {
                        // put each channel only once
                        if (!channelsIds.contains(stream.getChannel().getId())) {
                            channels.add(stream.getChannel());
                            channelsIds.add(stream.getChannel().getId());
                        }
                    }

                } else {
                    // Without sorting, the list is passed to filterStreamChannels and loaded in
                    // whatever state that call leaves it, in the order filterChannels produced.
                    ProgramsUtils.filterStreamChannels(channels, type, contentType,
                            lowPriorityIds);
                }

                if (title == null) {
                    setTitle(StringsManager.getInstance().getString(R.string.an_programs_title));
                }

                log("populate with", channels.size(), "items");
                onArticlesLoaded(channels);
            }
        });
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops later emissions from calling onArticlesLoaded after cleanup.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
