/*
 * Builds one preview row, a RelativeLayout that shows either a channel or a single stream with
 * colors supplied through its Builder. The constructor stores the colors, inflates and tints the
 * child views in init, then renders the element. A stream row subscribes to player entry events to
 * update its play indicator, and gets a download subscription from StreamListUtility; a channel
 * with exactly one stream is drawn as that stream. clean releases both subscriptions and detaches
 * the listeners and children, and must be called before the row is dropped.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.ImageUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Program item used in the preview in the content of the screen.
 */
public class ProgramsPreviewEntry extends RelativeLayout {

    private final static String TAG = "ProgramsPreviewEntry";

    private TextView entryName;
    private TextView liveText;
    private ImageView entryImage;
    private ImageView downloadImage;
    private ImageView shareImage;

    private ImageView videoIcon;
    private TextView channelName;
    private View playAnimationHolder;
    private PlayAnimationView playAnimationView;
    private ProgressView progressView;
    private View divider;
    /**
     * When true, init hides the divider under this row.
     */
    private boolean last;

    // subscriptions to the player events and to the download state
    private Subscription subscription;
    private Subscription downloadSubscription;

    private int textColor;
    private int backgroundColor;
    private int accentColor;
    private int downloadProgressColor;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * After this the row has no children or listeners and is not meant to be reused.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
            downloadSubscription = null;
        }
        if (shareImage != null) {
            shareImage.setOnClickListener(null);
        }
        playAnimationView = null;
        progressView = null;
        setOnClickListener(null);
        removeAllViews();
        entryName = null;
        channelName = null;
    }

    /**
     * The colors are assigned before init because init reads them, and init must run before
     * loadElement because rendering uses the views it finds.
     */
    private ProgramsPreviewEntry(Context context,
                                 Object elementEntry,
                                 OnClickListener onClickListener,
                                 int backgroundColor,
                                 int textColor,
                                 int accentColor,
                                 boolean isLast,
                                 int downloadProgressColor) {
        super(context);
        this.textColor = textColor;
        this.last = isLast;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.downloadProgressColor = downloadProgressColor;
        setOnClickListener(onClickListener);
        init();
        loadElement(elementEntry);
    }

    private void init() {
        inflate(getContext(), R.layout.an_programs_preview_entry, this);

        entryName = findViewById(R.id.entry);
        entryName.setTextColor(textColor);
        channelName = findViewById(R.id.channel);
        // The channel name starts as the text color at opacity 40; displayChannel later resets it
        // to the full text color.
        channelName.setTextColor(Util.getColorWithOpacity(textColor, 40));
        playAnimationHolder = findViewById(R.id.play_animation_holder);
        // A background of 0, which is also the Builder default when none is set, is replaced by a
        // resource color picked by whether the text color is white.
        if (backgroundColor == 0) {
            if (Util.isWhiteColor(textColor)) {
                backgroundColor = getContext().getResources().getColor(R.color.an_play_animation_holder_color_alternate);
            } else {
                backgroundColor = getContext().getResources().getColor(R.color.an_play_animation_holder_color);
            }
        }
        // The play-animation holder background is tinted with that color at opacity 50.
        playAnimationHolder.getBackground().setColorFilter(Util.getColorWithOpacity(backgroundColor, 50), PorterDuff.Mode.SRC_ATOP);
        playAnimationView = findViewById(R.id.play_animation);
        playAnimationView.setColor(textColor);
        entryImage = findViewById(R.id.image);
        liveText = findViewById(R.id.live);
        liveText.setTextColor(accentColor);
        liveText.setText(StringsManager.getInstance().getString(R.string.point) + StringsManager.getInstance().getString(R.string.an_live));
        downloadImage = findViewById(R.id.download);
        downloadImage.setColorFilter(textColor);
        progressView = findViewById(R.id.download_progress);
        progressView.setDownloadProgressColor(downloadProgressColor);
        divider = findViewById(R.id.divider);
        divider.setBackgroundColor(Util.getColorWithOpacity(textColor, 10));
        videoIcon = findViewById(R.id.video_icon);
        videoIcon.setColorFilter(textColor);
        shareImage = findViewById(R.id.share);
        shareImage.setColorFilter(textColor);
        if (last) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

    }

    private void loadElement(Object element) {
        // A null element renders nothing, a Channel goes to displayChannel, and any other element
        // is cast to Stream.
        if (element == null && !(element instanceof Channel) && !(element instanceof Stream)) {
            return;
        } else if (element instanceof Channel) {
            displayChannel((Channel) element);
        } else {
            displayStream((Stream) element);
        }
    }

    private void displayChannel(final Channel channel) {
        Log.d(TAG, "setupChannel");
        // A single-stream channel is drawn as its stream, which matches the click handling in
        // ProgramsPreview that delegates to that stream.
        if (channel.getStreams().size() == 1) { // render its only stream
            displayStream(channel.getStreams().get(0));
        } else {
            channelName.setVisibility(VISIBLE);
            channelName.setText(channel.getName());
            channelName.setTextColor(textColor);
            // Channel rows show only the channel name and image, and the live, video, download and
            // share controls are hidden.
            entryName.setVisibility(GONE);
            String imageUrl = channel.getImage();
            if (!StringUtil.isStringEmpty(imageUrl)) {
                entryImage.setVisibility(VISIBLE);
                StreamListUtility.setRoundImage(imageUrl, entryImage);
            } else {
                StreamListUtility.setRoundImage(R.drawable.an_channel_default, entryImage);
            }

            liveText.setVisibility(GONE);
            videoIcon.setVisibility(GONE);
            downloadImage.setVisibility(GONE);
            shareImage.setVisibility(GONE);
            // A channel row shows no play state, so an existing player subscription is ended.
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }

    private void displayStream(final Stream stream) {
        Log.d(TAG, "setupEntry");
        entryName.setText(stream.getName());

        // A leading accent-colored icon marks streams that RecordingsManager reports as new;
        // otherwise any earlier icon is cleared.
        if (RecordingsManager.getInstance().isNew(stream)) {
            entryName.setCompoundDrawablesWithIntrinsicBounds(ImageUtil.getNewIconWithColor(entryName.getContext(), accentColor), null, null, null);
        } else {
            entryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The channel name is shown only when the stream's channel holds more than one stream.
        if (stream.getChannel().getStreams().size() > 1) {
            channelName.setVisibility(VISIBLE);
            channelName.setText(stream.getChannel().getName());
        } else {
            channelName.setVisibility(GONE);
        }

        // The previous player subscription is ended before a new one is made below, so each row
        // listens with only one subscriber.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // set the entry image
        StreamListUtility.setImageLogicWithDefaults(stream, entryImage);

        // by default display the item without play indicators
        setPlayStateForEntry(EntryEvent.State.NONE);

        // check if we need to display the LIVE label
        if (stream.getLive()) {
            liveText.setVisibility(VISIBLE);
        } else {
            liveText.setVisibility(GONE);
        }
        // check if we need to display the video icon
        if (isVideoType(stream)) {
            videoIcon.setVisibility(VISIBLE);
        } else {
            videoIcon.setVisibility(GONE);
        }

        // subscribe to play manager state and change play state when it relates to us
        subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null && matchingEventForEntry(entryEvent, stream)) {
                    setPlayStateForEntry(entryEvent.getState());
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareStream(stream);
            }
        });

        // The returned subscription tracks download state, and clean ends it.
        downloadSubscription = StreamListUtility.setDownloadLogic(stream, downloadImage, progressView, AnalyticsManager.StreamActionScreen.preview);
    }

    private boolean isVideoType(Stream stream) {
        // MP4 and YOUTUBE streams count as video and show the video icon.
        return Arrays.asList(Stream.TypeEnum.MP4, Stream.TypeEnum.YOUTUBE).contains(stream.getType());
    }

    // check if this is a media event for the stream displayed by us
    private boolean matchingEventForEntry(EntryEvent ev, Stream stream) {
        // The caller has already checked that the entry id is non-null, so equals is called on a
        // present id.
        return (ev != null && ev.getEntry() != null && stream != null && ev.getEntry().getId().equals(stream.getId()));
    }

    // change play indicators for the given state
    private void setPlayStateForEntry(final EntryEvent.State state) {
        // Posting to the holder queues the update on the UI thread, whichever thread delivered the
        // player event.
        playAnimationHolder.post(new Runnable() {
            @Override
            public void run() {
                StreamListUtility.setPlayStateForEntry(entryName, entryImage, playAnimationHolder, playAnimationView, state);
            }
        });
    }

    /**
     * Fields left unset stay at 0, false or null; a 0 background color triggers the fallback in
     * init.
     */
    public final static class Builder {
        private Context context;
        private Object elementEntry;
        private OnClickListener onClickListener;
        private int textColor;
        private int backgroundColor;
        private int accentColor;
        private int downloadProgressColor;
        private boolean last;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder withBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder withAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder isLast(boolean isLast) {
            this.last = isLast;
            return this;
        }


        public Builder withEntryElement(Object elementEntry) {
            this.elementEntry = elementEntry;
            return this;
        }

        public Builder withOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Building inflates the row at once, and for a stream it also subscribes, so every built
         * row later needs clean.
         */
        public ProgramsPreviewEntry build() {
            return new ProgramsPreviewEntry(context, elementEntry, onClickListener, backgroundColor, textColor, accentColor, last, downloadProgressColor);
        }
    }
}
