package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Now-playing metadata of a stream, as the stream sends it (for example "Artist - Title").
 */
public class TrackDataEvent {
    private final Stream stream;
    private final Object trackData;

    public TrackDataEvent(Stream stream, Object trackData) {
        this.stream = stream;
        this.trackData = trackData;
    }

    public Stream getStream() {
        return stream;
    }

    public Object getTrackData() {
        return trackData;
    }
}
