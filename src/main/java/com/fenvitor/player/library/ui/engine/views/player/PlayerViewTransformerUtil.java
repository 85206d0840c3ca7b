package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;

import com.fenvitor.player.library.R;

/**
 * Turns the mini player into the full player as the panel slides open: the mini play button
 * fades out (the open player has its own), and is off while the panel is open.
 */
public class PlayerViewTransformerUtil {
    private final View miniButtonPlay;

    public PlayerViewTransformerUtil(PlayerView playerView) {
        miniButtonPlay = playerView.getView().findViewById(R.id.mini_button_play);
    }

    /** @param offset 0 collapsed to 1 expanded */
    public void onSlide(float offset) {
        miniButtonPlay.setAlpha(1 - offset);
    }

    public void onPanelOpened() {
        miniButtonPlay.setVisibility(View.INVISIBLE);
    }

    public void onPanelClosed() {
        miniButtonPlay.setVisibility(View.VISIBLE);
    }

    public void clean() {
        miniButtonPlay.setAlpha(1);
        miniButtonPlay.setVisibility(View.VISIBLE);
    }
}
