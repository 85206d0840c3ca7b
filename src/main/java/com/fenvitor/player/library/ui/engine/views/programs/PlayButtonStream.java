/*
 * A play control for stream rows with the same three children and states as PlayButton. Here the
 * background image is hidden rather than swapped when loading or playing. On each measure pass,
 * all three children get equal margins scaled to the control's height, so the inset keeps the same
 * proportion at any size.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

public class PlayButtonStream extends FrameLayout {
    private ImageView imageView;

    private PlayAnimationView playAnimationView;

    private ProgressBar loadingView;

    public enum State {
        PLAYING,
        LOADING,
        PAUSED
    }

    public PlayButtonStream(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the stream variant layout, tints the animation and spinner white, and starts in
     * PAUSED so only the image shows.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button_stream, this, true);
        imageView = findViewById(R.id.image);
        playAnimationView = findViewById(R.id.play_animation);
        playAnimationView.setVisibility(GONE);
        playAnimationView.setColor(Color.WHITE);
        loadingView = findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        setState(State.PAUSED);
    }

    /**
     * LOADING shows just the spinner and PLAYING shows just the running animation. PAUSED shows
     * just the image. The animation is stopped whenever it is hidden.
     */
    public void setState(final State state) {
        switch (state) {
            case LOADING : {
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
                break;
            } case PLAYING : {
                playAnimationView.setVisibility(VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(GONE);
                break;
            } case PAUSED : {
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Scales the half-padding dimension by how the measured height compares with the nominal
        // button size, using integer division. For example, with an 8 px padding, a 48 px nominal
        // size and a 96 px height, the margin is 96*8/48 = 16 px.
        int paddingValue = (measuredHeight * getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half))/
                        getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);

        // The cast holds because every child sits directly in this FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playAnimationView.getLayoutParams();
        params.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
        params = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        params.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
        params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
        // Margins are set before super.onMeasure so they apply in the same layout pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
