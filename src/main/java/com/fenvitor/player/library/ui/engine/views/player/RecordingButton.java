package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button of the player, shown for live MP3 and AAC streams when audio recording is
 * enabled: a red record dot.
 */
public class RecordingButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
    }
}
