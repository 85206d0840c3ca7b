package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * One playback state change of an entry (a stream).
 */
public class EntryEvent {

    public enum State {NONE, PREPARING, STARTED, PAUSED, STOPPED, END, ERROR}

    private final Stream entry;
    private final State state;
    private final long time;

    /**
     * @param time for PAUSED, STOPPED, END and ERROR, the milliseconds played since the entry
     *             started; 0 otherwise
     */
    public EntryEvent(Stream entry, State state, long time) {
        this.entry = entry;
        this.state = state;
        this.time = time;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public long getTime() {
        return time;
    }
}
