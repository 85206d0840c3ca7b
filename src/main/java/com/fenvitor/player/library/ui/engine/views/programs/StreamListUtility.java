/*
 * Binds a Stream's data and state to the views of a program list row: the download or delete
 * button, the share button, the description, the date and duration text, rounded thumbnails and
 * the play indicator. Every method is static and sets up only the views passed in. Station data
 * comes from the StationManager singleton and download state from RecordingsManager.
 * setDownloadLogic is the one part that keeps running after it returns: its click handler starts,
 * stops or deletes downloads, and the RecordingsManager subscription it returns keeps updating the
 * icon and progress view as the status changes. Thumbnails load through GlideManager with a center
 * crop and a corner radius read from a dimension resource.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Utility class for programs related updating UI elements
 */
public class StreamListUtility {

    /**
     * Log tag shared by every debug message in this class.
     */
    private static final String TAG = StreamListUtility.class.getSimpleName();


    /**
     * Returns a subscription only for streams that are not personal recordings and that are shown
     * with a download button. Personal recordings, and streams that are live, YouTube or
     * restricted by their station, get null, so callers must accept null. The click handler and
     * the subscription both capture downloadImage, so that same view keeps receiving updates while
     * the subscription is active.
     */
    public static Subscription setDownloadLogic(final Stream stream, ImageView downloadImage, final ProgressView progressView, final AnalyticsManager.StreamActionScreen screen) {
        // Personal recordings always show the delete icon and skip the download state checks.
        // Deleting one does not change the icon here.
        if (Util.isPersonalRecording(stream)) {
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setImageResource(R.drawable.p_u_delete);
            downloadImage.setContentDescription("delete");
            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecordingsManager.getInstance().deletePersonalRecording(stream);
                }
            });
        } else {
            // Any one of these three conditions hides the button. The restriction check finds the
            // station through the stream's channel id.
            if (stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE || isDownloadRestrictedForStream(stream)) {
                downloadImage.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "setDownloadLogic");
                downloadImage.setVisibility(View.VISIBLE);

                // At bind time only downloaded versus not downloaded is checked, so a download
                // still in progress gets the download icon here. Only the subscription callback
                // switches the icon to stop.
                if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    downloadImage.setImageResource(R.drawable.p_u_delete);
                    downloadImage.setContentDescription("delete");
                } else {
                    downloadImage.setImageResource(R.drawable.p_u_download);
                    downloadImage.setContentDescription("download");
                }

                downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick");

                        // State is read again on each click rather than captured at bind time, so
                        // the action matches the manager's current state. A downloaded stream is
                        // deleted, a downloading stream is stopped, and anything else starts
                        // downloading.
                        if (RecordingsManager.getInstance().isDownloaded(stream)) {
                            Log.d(TAG, "deleteFile");
                            RecordingsManager.getInstance().deleteFile(stream);
                            downloadImage.setImageResource(R.drawable.p_u_download);
                            downloadImage.setContentDescription("download");
                        } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                            // The icon is not changed on stop. Any update comes from the
                            // subscription callback.
                            Log.d(TAG, "stop download");
                            RecordingsManager.getInstance().stopDownload(stream);
                        } else {
                            Log.d(TAG, "start download");
                            // The stop icon is set before startDownload, so the button changes on
                            // tap, before any status arrives.
                            downloadImage.setImageResource(R.drawable.p_u_stop_download);
                            downloadImage.setContentDescription("stop");

                            // Analytics is recorded only when a download starts, with the station
                            // looked up from the stream's channel id.
                            AnalyticsManager.getInstance().trackStreamAction(
                                    StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                                    stream,
                                    AnalyticsManager.StreamAction.download,
                                    screen
                            );

                            RecordingsManager.getInstance().startDownload(stream);
                        }
                    }
                });

              return RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
                    @Override
                    public void call(RecordingStatus recordingStatus) {
                        // Each of the three handled statuses sets both the progress view and the
                        // icon. Because the switch has no default, any other status leaves the
                        // views as they are.
                        switch (recordingStatus.status) {
                            case DOWNLOADED:
                                progressView.setVisibility(View.GONE);
                                downloadImage.setImageResource(R.drawable.p_u_delete);
                                downloadImage.setContentDescription("delete");
                                break;

                            case NOT_DOWNLOADED:
                                progressView.setVisibility(View.GONE);
                                downloadImage.setImageResource(R.drawable.p_u_download);
                                downloadImage.setContentDescription("download");
                                break;

                            case DOWNLOADING:
                                progressView.setVisibility(View.VISIBLE);
                                // The status progress value is passed to the progress view
                                // unchanged.
                                progressView.setProgress(recordingStatus.progress);
                                downloadImage.setImageResource(R.drawable.p_u_stop_download);
                                downloadImage.setContentDescription("stop");
                                break;
                        }
                    }
                });
            }
        }
        // Reached by the personal-recording branch and by the branch that hides the button.
        return null;
    }

    /**
     * Personal recordings get no share button. Every other stream gets a new listener on each
     * call, so a reused view shares the stream from its latest bind.
     */
    public static void setShareLogic(final Stream stream, ImageView shareImage) {
        if (Util.isPersonalRecording(stream)) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareManager.getInstance().shareStream(stream);
                }
            });
        }

    }

    public static void setDescriptionLogic(final Stream stream, TextView descriptionTextView) {
        // Both a null and an empty description leave this string empty, which hides the view
        // below.
        String description = "";
        if (stream.getDescription() != null && !stream.getDescription().isEmpty()) {
            description += stream.getDescription();
        }

        if (!description.isEmpty()) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    // true when the station owning the stream's channel has downloads disabled
    public static boolean isDownloadRestrictedForStream(Stream stream){
        // A channel with no station found counts as unrestricted.
        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
        if (station != null) {
            return BooleanUtil.getBooleanValue(station.getDownloadsDisabled());
        }
        return false;
    }

    /**
     * Collapsed mode limits the text to two lines with a trailing ellipsis, and expanded mode
     * removes the limit. Each branch sets both max lines and ellipsize, so a view reused across
     * calls keeps none of the other mode's settings.
     */
    public static void setDescriptionLogic(String description, TextView descriptionTextView, boolean isExpanded) {
        if (description != null && !description.isEmpty()) {
            descriptionTextView.setVisibility(View.VISIBLE);

            if (isExpanded) {
                descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                descriptionTextView.setEllipsize(null);
            } else {
                descriptionTextView.setMaxLines(2);
                descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
            }

            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Live streams leave the string empty, which hides the view. Otherwise the text is the
     * localized short creation date, a space, the point string, then TimeUtil.formatDuration of
     * the duration, with nothing between the last two.
     */
    public static void setDurationLogic(final Stream stream, TextView durationText) {
        String duration = "";
        if (!stream.getLive()) {
            String menuDate = DateUtil.getLocalizedShortDate(stream.getCreationTime());
            duration = menuDate + " " + durationText.getContext().getString(R.string.point);

            duration += TimeUtil.formatDuration(stream.getDuration());
        }

        if (!duration.isEmpty()) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(duration);
        } else {
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the two-argument version but formats with formatTimeSimplified and can drop the
     * date prefix. With includeDate false, a non-live stream shows only its duration, and a live
     * stream still hides the view.
     */
    public static void setDurationLogic(final Stream stream, TextView durationText, boolean includeDate) {
        String duration = "";
        if (!stream.getLive()) {
            if (includeDate) {
                String menuDate = DateUtil.getLocalizedShortDate(stream.getCreationTime());
                duration = menuDate + " " + durationText.getContext().getString(R.string.point);
            }

            duration += TimeUtil.formatTimeSimplified(stream.getDuration());
        }

        if (!duration.isEmpty()) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(duration);
        } else {
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * The image is chosen in order: the stream image, then the channel image, then a bundled
     * default picked by Util.isVideo. An empty stream image counts as missing, but the channel
     * image is checked only for null before the default is used.
     */
    public static void setImageLogicWithDefaults(final Stream stream, ImageView thumbImage) {
        String imagePath = stream.getImage();
        thumbImage.setVisibility(View.VISIBLE);

        if (imagePath == null || imagePath.isEmpty()) {
            imagePath = stream.getChannel().getImage();
        }

        if (imagePath == null) {
            int defaultResource = Util.isVideo(stream) ? R.drawable.an_video_default : R.drawable.an_audio_default;
            setRoundImage(defaultResource, thumbImage);
        } else {
            setRoundImage(imagePath, thumbImage);
        }
    }

    /**
     * A null or empty path loads defaultDrawableRes through Glide with the same center crop and
     * corner radius as setRoundImage, so default and remote images get the same crop and corners.
     */
    public static void setImageLogic(String imagePath, ImageView targetImage, Integer defaultDrawableRes) {
        targetImage.setVisibility(View.VISIBLE);

        if (imagePath == null || imagePath.isEmpty()) {
            RequestOptions options = new RequestOptions();

            options.transform(
                     new RoundedCornersTransformation(targetImage.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius),0));
            GlideManager.getGlide(targetImage.getContext(), defaultDrawableRes)
                    .centerCrop()
                    .apply(options)
                    .into(targetImage);
        } else {
            setRoundImage(imagePath, targetImage);
        }

    }

    /**
     * Loads the URL scaled as for a center crop, with corners rounded by the
     * an_programs_image_round_radius dimension and no margin (the rounding replaces the crop).
     */
    public static void setRoundImage(String imageUrl, ImageView thumbImage) {
        Log.d(TAG, "setRoundImage " + imageUrl);

        RequestOptions options = new RequestOptions();

        options.transform(new RoundedCornersTransformation(thumbImage.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius),0));
        GlideManager.getGlide(thumbImage.getContext(), imageUrl)
                .centerCrop()
                .apply(options)
                .into(thumbImage);
    }

    public static void setRoundImage(int defaultResource, ImageView thumbImage) {

        Log.d(TAG, "setRoundImage " + defaultResource);

        RequestOptions options = new RequestOptions();

        options.transform(new RoundedCornersTransformation(thumbImage.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius),0));
        // The resource id is boxed, so GlideManager receives an Integer, the same type
        // setImageLogic passes for its default drawable.
        GlideManager.getGlide(thumbImage.getContext(), Integer.valueOf(defaultResource))
                .centerCrop()
                .apply(options)
                .into(thumbImage);
    }

    /**
     * text, progressSpinner and playAnimation may be null, and each is checked before it is used.
     */
    public static void setPlayStateForEntry(TextView text, ImageView playIcon, View progressSpinner, PlayAnimationView playAnimation, EntryEvent.State state) {
        playIcon.setContentDescription(Util.getPlayImageContentDescription(state));
        switch (state) {
            // On STARTED the spinner and the animation run, the icon description set above is
            // cleared, and the text loses all its compound drawables. The default branch stops the
            // animation and hides the spinner but does not restore the text's drawables.
            case STARTED:
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                }
                if (playAnimation != null){
                    playAnimation.start();
                }
                if (playIcon != null){
                    playIcon.setContentDescription("");
                }
                if (text != null) {
                    text.setCompoundDrawables(null, null, null, null);
                }
                break;

            default:
                if (playAnimation != null) {
                    playAnimation.stop();
                }
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Swaps visibility between the animation and the icon: STARTED shows the animation and hides
     * the icon, and every other state does the reverse. The animation is also started or stopped
     * to match.
     */
    public static void setPlayStateForEntry(ImageView playIcon, PlayAnimationView playAnimation, EntryEvent.State state) {
        playIcon.setContentDescription(Util.getPlayImageContentDescription(state));
        switch (state) {
            case STARTED:
                if (playAnimation != null) {
                    playAnimation.setVisibility(View.VISIBLE);
                    playAnimation.start();
                }
                if (playIcon != null) {
                    playIcon.setVisibility(View.GONE);
                }
                break;

            default:
                if (playAnimation != null) {
                    playAnimation.setVisibility(View.GONE);
                    playAnimation.stop();
                }
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
