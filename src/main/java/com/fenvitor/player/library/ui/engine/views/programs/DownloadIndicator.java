/*
 * Shows the download action for one episode and draws the download progress as an arc. setStream
 * picks the starting state from RecordingsManager, and setDownloadIndicatorState later replaces
 * it. The current state chooses both the icon and what a tap does: it deletes after confirmation,
 * stops the download, or starts it. The fragment manager must be set before a downloaded episode
 * is tapped, because the delete dialog is shown with it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The download button of an episode: a tap downloads the stream, stops its download, or deletes
 * the downloaded file once the user confirms. The download progress is drawn as an arc around it.
 */
public class DownloadIndicator extends AppCompatImageView {
    /**
     * Used as the key of the dialog's stream id argument and as the dialog's fragment tag.
     */
    private static final String KEY_STREAM_ID = "stream_id";
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FragmentManager fragmentManager;
    private Stream stream;
    /**
     * Starts as not downloaded with progress 0, so onDraw draws no arc until a state is set.
     */
    private RecordingStatus state = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp in pixels, so a density of 2 gives 6 px.
        progressPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        progressPaint.setColor(getResources().getColor(R.color.an_programs_download_progress));
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnClickListener(v -> onTapped());
    }

    /** The fragment manager that shows the delete confirmation. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        // onTapped shows the delete dialog with this manager.
        this.fragmentManager = fragmentManager;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
        RecordingsManager recordings = RecordingsManager.getInstance();
        // The downloaded check comes first, so a stream reported as both downloaded and
        // downloading shows as downloaded. The progress starts at 0 until a later status brings a
        // value.
        setDownloadIndicatorState(new RecordingStatus(recordings.isDownloaded(stream) ? RecordingStatus.Status.DOWNLOADED
                : recordings.isDownloading(stream) ? RecordingStatus.Status.DOWNLOADING : RecordingStatus.Status.NOT_DOWNLOADED, 0));
    }

    public void setDownloadIndicatorState(RecordingStatus status) {
        state = status;
        // The icon and content description name the action the next tap will take, not the current
        // state.
        switch (status.status) {
            case DOWNLOADED:
                setImageResource(R.drawable.p_u_delete);
                setContentDescription("delete");
                break;
            case DOWNLOADING:
                setImageResource(R.drawable.p_u_stop_download);
                setContentDescription("stop");
                break;
            default:
                setImageResource(R.drawable.p_u_download);
                setContentDescription("download");
                break;
        }
        // A new progress value in the same DOWNLOADING state does not change the image, so this
        // call is what redraws the arc.
        invalidate();
    }

    private void onTapped() {
        if (state.status == RecordingStatus.Status.DOWNLOADED) {
            // The dialog gets only the stream id through its arguments, so it can be rebuilt from
            // the fragment manager and look the stream up again.
            DeleteDialog dialog = new DeleteDialog();
            Bundle arguments = new Bundle();
            arguments.putString(KEY_STREAM_ID, stream.getId());
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, KEY_STREAM_ID);
        } else if (state.status == RecordingStatus.Status.DOWNLOADING) {
            RecordingsManager.getInstance().stopDownload(stream);
        } else {
            // Only starting a download is tracked, with the station of the stream's channel and
            // the list screen.
            AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                    stream, AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.list);
            RecordingsManager.getInstance().startDownload(stream);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is drawn after super.onDraw, so it sits over the icon, and only while
        // downloading.
        if (state.status == RecordingStatus.Status.DOWNLOADING) {
            float inset = progressPaint.getStrokeWidth();
            // The arc starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per
            // percent, so progress 50 sweeps 180 degrees. Insetting by the stroke width keeps the
            // stroke inside the view's edges.
            canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 3.6f * state.progress, false, progressPaint);
        }
    }

    /** Asks before the downloaded file of the stream is deleted. */
    public static class DeleteDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The stream is found by its id again, because only the id survives in the arguments.
            Stream stream = ChannelsManager.getInstance().getStream(getArguments().getString(KEY_STREAM_ID));
            // The negative button has no listener, so it only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(StringsManager.getInstance().getString(R.string.an_delete))
                    .setMessage(stream.getName())
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_delete),
                            (dialog, which) -> RecordingsManager.getInstance().deleteFile(stream))
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                    .create();
        }
    }
}
