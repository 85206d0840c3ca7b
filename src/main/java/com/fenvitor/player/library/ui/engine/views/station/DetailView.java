package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;

/**
 * One opened detail of a {@link DetailPresenter} (the MasterDetailViewGroup): a title bar (back, title, the detail's
 * action view) above the detail component, which gets the title, back and clean calls.
 */
public class DetailView {
    private final DetailPresenter presenter;
    private final UIComponent detail;
    private View view;
    private Toolbar toolbar;

    public DetailView(DetailPresenter presenter, UIComponent detail) {
        this.presenter = presenter;
        this.detail = detail;
    }

    /** @return the view, built on the first call */
    public View getView() {
        if (view == null) {
            LinearLayout layout = new LinearLayout(detail.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(detail.getDefaultBackgroundColor());
            // the details below must not get this detail's touches
            layout.setClickable(true);

            toolbar = new Toolbar(detail.getContext());
            toolbar.setBackgroundColor(ContextCompat.getColor(detail.getContext(), R.color.an_accent_background));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(detail.getTitle());
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> presenter.goBack());
            View actionView = detail.getActionView(Color.WHITE);
            if (actionView != null) {
                toolbar.addView(actionView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
            }
            layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(detail.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            view = layout;
        }
        return view;
    }

    public UIComponent getDetail() {
        return detail;
    }

    public boolean getHideBanner() {
        return detail.getHideBanner();
    }

    public boolean getHidePlayer() {
        return detail.getHidePlayer();
    }

    public void onViewOpened() {
        detail.onViewOpened();
    }

    /** @return true when the detail handled the back key */
    public boolean onBackPressed() {
        return detail.onBackPressed();
    }

    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void clean() {
        detail.clean();
    }
}
