package com.fenvitor.player.library.ui.utils;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registry of the "loading placeholder" drawables shown while a view has no content yet. While any
 * is registered, one animation pulses them all in step between a light and a darker grey.
 */
public class LoadDrawableManager {
    private static final int LIGHT_GREY = 0xFFEEEEEE;
    private static final int DARK_GREY = 0xFFD6D6D6;
    /** Duration of one pulse from light to dark, in ms. */
    private static final int PULSE = 800;
    /** Time between two shades, in ms. */
    private static final int FRAME = 50;
    private static LoadDrawableManager instance;
    /** Weakly kept: a placeholder whose view is gone drops out. */
    private final Set<LoadDrawable> drawables = Collections.newSetFromMap(new WeakHashMap<LoadDrawable, Boolean>());
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pulse = new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis() % (2 * PULSE);
            float fraction = (time < PULSE ? time : 2 * PULSE - time) / (float) PULSE;
            int color = (Integer) evaluator.evaluate(fraction, LIGHT_GREY, DARK_GREY);
            for (LoadDrawable drawable : drawables) {
                drawable.setColor(color);
            }
            // the pulse stops with the last placeholder
            if (!drawables.isEmpty()) {
                handler.postDelayed(this, FRAME);
            }
        }
    };

    public static synchronized LoadDrawableManager getInstance() {
        if (instance == null) {
            instance = new LoadDrawableManager();
        }
        return instance;
    }

    /** Registers the placeholder and animates it with the others. */
    public void addDrawable(LoadDrawable drawable) {
        drawables.add(drawable);
        handler.removeCallbacks(pulse);
        handler.post(pulse);
    }

    /** Unregisters the placeholder. */
    public void removeDrawable(LoadDrawable drawable) {
        drawables.remove(drawable);
    }

    /** A grey placeholder block whose shade the manager animates. */
    public abstract static class LoadDrawable extends Drawable {
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        protected LoadDrawable() {
            paint.setColor(LIGHT_GREY);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getBounds(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
