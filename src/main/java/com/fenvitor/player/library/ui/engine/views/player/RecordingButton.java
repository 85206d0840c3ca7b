package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;

import rx.Subscription;

/**
 * The record button of the player, shown for live MP3 and AAC streams when audio recording is
 * enabled: a red record dot; a tap records the live stream playing, and while it records the
 * button is activated, shows a red square, and a tap stops the recording.
 */
public class RecordingButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Subscription recordedSubscription;

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        setOnClickListener(v -> {
            PlayerManager player = PlayerManager.getInstance();
            if (isActivated()) {
                RecordingsManager.getInstance().stopRecording();
            } else if (player.getLastStream() != null && player.isStreamPlaying(player.getLastStream().getId())) {
                RecordingsManager.getInstance().startRecording(player.getLastStream());
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordedSubscription = RecordingsManager.getInstance().getRecordedObservable().subscribe(stream -> setActivated(stream != null));
    }

    @Override
    protected void onDetachedFromWindow() {
        recordedSubscription.unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 4f;
        if (isActivated()) {
            canvas.drawRect(x - r, y - r, x + r, y + r, paint);
        } else {
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
