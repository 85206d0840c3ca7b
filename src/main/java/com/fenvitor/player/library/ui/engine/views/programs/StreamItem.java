/*
 * Wraps one Stream so an episode can sit in the channel screen's list next to the header rows.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * An episode card of the channel screen.
 */
public class StreamItem implements ProgramChannelItem {
    private final Stream stream;

    public StreamItem(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
