package com.fenvitor.player.library.ui.engine;

/**
 * The padding attribute of a component, in dp, read as px: one number for every side, or four
 * ("top right bottom left", separated by spaces or commas).
 */
public class Padding {
    private final int[] sides = new int[4]; // top, right, bottom, left

    public Padding(UIComponent owner, String attrName, int def) {
        String value = owner.getUIAttributeStringValue(attrName, String.valueOf(def));
        String[] parts = value.trim().split("[\\s,]+");
        for (int i = 0; i < 4; i++) {
            sides[i] = owner.toPixels(Float.parseFloat(parts[parts.length == 4 ? i : 0]));
        }
    }

    public int getPaddingTop() {
        return sides[0];
    }

    public int getPaddingRight() {
        return sides[1];
    }

    public int getPaddingBottom() {
        return sides[2];
    }

    public int getPaddingLeft() {
        return sides[3];
    }
}
