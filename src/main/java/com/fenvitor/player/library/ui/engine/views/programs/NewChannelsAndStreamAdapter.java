/*
 * A RecyclerView adapter that shows a list of channels and streams. Each Stream, and each Channel
 * with exactly one stream, is drawn as a stream row; every other Channel is drawn as a channel
 * row. getItemViewType picks the row kind, onCreateViewHolder builds the matching view with the
 * StreamView or ChannelView builder, and onBindViewHolder binds the item and attaches the click
 * handler. A stream row click plays or pauses that stream through PlayerManager, places a call
 * first for CTL streams, and reports the action to AnalyticsManager. A channel row click posts a
 * ChannelEvent on ProgramsListBus. The adapter is configured only through the nested Builder.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

public class NewChannelsAndStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = NewChannelsAndStreamAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other and from the default 0.
     */
    private static final int VIEW_STREAM = 100;
    private static final int VIEW_CHANNEL = 101;

    /**
     * Holds Channel or Stream objects; the list given to the Builder is stored by reference, and a
     * null list yields zero rows.
     */
    private List<Object> items;
    private LayoutInflater inflater;
    private int backgroundColor;
    private int textColor;
    private int downloadProgressColor;
    private int accentColor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int channelContentPadding;
    private RecyclerView recyclerView;
    private String channelTarget;
    private boolean highlight;
    private boolean showDate;
    private boolean cardLayout;

    /**
     * Entry point for configuration, because the constructor is private.
     */
    public static Builder builder(final Context context) {
        return new Builder(context);
    }

    /**
     * Reached only from Builder.build, which passes cardLayout before highlight, so the argument
     * order here must stay in step with that call.
     */
    private NewChannelsAndStreamAdapter(Context context,RecyclerView recyclerView,
                                        List items,
                                        int backgroundColor,
                                        int textColor,
                                        int accentColor,
                                        boolean showDate,
                                        int downloadProgressColor,
                                        int channelContentPadding,
                                        String channelTarget,
                                        boolean cardLayout,
                                        boolean highlight) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.recyclerView = recyclerView;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.downloadProgressColor = downloadProgressColor;
        this.showDate = showDate;
        this.channelContentPadding = channelContentPadding;
        this.channelTarget = channelTarget;
        this.highlight = highlight;
        this.cardLayout = cardLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // For a view type other than the two constants, the method returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_STREAM : {
                // The parent's context is cast to AppCompatActivity, so the RecyclerView must sit
                // in an AppCompatActivity or this cast throws ClassCastException.
                holder =  new StreamView.Builder((AppCompatActivity)viewGroup.getContext())
                       .setAccentColor(accentColor)
                       .setBackGroundColor(backgroundColor)
                       .setDownloadProgressColor(downloadProgressColor)
                       .setCardLayout(cardLayout)
                       .setIsLast(false)
                       .asViewHolder();
                break;

            }
            case VIEW_CHANNEL : {
                holder =  new ChannelView.Builder((AppCompatActivity)viewGroup.getContext())
                        .setAccentColor(accentColor)
                        .setBackGroundColor(backgroundColor)
                        .setDownloadProgressColor(downloadProgressColor)
                        .setCardLayout(cardLayout)
                        .setIsLast(false)
                        .asViewHolder();
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's class rather than the view type, which matches as long as
        // onCreateViewHolder pairs VIEW_STREAM with StreamView and VIEW_CHANNEL with ChannelView.
        if(holder instanceof StreamView.ViewHolder) {
            Stream stream = null;
            // Resolves the Stream behind a stream row by the same rule as getItemViewType: a
            // Channel holding one stream uses streams.get(0), and a Stream item is used as is.
            if (items.get(position) instanceof Channel && ((Channel)items.get(position)).getStreams().size() == 1) {
                stream = ((Channel)items.get(position)).getStreams().get(0);
            } else if(items.get(position) instanceof Stream) {
                stream = (Stream)items.get(position);
            }
            // Live streams are marked highlighted on their view.
            if(stream != null && stream.getLive()) {
                ((StreamView.ViewHolder)holder).getStreamView().setHighlight(true);
            }
            ((StreamView.ViewHolder)holder).bind(items.get(position));
            final StreamView streamView = ((StreamView.ViewHolder)holder).getStreamView();
            // Copied into final locals so the anonymous click listener can capture them.
            final Stream finalStream = stream;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player's last event is read when the click happens, not at bind time, so
                    // the play or pause choice reflects the current playback state.
                    EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

                    // A CTL stream first starts a phone call. The number is the stream's URL when
                    // set, otherwise the station's number from CTLManager. The warning joins two
                    // strings with a space. The play or pause logic below still runs afterwards.
                    if (finalStream.getType() == Stream.TypeEnum.CTL) {
                        Station station = StationManager.getInstance().getStationForChannel(finalStream.getChannel().getId());
                        String warning = StringsManager.getInstance().getString(R.string.an_ctl_description) + " "+StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
                        String callNumber = (finalStream.getUrl() != null) ? finalStream.getUrl() :
                                CTLManager.getInstance().getPhone(station.getId());
                        Log.d(TAG, "callNumber= " + callNumber + " " + lastEvent + " " + finalStream + " " + (lastEvent != null ? lastEvent.getEntry() : null));
                        CTLManager.getInstance()
                                .call(streamView.getContext(), streamView.getFragmentManager(), station, callNumber, warning);
                    }

                    // Pauses only when the last event is for this same stream id and its state is
                    // STARTED; any other case triggers play. For example, clicking stream "a"
                    // while "a" is STARTED pauses it, while clicking "b" at that moment plays "b".
                    if(lastEvent == null ||
                            lastEvent.getEntry() == null ||
                            !(lastEvent.getEntry().getId().equals(finalStream.getId())) ||
                            lastEvent.getState() != EntryEvent.State.STARTED ) {
                        PlayerManager.getInstance().triggerPlay(finalStream);
                    }else {
                        PlayerManager.getInstance().pause(finalStream);
                    }
                    // Every stream click is reported as an entry action from the list screen, with
                    // the station looked up from the stream's channel id.
                    AnalyticsManager.getInstance()
                                    .trackStreamAction(StationManager.getInstance()
                                    .getStationForChannel(finalStream.getChannel().getId()),
                                    finalStream, AnalyticsManager.StreamAction.entry,
                                    AnalyticsManager.StreamActionScreen.list);
                }
            });
        } else if(holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder)holder).bind(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The channel is read from the view at click time, so a recycled holder
                    // reports the channel it currently shows.
                    Channel channel = ((ChannelView.ViewHolder)holder).getChannelView().getChannel();
                    AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
                    // The event carries channelTarget so listeners can tell which list posted it.
                    ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(channelTarget, channel));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the row kind per item. A Channel with 1 stream gives VIEW_STREAM, while one with
        // 0 or 3 streams gives VIEW_CHANNEL.
        Object entry = items.get(position);
        if (entry instanceof Channel) {
            Channel c = (Channel)entry;
            if(c.getStreams().size() == 1) {
                return VIEW_STREAM;
            }

            return VIEW_CHANNEL;
        } else if(entry instanceof Stream) {
            return VIEW_STREAM;
        }
        // Any other object falls back to the base Adapter's 0, which matches neither constant.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Delegates to the holder-specific clean so a reused view drops what the previous item left
     * behind.
     */
    private void cleanHolder(final RecyclerView.ViewHolder holder) {
        if(holder instanceof StreamView.ViewHolder) {
            ((StreamView.ViewHolder)holder).clean();
        } else if(holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder)holder).clean();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Runs on each recycle, before the holder is bound to another position.
        super.onViewRecycled(holder);
        cleanHolder(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Collects optional settings. Anything not set reaches the adapter as 0, false or null.
     */
    public static final class  Builder {
        private RecyclerView recyclerView;
        private List<Channel> channels;
        private int textColor;
        private int backgroundColor;
        private int downloadProgressColor;
        private int accentColor;
        private boolean showDate;
        private Context context;
        private int channelContentPadding;
        private String channelTarget;
        private boolean highlight;
        private boolean cardLayout;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder withTextColor(final int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withBackGroundColor(final int backGroundColor) {
            this.backgroundColor = backGroundColor;
            return this;
        }

        public Builder withDownloadProgressColor(final int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder withAccentColor(final int accent) {
            this.accentColor = accent;
            return this;
        }

        public Builder withShowDate(final boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        public Builder withChannelContentPadding(final int channelContentPadding) {
            this.channelContentPadding = channelContentPadding;
            return this;
        }

        public Builder withRecycleView(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * This list becomes the adapter's items.
         */
        public Builder withChannels(final List<Channel> channelList) {
            this.channels = channelList;
            return this;
        }

        public Builder withChannelTarget(final String channelTarget) {
            this.channelTarget = channelTarget;
            return this;
        }

        public Builder setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        /**
         * Each call creates a new adapter sharing the same channel list.
         */
        public NewChannelsAndStreamAdapter build() {
            return new NewChannelsAndStreamAdapter(context, recyclerView, channels,
                    backgroundColor,  textColor, accentColor,showDate,
                    downloadProgressColor, channelContentPadding, channelTarget, cardLayout, highlight);
        }
    }
}
