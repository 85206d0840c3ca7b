// Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.SpinKitView (not on Maven
// Central): a View that draws its Sprite, redrawn on every frame while it is shown.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

public class SpinKitView extends View {

    private Sprite sprite = new CubeGrid();

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a Sprite, as the library's ProgressBar-based view draws only sprites. */
    public void setIndeterminateDrawable(Drawable sprite) {
        this.sprite = (Sprite) sprite;
        invalidate();
    }

    public Sprite getIndeterminateDrawable() {
        return sprite;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        sprite.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        sprite.draw(canvas);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
