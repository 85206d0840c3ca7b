package com.fenvitor.player.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Image helpers.
 */
public class ImageUtil {

    /** @return the mark of a new episode: a dot of the colour, 8dp wide */
    public static Drawable getNewIconWithColor(Context context, int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        int size = Math.round(8 * context.getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        return dot;
    }
}
