package com.fenvitor.player.library.managers.entry;

/**
 * The download state of one stream, as RecordingsManager reports it.
 */
public class RecordingStatus {

    public enum Status {NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED}

    public final Status status;
    /** Percent downloaded, 0 to 100. */
    public final int progress;

    public RecordingStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
