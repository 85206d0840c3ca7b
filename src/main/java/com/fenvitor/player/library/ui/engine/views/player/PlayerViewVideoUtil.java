/*
 * Owns a SurfaceView placed at the back of the video frame and connects it to PlayerManager: the
 * surface's lifecycle callbacks set or clear the player's display, showStream or direct calls
 * toggle its visibility, and the panel callbacks switch keep-screen-on. clean detaches the
 * callback, clears the display and removes the view from the frame.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The video surface of the player, in the video frame under the ads: shown for video streams
 * and for inline video ads, it is the player's display while it exists; the open player keeps the
 * screen on during video.
 */
public class PlayerViewVideoUtil implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final ViewGroup videoFrame;

    public PlayerViewVideoUtil(PlayerView playerView) {
        videoFrame = playerView.getView().findViewById(R.id.video_frame);
        surfaceView = new SurfaceView(playerView.getContext());
        // A gone SurfaceView has no surface, so surfaceCreated, and with it the display hookup,
        // happens only once the view is made visible.
        surfaceView.setVisibility(View.GONE);
        surfaceView.getHolder().addCallback(this);
        // Index 0 places the surface beneath the frame's other children, so the ads are drawn over
        // it.
        videoFrame.addView(surfaceView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showStream(Stream stream) {
        if (Util.isVideo(stream)) {
            showVideoPlayer();
        } else {
            hideVideoPlayer();
        }
    }

    public void showVideoPlayer() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hideVideoPlayer() {
        // Hiding destroys the surface, which clears the player's display through surfaceDestroyed.
        surfaceView.setVisibility(View.GONE);
    }

    public void onPanelOpened() {
        // Set on the surface view, so the screen is kept on only while that view is visible in the
        // window.
        surfaceView.setKeepScreenOn(true);
    }

    public void onPanelClosed() {
        surfaceView.setKeepScreenOn(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PlayerManager.getInstance().setDisplay(holder);
    }

    /**
     * Size or format changes need no action; the same holder remains the display.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PlayerManager.getInstance().setDisplay(null);
    }

    public void clean() {
        surfaceView.getHolder().removeCallback(this);
        // Cleared directly too, since with the callback removed surfaceDestroyed will no longer do
        // it.
        PlayerManager.getInstance().setDisplay(null);
        videoFrame.removeView(surfaceView);
    }
}
