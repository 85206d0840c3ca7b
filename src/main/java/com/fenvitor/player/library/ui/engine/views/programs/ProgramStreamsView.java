/*
 * Lists the streams of a station's channels as articles. loadArticles posts a runnable that
 * subscribes to channel updates, and each emission filters the channels by the include and hidden
 * lists. It then takes either the sorted, filtered streams or every stream of every remaining
 * channel, sets a title and passes the streams to onArticlesLoaded. clean removes any pending
 * runnable and ends the subscription, and createUIObjectForChannel builds a configuration that
 * shows one channel's streams unsorted.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlesList;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramStreamsView extends ArticlesList {
    public static final String TYPENAME = "program_streams";

    private String type = getUIAttributeStringValue("type", null);
    private String contentType = getUIAttributeStringValue("content_type", null);
    private List<String> lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
    private boolean sort = getUIAttributeBooleanValue("sort", true);
    private boolean considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
    private List<String> filterStreams = getUIAttributeStringListValue("streams", null);
    private List<String> filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
    private String title = getUIAttributeStringValue("title", null);
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * view; it carries the deferred subscription.
     */
    private Handler handler = new Handler();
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
    public ProgramStreamsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        log("filterStreams=" + filterStreams);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // set title
        if (this.title != null) {
            setTitle(this.title);
        }
    }

    /**
     * Shared logic inside Article Lists
     */
    @Override
    protected void loadArticles() {
        // A delay of 0 still defers the subscription to a later pass of the message loop instead
        // of subscribing inside loadArticles.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {

                        // first filter channels to be displayed
                        channels = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);

                        // filter streams
                        List<Stream> streams = new ArrayList<>();
                        // Only the sorted path applies the type, content type and low-priority
                        // settings; otherwise streams are concatenated channel by channel in list
                        // order.
                        if (sort) {
                            streams = ProgramsUtils.filterAndSortStreams(channels, type, contentType,
                                    lowPriorityIds, considerPositionOnSort);
                        } else {
                            for (Channel channel : channels) {
                                streams.addAll(channel.getStreams());
                            }
                        }

                        // set title
                        if (title == null && !streams.isEmpty()) {
                            // Without a configured title, the first stream's channel name is used;
                            // when no streams remain, the title is left unchanged.
                            setTitle(streams.get(0).getChannel().getName());
                        }

                        log("populate with", streams.size(), "items");
                        onArticlesLoaded(streams);
                    }
                });
            }
        }, 0);
    }

    /**
     * Helper, shows all streams from the given channel
     */
    public static UIObject createUIObjectForChannel(UIComponent parent, String channelId) {
        UIObject obj = new UIObject(TYPENAME, parent);

        // add pre-filter for the desired channel
        obj.getPrivateParams().addAttribute(new UIAttribute("streams", Arrays.asList(channelId)));
        // The channel id becomes the single entry of the streams include list passed to
        // filterChannels. Sort is turned off, so that channel's streams appear in their own order
        // without the type and priority filtering.
        obj.getPrivateParams().addAttribute(new UIAttribute("sort", false));

        return obj;
    }

    @Override
    public void clean() {
        super.clean();
        // Removing pending callbacks first means that a clean before the posted runnable has run
        // leaves no subscription ever made; an existing subscription is then ended.
        handler.removeCallbacksAndMessages(null);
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
