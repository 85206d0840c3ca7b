package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * Plays an embedded audio ad through its own MediaPlayer, beside the stream's player.
 */
public class MediaAdsPlayer {
    private static final String TAG = MediaAdsPlayer.class.getSimpleName();
    private final Context context;
    private MediaPlayer mediaPlayer;

    public MediaAdsPlayer(Context context) {
        this.context = context;
    }

    /**
     * Starts the audio ad at url once it is prepared, in place of one still playing. The player
     * is released when the ad ends or fails.
     */
    public void play(String url) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(p -> stop());
        player.setOnErrorListener((p, what, extra) -> {
            Log.e(TAG, "audio ad failed " + what + " " + extra);
            stop();
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "audio ad failed " + url, e);
            stop();
        }
    }

    /** Stops and releases the ad playing, if any. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
