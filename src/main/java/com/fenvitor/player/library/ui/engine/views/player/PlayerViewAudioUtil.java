package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Audio output while the player is shown: when the headphones are unplugged (audio becoming
 * noisy), playback pauses instead of going on through the speaker.
 */
public class PlayerViewAudioUtil {
    private PlayerView playerView;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerManager.getInstance().pause();
        }
    };

    public PlayerViewAudioUtil(PlayerView playerView) {
        this.playerView = playerView;
        playerView.getContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public void clean() {
        playerView.getContext().unregisterReceiver(noisyReceiver);
        playerView = null;
    }
}
