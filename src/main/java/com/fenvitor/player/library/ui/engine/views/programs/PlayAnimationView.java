/*
 * Animates three bars from elapsed time. start records the start time and triggers a draw. Each
 * onDraw then works out the bar heights and schedules the next frame while the view is running.
 * stop ends that loop, and the last draw leaves the bars at rest height.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark: three bars that rise and fall while started.
 */
public class PlayAnimationView extends View {
    private static final long FRAME_MILLIS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        // A repeated start is ignored, so the animation keeps its phase.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        // Each bar's level repeats every π × 300 ≈ 942 ms. The bars are offset by 1.3 radians,
        // which is about 390 ms.
        long time = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            // bars 0, 2 and 4 of five slots; each bar between 30% and 100% of the height
            float level = running ? 0.3f + 0.7f * (float) Math.abs(Math.sin(time / 300.0 + i * 1.3)) : 0.3f;
            // With a width of 100, barWidth is 20, so the bars cover 0–20, 40–60 and 80–100.
            canvas.drawRect(2 * i * barWidth, getHeight() * (1 - level), (2 * i + 1) * barWidth, getHeight(), paint);
        }
        if (running) {
            // Schedules the next frame, about 20 frames a second. The loop stops on the first draw
            // after stop.
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
