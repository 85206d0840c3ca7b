package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

/**
 * Stream classification and view and colour helpers.
 */
public class Util {
    /** Prefix of the id of a station's personal recordings channel (RecordingsManager). */
    private static final String PERSONAL_RECORDINGS_PREFIX = "personal_recordings_";

    /** @return true for MP4, MPG and YouTube streams */
    public static boolean isVideo(Stream stream) {
        return stream != null && (stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.MPG
                || stream.getType() == Stream.TypeEnum.YOUTUBE);
    }

    /** @return true for MP3 and AAC streams */
    public static boolean isAudio(Stream stream) {
        return stream != null && (stream.getType() == Stream.TypeEnum.MP3 || stream.getType() == Stream.TypeEnum.AAC);
    }

    /** @return true for call-to-listen streams */
    public static boolean isCTLStream(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.CTL;
    }

    /** @return true when the stream belongs to a station's personal recordings */
    public static boolean isPersonalRecording(Stream stream) {
        return stream != null && stream.getChannel() != null && stream.getChannel().getId() != null
                && stream.getChannel().getId().startsWith(PERSONAL_RECORDINGS_PREFIX);
    }

    /** @return true when both are the same stream (same id) */
    public static boolean isTheSameStream(Stream first, Stream second) {
        return first == second || (first != null && second != null && first.getId() != null && first.getId().equals(second.getId()));
    }

    /** @return the index of the stream (by id), or -1 */
    public static int getIndexOfStream(List<Stream> streams, Stream stream) {
        for (int i = 0; streams != null && i < streams.size(); i++) {
            if (isTheSameStream(streams.get(i), stream)) {
                return i;
            }
        }
        return -1;
    }

    /** @return the index of the channel (by id), or -1 */
    public static int getIndexOfChannel(List<Channel> channels, Channel channel) {
        for (int i = 0; channels != null && channel != null && i < channels.size(); i++) {
            if (channels.get(i) == channel || (channel.getId() != null && channel.getId().equals(channels.get(i).getId()))) {
                return i;
            }
        }
        return -1;
    }

    /** @return the description of the play button in the given player state */
    public static CharSequence getPlayImageContentDescription(EntryEvent.State state) {
        return state == EntryEvent.State.STARTED || state == EntryEvent.State.PREPARING ? "Pause" : "Play";
    }

    /** @return the colour with the given opacity in percent (0 to 100) */
    public static int getColorWithOpacity(int color, int opacity) {
        return Color.argb(Math.round(opacity * 255 / 100f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** @return the inverted colour, same alpha */
    public static int getNegativeColor(int color) {
        return (color & 0xFF000000) | (~color & 0x00FFFFFF);
    }

    public static boolean isWhiteColor(int color) {
        return (color & 0x00FFFFFF) == 0x00FFFFFF;
    }

    /** @return the colour of "#RRGGBB" or "#AARRGGBB" */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Ends the text with an ellipsis where it no longer fits: within the view's maximum height
     * (useMaxHeight) or within its laid-out height.
     */
    public static void ellipsizeTextView(final TextView textView, final boolean useMaxHeight) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.post(() -> {
            int height = (useMaxHeight ? textView.getMaxHeight() : textView.getHeight()) - textView.getPaddingTop() - textView.getPaddingBottom();
            if (height > 0 && textView.getLineHeight() > 0) {
                textView.setMaxLines(Math.max(1, height / textView.getLineHeight()));
            }
        });
    }

    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Sets the view's layout height in px. */
    public static void setLayoutParamsHeightPixel(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }
}
