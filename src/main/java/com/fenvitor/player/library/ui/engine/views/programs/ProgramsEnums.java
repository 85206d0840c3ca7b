package com.fenvitor.player.library.ui.engine.views.programs;

import java.util.Locale;

/**
 * Enums of the programs screens.
 */
public class ProgramsEnums {

    /** What the tabs of the programs list show: a tab a channel, or all, audio or video content. */
    public enum ContentType {
        TAB_CHANNEL, ALL, AUDIO, VIDEO;

        /** @return the value as the layout gives it, for example "audio" */
        public String getValue() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }
}
