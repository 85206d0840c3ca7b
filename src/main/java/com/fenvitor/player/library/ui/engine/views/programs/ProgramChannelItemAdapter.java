/*
 * Fills a RecyclerView with three kinds of program-channel rows: plain section titles, stream
 * cards and a channel header. getItemViewType maps each item class to a layout resource,
 * onCreateViewHolder inflates that layout and builds the matching holder, and onBindViewHolder
 * hands the item to that holder's bind. Stream cards subscribe to player, progress, recording and
 * general action events, and channel headers subscribe to the followed-topics stream. Each bind
 * first drops the holder's old subscriptions, and onViewRecycled drops them again, so a reused
 * view never reacts to events for its previous item. Both card and header can expand a description
 * by animating its height to a value measured with a StaticLayout.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.EllipsizedTextView;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ProgramChannelItem}.
 */
public class ProgramChannelItemAdapter extends RecyclerView.Adapter {

    private static final String TAG = ProgramChannelItemAdapter.class.getSimpleName();

    /**
     * Kept as given and read on every count and bind, so the caller must notify the adapter after
     * changing it.
     */
    private List<ProgramChannelItem> itemList;
    private FragmentManager fragmentManager;
    /**
     * One main-looper handler per adapter, shared by every stream card for posting progress
     * updates to the UI thread.
     */
    private Handler uiHandler;

    /**
     * The fragment manager is passed on to each stream card's download indicator.
     */
    public ProgramChannelItemAdapter(List<ProgramChannelItem> itemList, FragmentManager fragmentManager) {
        this.itemList = itemList;
        this.fragmentManager = fragmentManager;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Layout resource ids double as view types, so onCreateViewHolder can inflate the type value
     * directly; an item of any other class gets the default type from the superclass.
     */
    @Override
    public int getItemViewType(int position) {
        ProgramChannelItem item = itemList.get(position);
        if (item instanceof HeaderItem) {
            return R.layout.an_program_channel_item_header;
        } else if (item instanceof StreamItem) {
            return R.layout.an_program_channel_item_card;
        } else if (item instanceof ProgramChannelHeader) {
            return R.layout.an_program_channel_view_header;
        }
        return super.getItemViewType(position);
    }

    /**
     * Inflates the layout named by the view type, then picks the holder from the same id; the
     * three ids here must stay in step with getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.an_program_channel_item_card) {
            return new StreamItemHolder(view, uiHandler, fragmentManager);
        } else if (viewType == R.layout.an_program_channel_item_header) {
            return new HeaderItemHolder(view);
        } else if (viewType == R.layout.an_program_channel_view_header) {
            return new ChannelHeaderHolder(view);
        }
        return null;
    }

    /**
     * The casts are safe only because the holder type was chosen from the same item's class in
     * getItemViewType; the checks are independent ifs, and each holder class matches just one of
     * them.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ProgramChannelItem item = itemList.get(position);
        if (holder instanceof StreamItemHolder) {
            ((StreamItemHolder)holder).bind((StreamItem)item);
        }

        if (holder instanceof HeaderItemHolder) {
            ((HeaderItemHolder)holder).bind((HeaderItem)item);
        }

        if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder)holder).bind((ProgramChannelHeader)item);
        }
    }

    /**
     * Stream cards and channel headers hold Rx subscriptions that must be released here, or a
     * recycled view would keep reacting to events for an item it no longer shows; title rows hold
     * none.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof StreamItemHolder) {
            ((StreamItemHolder) holder).clean();
        } else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).clean();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Stream card row: title, date/duration labels, optional image, play button with progress,
     * download indicator, premium overlay and an expandable description.
     */
    public class StreamItemHolder extends RecyclerView.ViewHolder {

        private TextView itemName;
        private LinearLayout streamInfo;
        private TextView itemDescription;
        private PlayButton playBtn;
        private DownloadIndicator downloadIndicator;
        private ImageView itemImg;

        /**
         * Each of these is created in bind and released in clean; null means nothing is currently
         * subscribed.
         */
        private Subscription playerSubscription;
        private Subscription progressSubscription;
        private Subscription recordingSubscription;
        private Subscription actionSubscription;

        private ViewGroup expandItem;
        private ImageView expandItemIcon;
        private TextView more;

        /**
         * Kept so a new expand or collapse can cancel one still running; otherwise two animators
         * would write the description height at once.
         */
        private ValueAnimator animator;
        /**
         * False means the description is collapsed to zero height; the click handler flips it
         * after starting the animation.
         */
        private boolean expanded;
        private ProgressBar progressBar;
        private View premiumView;
        /**
         * Full description height in pixels including padding, or -1 when it has not yet been
         * measured for the current text.
         */
        int descriptionHeight;
        private Handler uiHandler;

        /**
         * Looks up all child views once; the fragment manager lets the download indicator open its
         * own fragments.
         */
        public StreamItemHolder(View view, Handler uiHandler, FragmentManager fragmentManager) {
            super(view);
            this.uiHandler = uiHandler;
            playBtn = view.findViewById(R.id.play_btn);
            itemName = view.findViewById(R.id.item_name);
            downloadIndicator = view.findViewById(R.id.download_indicator);
            itemDescription = view.findViewById(R.id.item_description);
            itemImg = view.findViewById(R.id.item_img);
            streamInfo = view.findViewById(R.id.stream_info);
            expandItem = view.findViewById(R.id.an_expand_item);
            expandItemIcon = view.findViewById(R.id.an_expand_item_icon);
            more = view.findViewById(R.id.an_more);
            progressBar = view.findViewById(R.id.progress_bar);
            premiumView = view.findViewById(R.id.premium_view);
            downloadIndicator.setFragmentManager(fragmentManager);

        }


        /**
         * Unsubscribes all four event streams and nulls them so a second call does nothing, then
         * restores the default visibility of the premium overlay and the download indicator.
         */
        public void clean() {
            if (progressSubscription != null) {
                progressSubscription.unsubscribe();
                progressSubscription = null;
            }

            if (playerSubscription != null) {
                playerSubscription.unsubscribe();
                playerSubscription = null;
            }

            if (recordingSubscription != null) {
                recordingSubscription.unsubscribe();
                recordingSubscription = null;
            }

            if (actionSubscription != null) {
                actionSubscription.unsubscribe();
                actionSubscription = null;
            }
            // Defaults that bind may change per stream: no premium overlay and a visible download
            // indicator.
            premiumView.setVisibility(View.GONE);
            downloadIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Rebuilds the whole card for a stream. The order matters: clean runs first so no listener
         * from the previous stream survives, then static content is set, then the player state is
         * read, and only then are fresh subscriptions made.
         */
        public void bind(final StreamItem item) {
            clean();
            final Stream stream = item.getStream();

            itemDescription.setText(stream.getDescription());
            // Resetting to -1 forces the next expand to re-measure the new text, and a zero height
            // shows the description collapsed whatever state the reused view was in.
            descriptionHeight = -1;
            itemDescription.getLayoutParams().height = 0;


            itemName.setText(stream.getName());

            // Only video streams show an image; other streams hide the image view entirely.
            if (ProgramsUtils.isVideoStream(stream)) {
                itemImg.setVisibility(View.VISIBLE);

                // Glide is asked to load only when an image address is present, so an empty or
                // null one skips loading.
                if(!TextUtils.isEmpty(stream.getImage())) {
                    GlideManager
                            .getGlide(itemImg.getContext(), stream.getImage())
                            .into(itemImg);
                }
            } else {
                itemImg.setVisibility(View.GONE);
            }


            // Live streams, YouTube streams and streams marked as download-restricted get no
            // download indicator; all others get one bound to this stream.
            if(stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE
                    || StreamListUtility.isDownloadRestrictedForStream(stream)){
                downloadIndicator.setVisibility(View.GONE);
            }else{
                downloadIndicator.setVisibility(View.VISIBLE);
                downloadIndicator.setStream(item.getStream());
            }

            // Premium content for a non-premium user shows the overlay and hides the download
            // indicator, overriding the choice just made above.
            if(item.getStream().getChannel().getPremiumContent() &&
                    !PlayBillingManager.getInstance().isPremiumUser()){
                premiumView.setVisibility(View.VISIBLE);
                downloadIndicator.setVisibility(View.GONE);
                // Listens on the general action bus for the rest of this binding so a purchase
                // made while the card is shown removes the overlay without a rebind.
                actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
                    @Override
                    public void call(String action) {
                        // The action name is compared ignoring case; any other action leaves the
                        // card unchanged.
                        if(action.equalsIgnoreCase("purchase_premium")){
                            premiumView.setVisibility(View.GONE);
                            downloadIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                }, e -> e.printStackTrace());
            }

            // Labels are added as new views on every bind, so the container is emptied first;
            // without this a reused card would pile up labels from earlier streams.
            streamInfo.removeAllViews();

            // A live stream shows a red LIVE label; otherwise a stream the recordings manager
            // reports as new shows a red NEW label, so LIVE wins when both could apply.
            if (stream.getLive()) {
                TextView view = new TextView(itemView.getContext());
                view.setTextAppearance(itemView.getContext(), R.style.an_stream_info_highlight);
                view.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
                view.setTextColor(Color.RED);
                streamInfo.addView(view);
            } else if (RecordingsManager.getInstance().isNew(stream)) {
                TextView view = new TextView(itemView.getContext());
                view.setTextAppearance(itemView.getContext(), R.style.an_stream_info_highlight);
                view.setText(StringsManager.getInstance().getString(R.string.an_new).toUpperCase());
                view.setTextColor(Color.RED);
                streamInfo.addView(view);
            }

            // Non-live streams get two more labels: how long ago the stream was created and its
            // formatted duration.
            if (!stream.getLive()) {
                TextView view = new TextView(itemView.getContext());
                view.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                view.setText(
                        DateUtil.getTimeAgo(stream.getCreationTime())
                );
                streamInfo.addView(view);

                TextView duration = new TextView(itemView.getContext());
                duration.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                duration.setText(
                        TimeUtil.formatTime(stream.getDuration().longValue())
                );
                streamInfo.addView(duration);
            }

            // Puts a bullet between neighbouring labels. For a new recording the children are
            // [NEW, age, duration]: i=0 inserts a bullet at 1, i=2 inserts one at 3, giving NEW •
            // age • duration; a live card has one label and gets none.
            if (streamInfo.getChildCount() > 1) {
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    if (streamInfo.getChildAt(i) instanceof TextView) {
                        // Incrementing i before inserting places the bullet after the current
                        // label, and the loop's own increment then skips past the label that was
                        // shifted right.
                        i++;
                        TextView textView = new TextView(itemView.getContext());
                        textView.setText("•");
                        textView.setTextSize(26);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                        // The bullet view is 36 pixels wide and as tall as its text.
                        streamInfo.addView(textView, i, new LinearLayout.LayoutParams(36, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }

            // The expand control exists only when there is a description; otherwise it is hidden
            // and has no new listener.
            if(isContentAvailable(stream)) {
                expandItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked again at click time; loadAnimation gets the state before the
                        // toggle, so false expands and true collapses.
                        if(isContentAvailable(stream)) {
                            loadAnimation(expanded);
                            expanded = !expanded;
                        }
                    }
                });

                // A reused card may have been left expanded, so the arrow, flag and label are
                // reset to match the zero height set earlier.
                expandItemIcon.setRotation(0);
                expanded = false;
                expandItem.setVisibility(View.VISIBLE);
                more.setText(StringsManager.getInstance().getString(R.string.an_more));
            } else {
                expandItem.setVisibility(View.GONE);
            }

            // The bar's maximum is the stream duration cut to an int, so progress values share its
            // unit.
            progressBar.setMax(stream.getDuration().intValue());
            // If the player's current entry is this stream, playing or paused, its live last
            // progress is used; otherwise the progress remembered for this stream is shown with a
            // paused button.
            if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                playBtn.setState(PlayButton.State.PLAYING);
                progressBar.setProgress(PlayerManager.getInstance().getLastProgress());
            } else if (PlayerManager.getInstance().isStreamPaused(stream.getId())) {
                playBtn.setState(PlayButton.State.PAUSED);
                progressBar.setProgress(PlayerManager.getInstance().getLastProgress());
            } else {
                playBtn.setState(PlayButton.State.PAUSED);
                progressBar.setProgress(PlayerManager.getInstance().getLastProgress(item.getStream()));
            }

            // Tapping the card toggles playback of this stream; a CTL stream also starts a phone
            // call first.
            itemView.setOnClickListener(view -> {
                // For CTL streams the message joins the description and warning strings with a
                // space, and the call goes to the station looked up from the last station id.
                if(stream.getType() == Stream.TypeEnum.CTL){
                    StringBuilder message = new StringBuilder();
                    message.append(StringsManager.getInstance().getString(R.string.an_ctl_description)).append(" ");
                    message.append(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));

                    String stationId =
                            StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();
                    // The stream's own URL is used as the phone number when present; otherwise the
                    // number registered for the channel's station is used.
                    String phone = item.getStream().getUrl() != null ?
                            item.getStream().getUrl() : CTLManager.getInstance().getPhone(stationId);

                    CTLManager.getInstance().call(itemView.getContext(),
                            ((AppCompatActivity)view.getContext()).getSupportFragmentManager(),
                            StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                            phone, message.toString());
                }

                // Runs for every stream type after the CTL branch: pause if this stream is
                // playing, otherwise ask the player to start it.
                if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().triggerPlay(stream);
                }
            });


            // Keeps the play button in step with the player while bound; entry events with a null
            // entry or id are only logged.
            playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
                @Override
                public void call(EntryEvent entryEvent) {
                    if (entryEvent == null || entryEvent.getEntry() == null ||
                            entryEvent.getEntry().getId() == null) {
                        Log.e(TAG, "Receive incomplete entry event....");
                    } else {
                        // Ids match ignoring case. An event for any other entry sets this card to
                        // paused, so only the card of the current entry can show playing or
                        // loading.
                        if (entryEvent.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                            if (entryEvent.getState() == EntryEvent.State.STARTED) {
                                playBtn.setState(PlayButton.State.PLAYING);
                            } else if (entryEvent.getState() == EntryEvent.State.PREPARING) {
                                playBtn.setState(PlayButton.State.LOADING);
                            } else {
                                playBtn.setState(PlayButton.State.PAUSED);
                            }
                        } else {
                            playBtn.setState(PlayButton.State.PAUSED);
                        }
                    }
                }
            });


            // Updates the progress bar only for progress events whose entry id matches this
            // stream, ignoring case.
            progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
                @Override
                public void call(final ProgressEvent progressEvent) {
                    if (progressEvent == null || progressEvent.getEntry() == null) {
                        Log.e(TAG, "Progress event received incomplete....");
                    } else {
                        if (stream.getId().equalsIgnoreCase(progressEvent.getEntry().getId())) {
                            // The bar is changed through the main-looper handler, so the update
                            // runs on the UI thread whatever thread the event was delivered on.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progressEvent.getProgress());
                                }
                            });
                        }
                    }
                }
            });


            // Each recording status for this stream is passed straight to the download indicator
            // to redraw its state.
            recordingSubscription = RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
                @Override
                public void call(RecordingStatus recordingStatus) {
                    downloadIndicator.setDownloadIndicatorState(recordingStatus);
                }
            });
        }


        /**
         * A description counts as content only when the stream is non-null and the text is not
         * empty.
         */
        private boolean isContentAvailable(Stream stream) {
            return stream != null && !TextUtils.isEmpty(stream.getDescription());
        }

        /**
         * Animates the description height between zero and its full height and turns the arrow to
         * match; the argument is the state before the toggle.
         */
        private void loadAnimation(final boolean expanded) {
            // Cancelling first lets a fast second tap reverse the motion instead of two animators
            // competing.
            if (animator != null)
                animator.cancel();

            // Full text height is measured once per bind and reused for later toggles
            if (descriptionHeight == -1) {
                descriptionHeight = new StaticLayout(itemDescription.getText().toString(), itemDescription.getPaint(),
                        itemDescription.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                        itemDescription.getLineSpacingMultiplier(), itemDescription.getLineSpacingExtra(), true)
                        .getHeight();
                // Padding is added because the layout params height covers the whole view; e.g.
                // 120 pixels of text with 8 pixels top and bottom gives 136.
                descriptionHeight += itemDescription.getPaddingTop() + itemDescription.getPaddingBottom();
            }

            // Collapsing runs from full height to 0; when not expanded the ends are swapped to
            // grow from 0 to full height.
            int startHeight = descriptionHeight;
            int toHeight = 0;
            if (!expanded) {
                toHeight = startHeight;
                startHeight = 0;
            }

            // Each frame sets the explicit height and asks for layout, so the rows below move with
            // it.
            animator = ValueAnimator.ofInt(startHeight, toHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    itemDescription.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    itemDescription.requestLayout();

                    // The arrow turns 0 to 180 degrees while expanding and 180 back to 0 while
                    // collapsing, following the animated fraction.
                    float angle;
                    if (expanded) {
                        angle = (1 - animation.getAnimatedFraction()) * 180;
                    } else {
                        angle = animation.getAnimatedFraction() * 180;
                    }
                    expandItemIcon.setRotation(angle);
                }
            });

            animator.start();
        }

    }

    /**
     * Section title row; the inflated layout's root view is itself the TextView.
     */
    public class HeaderItemHolder extends RecyclerView.ViewHolder {

        private TextView titleHeader;

        public HeaderItemHolder(View view) {
            super(view);
            titleHeader = (TextView) view;
        }

        /**
         * Shows the item's value in upper case.
         */
        public void bind(final HeaderItem item) {
            titleHeader.setText(item.getValue().toUpperCase());
        }

    }

    /**
     * Channel header row: name, image, follow button and a description that can be expanded when
     * it runs past two lines.
     */
    public class ChannelHeaderHolder extends RecyclerView.ViewHolder {

        private EllipsizedTextView channelName;
        private TextView channelDescription;
        private ImageView channelImg;
        private Button channelFollow;
        /**
         * Local follow state that picks between follow and unfollow on tap; set from the topics
         * stream and from successful follow calls.
         */
        private boolean channelFollowed = false;
        private ImageView expandImg;
        private ValueAnimator animator;
        private boolean expanded;
        /**
         * Followed-topics subscription for the bound channel, released by clean.
         */
        private Subscription topicSubscription;

        public ChannelHeaderHolder(View view) {
            super(view);
            channelName = view.findViewById(R.id.channel_name);
            channelDescription = view.findViewById(R.id.channel_description);
            channelImg = view.findViewById(R.id.channel_img);
            channelFollow = view.findViewById(R.id.channel_follow);
            expandImg = view.findViewById(R.id.channel_expand);
        }

        /**
         * Drops the old topics subscription, fills name and image, sets the description text, then
         * wires the follow button and the expand behaviour in that order, since loadExpandLogic
         * measures the text set here.
         */
        public void bind(final ProgramChannelHeader item) {
            clean();
            final Channel channel = item.getChannel();
            this.channelName.setText(channel.getName());
            // A channel without an image gets the default channel drawable set as a round image
            // instead of a Glide load.
            if (channel.getImage() == null) {
                StreamListUtility.setRoundImage(R.drawable.an_channel_default, channelImg);
            } else {
                GlideManager
                        .getGlide(itemView.getContext(), channel.getImage())
                        .into(channelImg);
            }
            // With a description the expand arrow is shown and the text set; with none the arrow
            // is made invisible but still takes its space.
            if (channel != null && !TextUtils.isEmpty(channel.getDescription())) {
                expandImg.setVisibility(View.VISIBLE);
                channelDescription.setText(channel.getDescription());
            } else {
                expandImg.setVisibility(View.INVISIBLE);
            }

            loadFollowLogic(channel);

            loadExpandLogic();
        }

        /**
         * Sets the follow button from the followed topics, wires its tap to follow or unfollow,
         * and hides it for live channels.
         */
        private void loadFollowLogic(final Channel channel) {
            // The not-followed look is set first. The topics callback below only ever switches the
            // button to the followed state.
            channelFollowed = false;
            channelFollow.setTextColor(Color.WHITE);
            channelFollow.setBackgroundResource(R.drawable.an_program_channel_follow_btn);
            channelFollow.setText(StringsManager.getInstance().getString(R.string.an_follow));
            // Each emitted list of followed topics is checked for this channel's id; a null list
            // is only logged.
            topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> topics) {
                    if (topics == null) {
                        Log.e(TAG, "Received topics null");
                    } else {
                        // A match switches to the followed look and unfollow text; no match leaves
                        // the defaults set above.
                        if (topics.contains(channel.getId())) {
                            channelFollow.setBackgroundResource(R.drawable.an_program_channel_followed_btn);
                            channelFollowed = true;
                            channelFollow.setTextColor(Color.BLACK);
                            channelFollow.setText(StringsManager.getInstance().getString(R.string.an_unfollow));
                        }
                    }
                }
            });
            // The tap reads channelFollowed at click time, so it always acts on the latest known
            // state.
            channelFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (channelFollowed) {
                        unFollowChannel(channel.getId());
                    } else {
                        followChannel(channel.getId());
                    }
                }
            });

            // The first stream's live flag alone hides the follow button.
            List<Stream> streams = channel.getStreams();
            // An empty stream list leaves the button visible.
            if (!streams.isEmpty() && streams.get(0).getLive()) {
                channelFollow.setVisibility(View.GONE);
            } else {
                channelFollow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Measures the description at the view's measured width; only text of more than two lines
         * gets tap handlers on both the arrow and the text, while shorter or empty text hides both
         * views.
         */
        private void loadExpandLogic() {
            StaticLayout layout = new StaticLayout(channelDescription.getText().toString(), channelDescription.getPaint(),
                    channelDescription.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                    channelDescription.getLineSpacingMultiplier(), channelDescription.getLineSpacingExtra(), true);

            // Both the arrow and the description text toggle the same expanded flag, so either can
            // open or close it.
            if (channelDescription.getText().toString().length() > 0 && layout.getLineCount() > 2) {
                expandImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAnimation(expanded);

                        expanded = !expanded;
                    }
                });

                channelDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAnimation(expanded);

                        expanded = !expanded;
                    }
                });
            } else {
                // Short descriptions are removed from layout together with their arrow, since
                // there is nothing to expand.
                channelDescription.setVisibility(View.GONE);
                expandImg.setVisibility(View.GONE);
            }
        }

        /**
         * Releases the topics subscription; safe to call repeatedly because the field is nulled.
         */
        public void clean() {
            if (topicSubscription != null) {
                topicSubscription.unsubscribe();
                topicSubscription = null;
            }
        }

        /**
         * Asks the topics manager to drop this channel; the button returns to the follow look only
         * when the callback reports success, and a failure is just logged.
         */
        private void unFollowChannel(final String channelId) {
            TopicsManager.getInstance().unsubscribe(channelId, new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    Log.d(TAG, "unregistered for channel " + channelId + " " + success);
                    // Success resets the flag, colors, background and text together so the next
                    // tap calls followChannel.
                    if (success) {
                        channelFollowed = false;
                        channelFollow.setTextColor(Color.WHITE);
                        channelFollow.setBackgroundResource(R.drawable.an_program_channel_follow_btn);
                        channelFollow.setText(StringsManager.getInstance().getString(R.string.an_follow));
                    }
                }
            });
        }

        /**
         * Asks the topics manager to follow this channel; the button turns to the followed look
         * only when the callback reports success.
         */
        private void followChannel(final String channelId) {
            TopicsManager.getInstance().subscribe(channelId, new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    Log.d(TAG, "registered for channel " + channelId + " " + success);
                    if (success) {
                        channelFollowed = true;
                        channelFollow.setTextColor(Color.BLACK);

                        channelFollow.setBackgroundResource(R.drawable.an_program_channel_followed_btn);
                        channelFollow.setText(StringsManager.getInstance().getString(R.string.an_unfollow));
                    }
                }
            });
        }

        /**
         * Same height and arrow animation as the stream card, but the channel description is
         * measured again on every toggle rather than cached.
         */
        private void loadAnimation(final boolean expanded) {

            if (animator != null) {
                animator.cancel();
            }

            // Full height is text height plus vertical padding, the value the layout params need.
            int fromHeight = new StaticLayout(channelDescription.getText().toString(), channelDescription.getPaint(),
                    channelDescription.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                    channelDescription.getLineSpacingMultiplier(), channelDescription.getLineSpacingExtra(), true)
                    .getHeight();
            fromHeight += channelDescription.getPaddingTop() + channelDescription.getPaddingBottom();

            int startHeight = fromHeight;
            int toHeight = 0;

            // When not expanded the ends are swapped so the description grows from 0; otherwise it
            // shrinks from full height to 0.
            if (!expanded) {
                toHeight = startHeight;
                startHeight = 0;
            }

            animator = ValueAnimator.ofInt(startHeight, toHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    channelDescription.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    channelDescription.requestLayout();

                    float angle;
                    // Expanding turns the arrow from 0 to 180 degrees and collapsing turns it
                    // back, following the animated fraction.
                    if (expanded) {
                        angle = (1 - animation.getAnimatedFraction()) * 180;
                    } else {
                        angle = animation.getAnimatedFraction() * 180;
                    }
                    expandImg.setRotation(angle);
                }
            });

            animator.start();
        }

    }
}
