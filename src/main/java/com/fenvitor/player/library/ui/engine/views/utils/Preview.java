package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A block of a page: a header with the title (a click calls {@link #onHeaderClicked()}) above the
 * content layout {@link #getLayoutViewId()}, which {@link #prepareView(View)} fills once the view
 * exists. The header is hidden while there is no title.
 */
public abstract class Preview extends UIComponent {
    private TextView header;
    private View content;

    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /** @return the content layout */
    protected abstract int getLayoutViewId();

    /** @return the id of the view in the content layout that gets the content background, or 0 */
    protected abstract int getContentViewId();

    /** Fills the content layout. */
    protected abstract void prepareView(View view);

    protected abstract void onHeaderClicked();

    /** @return the header background colour */
    protected int getDefaultHeaderBackground() {
        return getColor(R.color.an_preview_content_background);
    }

    /** @return the "content_text_color" attribute, for the header and the content */
    public int getContentTextColor() {
        return getColorUIAttribute("content_text_color", getColor(R.color.an_stream_name_color));
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        header = new TextView(getContext());
        header.setPadding(padding, padding, padding, padding);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextColor(getContentTextColor());
        header.setBackgroundColor(getDefaultHeaderBackground());
        header.setOnClickListener(v -> onHeaderClicked());
        setTitle(getTitle());
        layout.addView(header);

        content = getLayoutInflater().inflate(getLayoutViewId(), layout, false);
        if (getContentViewId() != 0) {
            content.findViewById(getContentViewId()).setBackgroundColor(getColorUIAttribute("content_background", getColor(R.color.an_preview_content_background)));
        }
        layout.addView(content);
        return layout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        prepareView(content);
    }

    /** Shows the title in the header. */
    @Override
    public void setTitle(String title) {
        if (header != null) {
            header.setText(title);
            header.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }
}
