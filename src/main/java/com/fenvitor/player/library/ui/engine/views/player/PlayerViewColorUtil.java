package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;

import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The player's colours and logo: its background ("background_color"; black behind video), the
 * status bar while it is open, the default logo ("default_logo") and the track's artwork.
 */
public class PlayerViewColorUtil {
    private PlayerView playerView;
    private final int backgroundColor;

    public PlayerViewColorUtil(PlayerView playerView) {
        this.playerView = playerView;
        backgroundColor = Util.parseColor(playerView.getUIAttributeStringValue("background_color", "#263238"));
        playerView.getView().setBackgroundColor(backgroundColor);
    }

    public void showStream(Stream stream) {
        playerView.getView().setBackgroundColor(Util.isVideo(stream) ? Color.BLACK : backgroundColor);
    }

    /** The open player colours the status bar; MasterDetailViewGroup restores it on collapse. */
    public void onPanelOpened() {
        Util.setStatusBarColor(playerView.getContext(), backgroundColor);
    }

    /** @return the logo URL shown when a stream and its channel have no image, or null */
    public String getDefaultLogo() {
        return playerView.getUIAttributeStringValue("default_logo", null);
    }

    /** Shows the image (the track's artwork) in place of the stream's poster. */
    public void loadLogo(String url) {
        playerView.showPoster(url);
    }

    public void clean() {
        playerView = null;
    }
}
