package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;

/**
 * The floating player of a tabs screen: as its container shrinks it to the floating size, the
 * controls fade and the stream list button goes; they come back when it closes.
 */
public class PlayerViewFloatingUtil {
    private final View controls;
    private final View streamListButton;
    private final FloatingContainer floatingContainer;

    public PlayerViewFloatingUtil(PlayerView playerView, FloatingContainer floatingContainer) {
        this.floatingContainer = floatingContainer;
        controls = playerView.getView().findViewById(R.id.bottom_layout);
        streamListButton = playerView.getView().findViewById(R.id.stream_list_button);
    }

    /** @param scale the scaled view's scale, 1 when full size */
    public void scaleView(float scale) {
        streamListButton.setVisibility(scale < 1 ? View.GONE : View.VISIBLE);
    }

    /** @param progress 0 expanded to 1 floating */
    public void scaleProgress(float progress) {
        controls.setAlpha(1 - progress);
    }

    public void onFloatingClosed() {
        controls.setAlpha(1);
        streamListButton.setVisibility(View.VISIBLE);
        if (floatingContainer.getScaledView() != null) {
            floatingContainer.getScaledView().setScaleX(1);
            floatingContainer.getScaledView().setScaleY(1);
        }
    }
}
