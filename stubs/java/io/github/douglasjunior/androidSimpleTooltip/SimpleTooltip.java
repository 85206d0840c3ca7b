/*
 * Stand-in for SimpleTooltip of android-simple-tooltip (io.github.douglasjunior), which Maven
 * Central does not serve: the members the project calls. It shows the text in a small popup below
 * the anchor view (the project asks for Gravity.BOTTOM); no arrow is drawn.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;
    private final PopupWindow popup;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(builder.backgroundColor);
        text.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            text.setOnClickListener(v -> dismiss());
        }
        if (builder.animated) {
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
        }
    }

    /** Shows the popup once the anchor is in its window. */
    public void show() {
        builder.anchorView.post(() -> {
            if (!dismissed) {
                popup.showAsDropDown(builder.anchorView, 0, (int) builder.margin);
            }
        });
    }

    public void dismiss() {
        dismissed = true;
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private boolean animated;
        private int padding;
        private float margin;
        private int backgroundColor = Color.WHITE;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Accepted for the real API; the stand-in shows the popup below the anchor. */
        public Builder gravity(int gravity) {
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** @param paddingRes a dimension resource */
        public Builder padding(int paddingRes) {
            this.padding = context.getResources().getDimensionPixelSize(paddingRes);
            return this;
        }

        /** Accepted for the real API; the stand-in draws no arrow. */
        public Builder arrowColor(int arrowColor) {
            return this;
        }

        /** @param margin px between the anchor and the popup */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
