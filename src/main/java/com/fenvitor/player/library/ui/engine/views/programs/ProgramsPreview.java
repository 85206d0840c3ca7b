/*
 * Shows up to a configured number of a station's channels or streams as rows inside a preview
 * block, with every option read from UI attributes when the object is built. prepareView locates
 * the spinner, content and message views, reserves height for the rows and subscribes to the
 * station's channels. Each emission is filtered, turned into an ordered entry list by
 * ProgramsUtils, and the rows are rebuilt, each with a click listener chosen by element type.
 * Stream clicks toggle play or pause and send analytics, channel clicks open a channel view or a
 * narrowed program list, and the header opens a configurable target. clean must run when the
 * preview is discarded, to end the subscription and empty the rows.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Preview listing the channels and streams of a station.
 */
public class ProgramsPreview extends Preview {

    private final static String TAG = "ProgramsPreview";
    public static final String TYPENAME = "programs_preview";

    private SpinKitView loadingIndicator;
    private ViewGroup content;
    private TextView message;

    // subscription to the station's channels
    private Subscription subscription;
    /**
     * Caps how many rows loadEntries adds and sets the height reserved in prepareView; it defaults
     * to 3.
     */
    private int count = getUIAttributeIntValue("count", 3);
    private String emptyMessage = getUIAttributeStringValue("empty_message", StringsManager.getInstance().getString(R.string.an_programs_empty));
    private String type = getUIAttributeStringValue("type", null);
    private String contentType = getUIAttributeStringValue("content_type", null);
    private boolean showChannel = getUIAttributeBooleanValue("show_channel", false);
    /**
     * Background handed to every row builder; the "background" attribute is used separately for
     * the content area in card layout.
     */
    private int backgroundColor = getColorUIAttribute("content_background", getContext().getResources().getColor(R.color.an_preview_content_background));
    private int accentColor = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
    private int downloadProgressColor = getColorUIAttribute("download_progress_color", getColor(R.color.an_programs_download_progress));
    private List<String> lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
    private boolean sort = getUIAttributeBooleanValue("sort", true);
    private boolean considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
    private boolean considerPosition = getUIAttributeBooleanValue("consider_position", false);
    private boolean hideIfEmpty = getUIAttributeBooleanValue("hide_if_empty", false);
    /**
     * If this equals ProgramChannelView.TYPENAME, a click on a multi-stream channel opens that
     * view; any other value opens a ProgramsList narrowed to the channel.
     */
    private String channelTarget = getUIAttributeStringValue("channel_target", ProgramChannelView.TYPENAME); // program list or separate channel view
    private boolean highlighted = getUIAttributeBooleanValue("highlighted", false);
    private boolean cardLayout = getUIAttributeBooleanValue("card_layout", false);

    public ProgramsPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    public void clean() {
        // The subscription is ended before content is cleared, so no late emission rebuilds rows;
        // a null content also makes loadEntries return at once.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (content != null) {
            cleanContent();
            content = null;
        }
    }

    @Override
    protected void onHeaderClicked() {
        // Falls back to the station's program list when no target is configured or the target has
        // no typename.
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if (target == null || target.getAttributeStringValue("typename", null) == null) {
            target = ProgramsList.createUIObject(this, getStationId());
        }
        openView(target);
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_programs_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.programs_preview_content;
    }

    @Override
    protected void prepareView(View view) {
        loadingIndicator = view.findViewById(R.id.spin_kit);
        int loadingIndicatorColor = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        CubeGrid drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);
        loadingIndicator.getIndeterminateDrawable().setColor(loadingIndicatorColor);

        content = view.findViewById(getContentViewId());
        // Reserves room for count rows before data arrives, for example 3 rows of 60 px give 180
        // px; loadEntries later switches this to WRAP_CONTENT.
        content.getLayoutParams().height = count * getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_preview_entry_height);
        message = view.findViewById(R.id.message);

        // The callback runs on every channel emission, and the "streams" and "hidden_streams"
        // lists are read again each time before the rows are rebuilt.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                loadEntries(ProgramsUtils.filterChannels(channels, getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null)));
            }
        });

        // The content background is set only in card layout, and defaults to transparent.
        if (cardLayout) {
            content.setBackgroundColor(getColorUIAttribute("background", Color.TRANSPARENT));
        }
    }

    /**
     * Clean the entry views and remove all children
     */
    private void cleanContent() {
        // Only ProgramsPreviewEntry children are cleaned, which releases their subscriptions and
        // listeners; removeAllViews then detaches every child.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgramsPreviewEntry)
                ((ProgramsPreviewEntry) content.getChildAt(i)).clean();
        }
        content.removeAllViews();
    }

    // load elements who can be both Channels or Streams
    private void loadEntries(List<Channel> channels) {
        // Null channel lists are ignored, and a null content means clean has already run.
        if (channels == null || content == null) return;

        log("loadEntries " + channels.size());

        // Clearing first makes a repeated emission replace the rows instead of appending to them.
        cleanContent();

        List<Object> entries = ProgramsUtils.builder(channels)
                .withShowChannel(showChannel)
                .withType(type)
                .withContentType(contentType)
                .withLowPriorityIds(lowPriorityIds)
                .withSort(sort)
                .withConsiderPosition(considerPosition)
                .withConsiderPositionOnSort(considerPositionOnSort)
                .build();

        // For example, with count 3 and 5 entries, 3 rows are added and the third is flagged last
        // so it can drop its divider; with 2 entries, the second is last.
        int size = Math.min(count, entries.size());
        for (int i = 0; i < size; i++) {
            addEntryElement(entries.get(i), i == size - 1);
        }

        // handle empty case
        if (size == 0) {
            // An empty result either hides the whole preview or shows the empty message, depending
            // on hide_if_empty.
            if (hideIfEmpty) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                message.setText(emptyMessage);
                // WRAP_CONTENT makes the message visible; the non-empty branch collapses it to
                // height 0.
                message.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            // Needed because an earlier empty emission may have hidden the view or shown the
            // message.
            view.setVisibility(View.VISIBLE);
            message.setText(null);
            message.getLayoutParams().height = 0;
        }

        // The spinner is hidden and content resized after every emission, including an empty one,
        // so loading ends at the first result.
        content.setVisibility(View.VISIBLE);
        content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        loadingIndicator.setVisibility(View.GONE);
    }

    // add a cell for a stream/channel element
    private void addEntryElement(Object element, boolean isLast) {
        // Each element becomes one StreamView; Channels and Streams get a click listener, and any
        // other element type gets none.
        Log.d(TAG, "addEntryElement -> element:" + element.getClass());
        StreamView.Builder builder = new StreamView.Builder(getContext())
                .setAccentColor(accentColor)
                .setTextColor(getContentTextColor())
                .setBackGroundColor(backgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .setHighlight(highlighted)
                .setCardLayout(cardLayout)
                .setParent(this)
                .setFragmentManager(getFragmentManager())
                .setEntryElement(element)
                .setIsLast(isLast);
        // decide what is on click for channel/stream types
        if (element instanceof Channel) {
            builder = builder.withOnClickListener(channelOnClickListener((Channel) element));
        } else if (element instanceof Stream) {
            builder = builder.withOnClickListener(streamOnClickListener((Stream) element));
        }

        content.addView(builder.build());
    }

    // add a placeholder cell for a native ad
    private void addNativeAd(int position) {
        Log.d(TAG, "addNativeAd");
        // Inserts a full-width, wrap-content magenta row at the given child index of content.
        LinearLayout adEntry = new LinearLayout(getContext());
        adEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adEntry.setBackgroundColor(Color.MAGENTA);
        getUIAttribute("ad_unit");
        content.addView(adEntry, position);
    }

    // return onClick implementation for a stream/entry element
    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null stream makes the click do nothing.
                if (stream == null) return;
                EntryEvent event = PlayerManager.getInstance().getLastEvent();

                // if input is ctl present dialog
                if (stream.getType() == Stream.TypeEnum.CTL) {
                    String number = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());
                    String description = StringsManager.getInstance().getString(R.string.an_ctl_description);
                    String warning = StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
                    CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), number, description + " " + warning);
                }

                // check for already playing entry stream
                if (event != null && event.getEntry() != null && event.getEntry().getId() != null && event.getEntry().getId().equals(stream.getId()) && event.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().triggerPlay(stream);
                }
                // send the tracking info
                AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.preview);
            }
        };
    }

    // return onClick implementation for a channel element
    private View.OnClickListener channelOnClickListener(final Channel channel) {
        // A channel with exactly one stream behaves like that stream; a null channel, or one with
        // zero or several streams, gets a listener that opens a channel view instead.
        if (channel == null || channel.getStreams().size() != 1) { // channel case - has multiple streams
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guard handles the null channel that the branch above lets through.
                    if (channel == null) return;

                    // open a dedicated channel view
                    if (ProgramChannelView.TYPENAME.equals(channelTarget)) {
                        UIObject target = ProgramChannelView.createUIObject(ProgramsPreview.this, channel.getId());
                        openView(target);
                    } else { // or render a more specific ProgramsList
                        UIObject target = ProgramsList.createUIObject(ProgramsPreview.this, getStationId(), channel.getId());
                        openView(target);
                    }
                }
            };
        } else {
            // delegate to the unique stream
            return streamOnClickListener(channel.getStreams().get(0));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
