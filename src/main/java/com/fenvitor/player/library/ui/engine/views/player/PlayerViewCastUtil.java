/*
 * Keeps PlayerManager's playback location in step with the live audio route: the constructor
 * registers a route callback and sets the location once, each route select or unselect reevaluates
 * it, and clean removes the callback so later route changes no longer reach PlayerManager.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.media.MediaRouter;

import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Casting: follows the system's selected audio route and tells PlayerManager whether playback
 * goes to a remote (cast) device or stays local.
 */
public class PlayerViewCastUtil {
    private final MediaRouter mediaRouter;

    private final MediaRouter.SimpleCallback callback = new MediaRouter.SimpleCallback() {
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            update();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            update();
        }
    };

    public PlayerViewCastUtil(PlayerView playerView) {
        mediaRouter = (MediaRouter) playerView.getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, callback);
        // Called once right away, because the callbacks only fire on later route changes.
        update();
    }

    private void update() {
        // Only a route whose playback type is remote counts as casting; every other selected route
        // is treated as local.
        boolean remote = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO).getPlaybackType()
                == MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE;
        PlayerManager.getInstance().setPlaybackLocation(remote ? PlayerManager.PlaybackLocation.REMOTE : PlayerManager.PlaybackLocation.LOCAL);
    }

    public void clean() {
        mediaRouter.removeCallback(callback);
    }
}
