package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * The header of the channel screen: the channel's image, name, description and follow button.
 */
public class ProgramChannelHeader implements ProgramChannelItem {
    private final Channel channel;

    public ProgramChannelHeader(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
