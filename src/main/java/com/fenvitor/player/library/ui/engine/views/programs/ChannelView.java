/*
 * Renders a channel as a list row or a card with an icon, a name, a description, a row of info
 * items (the stream count with an audio or video icon, and the age of the first stream) and a
 * premium badge. ChannelView holds the colors and flags set through its chained setters. On its
 * first call, getView inflates the layout and binds the channel through ViewHolder, so the layout
 * flags must be set before that call. The Builder collects the same settings, creates the
 * component through UIComponentFactory and returns either the root View or the ViewHolder for a
 * RecyclerView. ViewHolder and ChannelView share the bound channel and the premium-event
 * subscription, and clean releases both so the holder can be reused.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A view for channels
 *
 */
public class ChannelView extends UIComponent {
    /**
     * The Builder passes this key to UIComponentFactory to create the component, and getTYPENAME
     * returns it.
     */
    public static final String TYPENAME = "channel_view";
    /**
     * The bound channel, set by setChannel and also written back by ViewHolder.setChannel whenever
     * a holder binds.
     */
    private Channel channel;
    private boolean showHighlight;
    /**
     * Used for the title, the count text, its tinted icon and the bullet separators, and read on
     * every bind.
     */
    private int textColor;
    /**
     * Derived from textColor with opacity 40, but only inside setTextColor, so it stays 0 until
     * that setter runs.
     */
    private int infoColor;
    private int backgroundColor;
    private int accentColor;
    private int downloadProgressColor;
    /**
     * Created by generateView and null until getView is first called.
     */
    private ViewHolder viewHolder;
    private boolean cardLayout;
    /**
     * The subscription is stored here but opened and closed by ViewHolder, and a new one replaces
     * any earlier one, so at most one is held at a time.
     */
    private Subscription actionSubscription;
    private boolean isLast;
    /**
     * When this is true and cardLayout is false, generateView hides the divider under this row.
     */
    private boolean last;

    /**
     * Loads the default colors from resources; cardLayout stays false and infoColor stays 0 until
     * their setters run.
     */
    public ChannelView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
        this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        this.last = false;

        this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        this.downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
    }

    @Override
    protected View generateView() {
        // Reads cardLayout, last and channel as they are at this moment, so only the text and
        // background color setters still reach an already built view.
        View layout = getLayoutInflater().inflate(R.layout.an_channel_view, null);
        viewHolder = new ViewHolder(layout, this);
        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        // Flat list style: no elevation, square corners and zero margins, with a visible divider
        // between rows.
        if (!cardLayout) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setRadius(0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        // The last row of a flat list gets no divider beneath it.
        if (!cardLayout && last) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        // Without a channel the layout is returned unbound, and a later setChannel call only
        // stores the channel without binding it.
        if (channel != null) {
            viewHolder.bind(channel);
        }
        return layout;
    }

    @Override
    public View getView() {
        // Builds on the first call and returns the same root afterwards, so generateView runs only
        // once per instance through this path.
        if (viewHolder == null) {
            return generateView();
        }
        return viewHolder.itemView;
    }

    /**
     * Sets the foreground text color
     *
     * @param textColor new color value
     * @return the updated view
     */
    public ChannelView setTextColor(int textColor) {
        this.textColor = textColor;
        this.infoColor = Util.getColorWithOpacity(textColor, 40);
        // Only the title is recolored on an existing view; info texts and bullets that are already
        // built keep their old color until the next bind.
        if (viewHolder != null) {
            viewHolder.title.setTextColor(this.textColor);
        }
        return this;
    }

    /**
     * Sets the background color
     *
     * @param backgroundColor new color value
     * @return the updated view
     */
    public ChannelView setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (viewHolder != null) {
            viewHolder.cardView.setCardBackgroundColor(this.backgroundColor);
        }
        return this;
    }

    /**
     * Sets the accent background color
     *
     * @param color new color value
     * @return the updated view
     */
    public ChannelView setAccentColor(int color) {
        this.accentColor = color;
        return this;
    }

    /**
     * Sets the channel parameters
     *
     * @param channel to load
     * @return the updated view
     */
    public ChannelView setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Sets the highlight status
     *
     * @param condition true if needs to enable highlight
     * @return the updated view
     */
    public ChannelView setHighlight(boolean condition) {
        this.showHighlight = condition;
        return this;
    }

    /**
     * Sets whether the view is displayed as a card
     *
     * @param condition true to use the card layout
     * @return the updated view
     */
    public ChannelView setCardLayout(boolean condition) {
        this.cardLayout = condition;
        return this;
    }

    /**
     * Sets whether this is the last item of the list
     *
     * @param condition true if this is the last item
     * @return the updated view
     */
    public ChannelView setIsLast(boolean condition) {
        this.last = condition;
        return this;
    }

    /**
     * True only for the MP4, MPG and YOUTUBE stream types.
     */
    private boolean isVideoType(Stream stream) {
        return Arrays.asList(Stream.TypeEnum.MP4, Stream.TypeEnum.MPG, Stream.TypeEnum.YOUTUBE)
                .contains(stream.getType());
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public void clean() {
        // Resets the holder for reuse after the base cleanup, which requires getView to have
        // created the holder first.
        super.clean();
        viewHolder.clean();
    }

    /**
     * Sets the color of the download indication progress
     *
     * @param color new color value
     * @return the updated view
     */
    public ChannelView setDownloadProgressColor(int color) {
        downloadProgressColor = color;
        return this;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Collects the settings and applies all of them to a factory-made ChannelView before the first
     * getView call, which is what lets cardLayout and last take effect.
     */
    public static final class Builder {
        private boolean highlight;
        private boolean cardLayout;
        private Channel elementEntry;
        private View.OnClickListener onClickListener;
        private int textColor;
        private int backgroundColor;
        private int downloadProgressColor;
        private AppCompatActivity context;
        private boolean last;
        private UIComponent parent;
        private FragmentManager fragmentManager;
        private int accentColor;

        /**
         * The color defaults match ChannelView's own, and the fragment manager defaults to the
         * activity's support manager; downloadProgressColor starts at 0 and is passed on unchanged
         * unless set.
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.last = false;
            this.fragmentManager = context.getSupportFragmentManager();

            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        public Builder setBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setIsLast(boolean last) {
            this.last = last;
            return this;
        }

        public Builder setEntryElement(Channel elementEntry) {
            this.elementEntry = elementEntry;
            return this;
        }

        public Builder withOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setHighlight(boolean condition) {
            this.highlight = condition;
            return this;
        }

        public Builder setCardLayout(boolean condition) {
            this.cardLayout = condition;
            return this;
        }

        /**
         * Gets a reference to the holder instance instead of the view component
         *
         * @return the holder instance
         */
        public RecyclerView.ViewHolder asViewHolder() {
            // The cast holds only if the factory returns a ChannelView for TYPENAME.
            ChannelView channelView = (ChannelView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
            channelView.setAccentColor(accentColor)
                    .setTextColor(textColor)
                    .setBackgroundColor(backgroundColor)
                    .setDownloadProgressColor(downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setChannel(elementEntry)
                    .setIsLast(last);

            // getView builds and binds the holder here, so viewHolder is set when it is returned
            // below.
            channelView.getView().setOnClickListener(onClickListener);

            return channelView.viewHolder;
        }

        public View build() {
            ChannelView channelView = (ChannelView) UIComponentFactory.getUIComponent(TYPENAME, null, null, context, parent, fragmentManager);
            channelView.setAccentColor(accentColor)
                    .setTextColor(textColor)
                    .setBackgroundColor(backgroundColor)
                    .setDownloadProgressColor(downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setChannel(elementEntry)
                    .setIsLast(last);

            View view = channelView.getView();
            view.setOnClickListener(onClickListener);

            return view;
        }

    }

    /**
     * Holds the inflated child views, reads colors from its ChannelView on every bind and writes
     * the bound channel back into it.
     */
    public static class ViewHolder extends BindableViewHolder {

        private CardView cardView;
        private ImageView icon;
        private TextView title;
        private LinearLayout streamInfo;
        private View divider;
        private TextView description;
        private ChannelView channelView;
        private View premiumView;

        public ViewHolder(View itemView, ChannelView channelView) {
            super(itemView);
            this.channelView = channelView;
            cardView = itemView.findViewById(R.id.card_view);
            icon = itemView.findViewById(R.id.stream_icon);
            title = itemView.findViewById(R.id.stream_title);
            streamInfo = itemView.findViewById(R.id.stream_info);
            divider = itemView.findViewById(R.id.divider);
            description = itemView.findViewById(R.id.description);
            premiumView = itemView.findViewById(R.id.premium_view);
        }

        public ChannelView getChannelView() {
            return channelView;
        }

        @Override
        public void bind(Object object) {
            boolean isChannel = object instanceof Channel;
            if (isChannel) {
                // Cleared first because setChannel only appends, so rebinding a recycled holder
                // would otherwise show a second set of info items.
                streamInfo.removeAllViews();
                setChannel((Channel) object);

                if (streamInfo.getChildCount() == 0) {
                    streamInfo.setVisibility(View.GONE);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else {
                    if (streamInfo.getChildCount() > 1) {
                        // insert a bullet separator after each text item
                        for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                            if (streamInfo.getChildAt(i) instanceof TextView) {
                                final TextView bullet = new TextView(channelView.getContext());
                                bullet.setText("•");
                                bullet.setTextSize(26);
                                bullet.setGravity(Gravity.CENTER_HORIZONTAL);
                                bullet.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                                // This branch only runs when the object is a Channel, so isChannel
                                // is true here and separators take textColor.
                                bullet.setTextColor(isChannel ? channelView.textColor : channelView.infoColor);
                                // ++i steps past the inserted bullet, and the loop's own i++ then
                                // lands on the next original item, while the bound re-reads
                                // getChildCount as it grows. With [count, date], a bullet goes in
                                // at index 1, i becomes 1 and then 2, and 2 < 3 - 1 fails, so the
                                // row ends as [count, bullet, date].
                                streamInfo.addView(bullet, ++i,
                                        new LinearLayout.LayoutParams(36, LinearLayout.LayoutParams.WRAP_CONTENT));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fills the title, description, icon, info items and premium badge. It appends to
         * streamInfo without clearing it, which is why bind clears it first.
         */
        public void setChannel(Channel channel) {
            channelView.channel = channel;
            title.setText(channel.getName());
            description.setText(channel.getDescription());

            // limit the description to one line when the title wraps
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon)
                    - 4 * channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard)
                    - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double);
            // Measures the title with the TextView's own paint and line spacing; if the title
            // wraps, the description is cut to one line, and clean later restores two.
            StaticLayout titleLayout = new StaticLayout(title.getText().toString(), title.getPaint(), screenWidth, Layout.Alignment.ALIGN_NORMAL, title.getLineSpacingMultiplier(), title.getLineSpacingExtra(), true);
            if (titleLayout.getLineCount() > 1) {
                description.setMaxLines(1);
            }

            String url = channel.getImage();

            // When StringUtil reports the URL empty, the default channel drawable is shown
            // instead.
            if (!StringUtil.isStringEmpty(url)) {
                icon.setVisibility(View.VISIBLE);
                StreamListUtility.setRoundImage(url, icon);
            } else {
                StreamListUtility.setRoundImage(R.drawable.an_channel_default, icon);
            }

            // Set when any stream is live; the loop keeps going after the first match.
            boolean hasLive = false;
            for (Stream stream : channel.getStreams()) {
                if (stream.getLive()) {
                    hasLive = true;
                }
            }

            final TextView countText = new TextView(channelView.getContext());
            countText.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
            countText.setCompoundDrawablePadding(10);
            countText.setTextColor(channelView.textColor);
            // Only the first stream decides audio or video; a channel with no streams counts as
            // audio.
            if (channel.getStreams().isEmpty() || Util.isAudio(channel.getStreams().get(0))) {
                // "%@" is replaced with the stream count. For example, 3 streams with one of them
                // live gives the streams-count string with 3, while 3 streams with none live gives
                // the podcasts-count string with 3 here or the videos-count string in the else
                // branch.
                countText.setText(hasLive
                        ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", ""
                        + channel.getStreams().size())
                        : StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", ""
                        + channel.getStreams().size()));
                countText.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources()
                        .getDrawable(R.drawable.an_ic_stream_headphones), null, null, null);
            } else {
                countText.setText(hasLive
                        ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", ""
                        + channel.getStreams().size())
                        : StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", ""
                        + channel.getStreams().size()));
                countText.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources()
                        .getDrawable(R.drawable.an_ic_stream_video), null, null, null);
            }

            // Tints each drawable that is present with textColor at opacity 80; SRC_ATOP keeps the
            // icon's shape and replaces its color, and empty slots are skipped.
            Drawable[] drawables = countText.getCompoundDrawables();
            int color = Util.getColorWithOpacity(channelView.textColor, 80);
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
            countText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            streamInfo.addView(countText);

            // The age item is added only when no stream is live and at least one stream exists,
            // and it uses the first stream's creation time, so the row then has two items and gets
            // one bullet.
            if (!hasLive && !channel.getStreams().isEmpty()) {
                final TextView dateView = new TextView(channelView.getContext());
                dateView.setTextAppearance(channelView.getContext(), R.style.an_stream_info_highlight);
                dateView.setTextColor(channelView.accentColor);
                dateView.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
                streamInfo.addView(dateView);
            }

            // The badge shows only for premium channels when the user is not a premium user;
            // otherwise it keeps whatever visibility it already had.
            if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                // Drops the subscription from an earlier bind so that only one listener per view
                // stays active.
                if (channelView.actionSubscription != null) {
                    channelView.actionSubscription.unsubscribe();
                }
                channelView.actionSubscription = GeneralActionBus.getInstance()
                        .observe()
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String event) {
                                // Only the purchase_premium event hides the badge, and all other
                                // events are ignored.
                                switch (event) {
                                    case "purchase_premium":
                                        premiumView.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only printed, and after an error the subscription
                                // delivers no more events.
                                throwable.printStackTrace();
                            }
                        });
            }
        }

        /**
         * Returns the holder to its pre-bind state: info row visible and empty, two description
         * lines, badge hidden, subscription released and click listener removed, so that a
         * recycled holder starts clean.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);
            if (channelView.actionSubscription != null) {
                channelView.actionSubscription.unsubscribe();
                channelView.actionSubscription = null;
            }
            itemView.setOnClickListener(null);
        }

    }

}
