package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * A row of the channel screen: the channel header, a day header or an episode.
 */
public interface ProgramChannelItem {
}
