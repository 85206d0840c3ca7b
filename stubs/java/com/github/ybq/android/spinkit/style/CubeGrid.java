// Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.CubeGrid (not on Maven
// Central): a 3x3 grid of squares that grow and shrink in a wave along the diagonal.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {

    private static final long PERIOD_MS = 1300;

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cell = Math.min(bounds.width(), bounds.height()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // each diagonal starts 100 ms after the one before
                float phase = ((SystemClock.uptimeMillis() + (4 - row - column) * 100) % PERIOD_MS) / (float) PERIOD_MS;
                float half = cell / 2 * (float) Math.abs(Math.cos(Math.PI * phase));
                float x = bounds.left + cell * column + cell / 2;
                float y = bounds.top + cell * row + cell / 2;
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
            }
        }
    }
}
