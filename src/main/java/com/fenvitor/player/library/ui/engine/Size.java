package com.fenvitor.player.library.ui.engine;

import android.content.res.Resources;

/**
 * A size from the layout: a percentage of the parent size ("80%") or a size in dp ("120").
 */
public class Size {
    private final String value;

    public Size(String value) {
        this.value = value.trim();
    }

    /**
     * @param parentSize the parent size in px; WRAP_CONTENT or MATCH_PARENT (negative) is returned
     *                   as is for a percentage
     * @return the size in px
     */
    public int calculateReportedToParent(int parentSize) {
        if (value.endsWith("%")) {
            return parentSize < 0 ? parentSize : Math.round(parentSize * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
        }
        return Math.round(Float.parseFloat(value) * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return value;
    }
}
