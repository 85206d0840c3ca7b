/*
 * Draws bars in the shared paint, whose shade the manager pulses, giving each row a slot of 16dp
 * in pixels and starting at the top of the bounds.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Loading placeholder of a text: grey bars, one per text line, the last one shorter.
 */
public class TextLoadDrawable extends LoadDrawableManager.LoadDrawable {
    private final int lineHeight;

    public TextLoadDrawable(Context context) {
        lineHeight = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A bound 40px high with 16px slots gives 2 rows; anything under one slot still gets 1
        // row, and only the last of several rows is cut to two thirds of the width.
        int lines = Math.max(1, bounds.height() / lineHeight);
        for (int i = 0; i < lines; i++) {
            int right = i == lines - 1 && lines > 1 ? bounds.left + bounds.width() * 2 / 3 : bounds.right;
            int top = bounds.top + i * lineHeight;
            // Each bar fills three quarters of its slot, clipped at the bottom of the bounds.
            canvas.drawRect(bounds.left, top, right, Math.min(bounds.bottom, top + lineHeight * 3 / 4), paint);
        }
    }
}
