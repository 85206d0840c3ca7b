/*
 * A round play control built from three stacked children inflated from a layout: a background
 * image, a play animation and a loading spinner. setState switches which of them is visible and
 * starts or stops the animation, so callers drive the look only through the three State values. On
 * each measure pass, the animation and spinner are resized to a third of the control's width.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

public class PlayButton extends FrameLayout {
    private ImageView imageView;

    private PlayAnimationView playAnimationView;

    private ProgressBar loadingView;

    /**
     * The three looks the control can show; callers map player states onto these.
     */
    public enum State {
        PLAYING,
        LOADING,
        PAUSED
    }

    public PlayButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The animation is drawn white and the spinner is tinted white with SRC_ATOP. The control
     * starts PAUSED so it has a defined look before any player state arrives.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button, this, true);
        imageView = findViewById(R.id.image);
        playAnimationView = findViewById(R.id.play_animation);
        playAnimationView.setVisibility(GONE);
        playAnimationView.setColor(Color.WHITE);
        loadingView = findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        setState(State.PAUSED);
    }

    /**
     * LOADING and PLAYING share the animation background image and differ only in whether the
     * spinner or the running animation shows. PAUSED hides both and swaps in the play icon. The
     * animation is stopped whenever it is hidden.
     */
    public void setState(final State state) {
        switch (state) {
            case LOADING : {
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(VISIBLE);
                imageView.setImageResource(R.drawable.an_play_button_animation_background);
                break;
            } case PLAYING : {
                playAnimationView.setVisibility(VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(GONE);
                imageView.setImageResource(R.drawable.an_play_button_animation_background);
                break;
            } case PAUSED : {
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(GONE);
                imageView.setImageResource(R.drawable.an_play_btn);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width comes from the measure spec. For a 90 px width, the animation and spinner each
        // become 30 by 30 px.
        final int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        final ViewGroup.LayoutParams playAnimationLayoutParams = playAnimationView.getLayoutParams();
        playAnimationLayoutParams.width = measuredWidth / 3;
        playAnimationLayoutParams.height = measuredWidth / 3;

        loadingView.getLayoutParams().width = measuredWidth / 3;
        loadingView.getLayoutParams().height = measuredWidth / 3;

        // The child layout params are changed before super.onMeasure, so the children are measured
        // at the new size in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
