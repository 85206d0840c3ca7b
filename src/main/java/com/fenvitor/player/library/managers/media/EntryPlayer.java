package com.fenvitor.player.library.managers.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fenvitor.playerlibrary.model.Stream;

import java.nio.charset.StandardCharsets;

/**
 * Plays one entry at a time through Android's MediaPlayer and reports each state change to
 * PlayerManager.
 */
public class EntryPlayer {

    private static final String TAG = EntryPlayer.class.getSimpleName();

    private final PlayerManager playerManager;
    private MediaPlayer mediaPlayer;
    private Stream entry;
    private boolean prepared;
    private long startedAt;
    private int lastPlayPosition;
    private SurfaceHolder display;

    EntryPlayer(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * Plays the entry: a paused entry resumes, any other replaces the current one (STOPPED for the
     * playing one, NONE announces the new entry, then PREPARING and, once buffered, STARTED).
     */
    void play(Stream stream) {
        if (mediaPlayer != null && prepared && stream.getId() != null && stream.getId().equals(entry.getId())) {
            start();
            return;
        }
        if (startedAt != 0) stopped(EntryEvent.State.STOPPED);
        release();
        entry = stream;
        lastPlayPosition = 0;
        playerManager.updateEntry(new EntryEvent(stream, EntryEvent.State.NONE, 0));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            start();
        });
        mediaPlayer.setOnCompletionListener(player -> stopped(EntryEvent.State.END));
        mediaPlayer.setOnTimedMetaDataAvailableListener((player, data) ->
                playerManager.updateTrackData(new TrackDataEvent(entry, new String(data.getMetaData(), StandardCharsets.UTF_8).trim())));
        if (display != null) mediaPlayer.setDisplay(display);
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            Log.e(TAG, "playback error " + what + "/" + extra + " for " + entry.getUrl());
            stopped(EntryEvent.State.ERROR);
            release();
            return true;
        });
        playerManager.updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
        try {
            mediaPlayer.setDataSource(stream.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + stream.getUrl(), e);
            playerManager.updateEntry(new EntryEvent(stream, EntryEvent.State.ERROR, 0));
            release();
        }
    }

    /** Pauses a started entry; does nothing otherwise. */
    void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopped(EntryEvent.State.PAUSED);
        }
    }

    /** Moves a prepared entry to the position, in ms. */
    void seek(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
            lastPlayPosition = position / 1000;
        }
    }

    /** Shows video on the surface (null: none). */
    void setDisplay(SurfaceHolder display) {
        this.display = display;
        if (mediaPlayer != null) mediaPlayer.setDisplay(display);
    }

    /**
     * @return the playback position in seconds, as last seen
     */
    public int getLastPlayPosition() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            lastPlayPosition = mediaPlayer.getCurrentPosition() / 1000;
        }
        return lastPlayPosition;
    }

    private void start() {
        mediaPlayer.start();
        startedAt = SystemClock.elapsedRealtime();
        playerManager.updateEntry(new EntryEvent(entry, EntryEvent.State.STARTED, 0));
    }

    /** Reports an end of playback with the time played since the last start. */
    private void stopped(EntryEvent.State state) {
        if (prepared && state != EntryEvent.State.ERROR) lastPlayPosition = mediaPlayer.getCurrentPosition() / 1000;
        long played = startedAt == 0 ? 0 : SystemClock.elapsedRealtime() - startedAt;
        startedAt = 0;
        playerManager.updateEntry(new EntryEvent(entry, state, played));
    }

    private void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        startedAt = 0;
    }
}
