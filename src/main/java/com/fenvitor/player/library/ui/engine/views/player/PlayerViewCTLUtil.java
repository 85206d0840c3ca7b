package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Call to listen in the player: when it opens on a CTL stream, the call button is enabled only if
 * there is a number to dial (the stream's, else the station's phone).
 */
public class PlayerViewCTLUtil {
    private PlayerView playerView;

    public PlayerViewCTLUtil(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void onOpened() {
        Stream stream = playerView.getCurrentStream();
        if (Util.isCTLStream(stream)) {
            boolean dialable = stream.getUrl() != null || CTLManager.getInstance().getPhone(playerView.getStationId()) != null;
            View button = playerView.getView().findViewById(R.id.ctl_stream_button);
            button.setEnabled(dialable);
            button.setAlpha(dialable ? 1f : 0.5f);
        }
    }

    public void clean() {
        playerView = null;
    }
}
