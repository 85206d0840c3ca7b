package com.fenvitor.player.library.managers.media;

/**
 * A tick of the sleep timer: the time left, or done when it ran out (playback paused) or was
 * cancelled.
 */
public class SleepTimerDataEvent {
    private final long remainingSeconds;

    public SleepTimerDataEvent(long remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public boolean isDone() {
        return remainingSeconds <= 0;
    }

    /** @return the time left in seconds, which the player shows as minutes and seconds */
    public long getRemainingSeconds() {
        return remainingSeconds;
    }
}
