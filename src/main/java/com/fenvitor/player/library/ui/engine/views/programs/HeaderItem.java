package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * A day header of the channel screen, for example "Today".
 */
public class HeaderItem implements ProgramChannelItem {
    private final String value;

    public HeaderItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
