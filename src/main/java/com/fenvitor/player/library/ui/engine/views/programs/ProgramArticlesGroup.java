/*
 * A UI component that fills a nested child layout with program items. After its view is prepared,
 * it builds the child component named by the "layout" attribute. It then subscribes to the
 * station's channels, and on every update filters and orders them through ProgramsUtils. It then
 * walks the child tree depth first, giving each ArticlePreview the next item in order. The
 * show_channel attribute decides whether items are channels or streams. The header either opens a
 * configured target or a full list view. clean ends the subscription and the child.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/*
 * Fills the article previews of its child layout with the station's streams or channels,
 * filtered and sorted according to the UI attributes.
 */
public class ProgramArticlesGroup extends Preview {
    // the actual typename
    public static final String TYPENAME = "program_articles_group";

    /**
     * Kept so clean can stop channel updates.
     */
    private Subscription subscription;

    private UIComponent childComponent;
    /**
     * Only one of these drives filling. A non-null streams list means stream mode; otherwise
     * channels is used.
     */
    private List<Stream> streams = null;
    private List<Channel> channels = null;
    /**
     * Cursor over the ArticlePreview slots, advanced once per slot during a fill.
     */
    private int streamIndex = 0;
    private String titleText;
    private UIObject layoutObject;
    private String type;
    private String contentType;
    private List<String> lowPriorityIds ;
    private boolean sort;
    private boolean considerPositionOnSort; //consider position when is just sort
    private boolean considerPosition;
    private List<String> filterStreams;
    private List<String> filterHideStreams;
    private boolean showChannel;


    public ProgramArticlesGroup(AppCompatActivity activity, UIComponent parent,
                                FragmentManager fragmentManager, UIObject params,
                                UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        // Attribute defaults: sort and consider_position_for_sort are true, and consider_position
        // and show_channel are false. The list filters are null when absent.
        titleText = getUIAttributeStringValue("title", null);
        layoutObject = getUIAttributeUIObjectValue("layout", null);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
        lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        sort = getUIAttributeBooleanValue("sort", true);
        considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        considerPosition = getUIAttributeBooleanValue("consider_position", false);
        filterStreams = getUIAttributeStringListValue("streams", null);
        filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
        showChannel = getUIAttributeBooleanValue("show_channel", false);
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected void prepareView(View view) {
        LinearLayout linearLayout = view.findViewById(R.id.linear);

        // Requires a "layout" attribute with a typename. The child is built with this component as
        // its parent and added before loading, so the first update has slots to fill.
        childComponent = UIComponentFactory.getUIComponent(
                layoutObject.getAttribute("typename").getValue().toString(),
                layoutObject.getParams(),
                layoutObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());
        linearLayout.addView(childComponent.getView());

        loadStreams();
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    protected void onHeaderClicked() {
        // A "target" attribute with a typename is opened after receiving this component's params.
        // Without one, the header opens the channel list or the stream list depending on
        // show_channel.
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if (target != null && target.getAttribute("typename") != null) {
            target.applyParentParams(this);
            openView(target);
        } else {
            if (showChannel) {
                openView(ProgramChannelsView.createUIObject(this));
            } else {
                openView(ProgramStreamsView.createUIObject(this));
            }
        }
    }

    private void loadStreams() {
        // The callback runs on each channel emission, and each run rebuilds the items and refills
        // the slots from scratch.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> allChannels) {

                // The filtered channels are stored first. In channel mode they are then replaced
                // by the built list, which is filtered, ordered and prioritised.
                List<Channel> filteredChannels = ProgramsUtils.filterChannels(allChannels, filterStreams, filterHideStreams);
                channels = filteredChannels;
                List<Object> objects =  ProgramsUtils.builder(filteredChannels)
                                             .withShowChannel(showChannel)
                                             .withType(type)
                                             .withContentType(contentType)
                                             .withLowPriorityIds(lowPriorityIds)
                                             .withSort(sort)
                                             .withConsiderPosition(considerPosition)
                                             .withConsiderPositionOnSort(considerPositionOnSort)
                                             .build();
                if (showChannel) {
                    channels = (List) objects;
                    log("populate with", channels.size(), "channels");
                } else {
                    streams = (List) objects;
                    log("populate with", streams.size(), "streams");
                }


                // Resetting the cursor makes each update refill from the first slot.
                streamIndex = 0;
                populateChildren(childComponent);

                // A title is derived only when none was configured and none was derived earlier,
                // so later updates keep the first derived title.
                if (titleText == null) {
                    if (streams != null && streams.size() > 0) {
                        titleText = streams.get(0).getChannel().getName();
                        setTitle(titleText);
                    } else if (channels != null && channels.size() > 0) {
                        titleText = channels.get(0).getName();
                        setTitle(titleText);
                    }
                }
            }
        });
    }

    /**
     * Depth-first fill. Each ArticlePreview consumes one index, even when it is hidden for lack of
     * items. Other components recurse into their children and are then told their children
     * changed. For example, with 3 previews and 2 streams, the first two are filled, the third is
     * hidden, and the index ends at 3.
     */
    private void populateChildren(UIComponent component) {
        if(component instanceof ArticlePreview) {
            ArticlePreview preview = (ArticlePreview) component;
            if(streams != null) {
                if (streamIndex < streams.size()) {
                    Stream s = streams.get(streamIndex);
                    log("insert stream", s.getName());
                    preview.setHidden(false);
                    preview.setContent(s);
                } else {
                    preview.setHidden(true);
                }
            } else {
                if (streamIndex < channels.size()) {
                    Channel c = channels.get(streamIndex);
                    log("insert channel", c.getName());
                    preview.setHidden(false);
                    preview.setContent(c);
                } else {
                    preview.setHidden(true);
                }
            }

            streamIndex++;
        } else {
            if (component.getChildren() != null) {
                for (UIComponent child : component.getChildren()) {
                    populateChildren(child);
                }
            }
            component.onChildrenUpdated();
        }
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public void clean() {
        // The subscription is ended before the child is cleaned, so no update refills a child that
        // is being torn down.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
