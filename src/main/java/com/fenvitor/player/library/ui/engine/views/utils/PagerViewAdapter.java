package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of component views. A component may be in the list more than once (the wrap copies of a
 * circular carousel): its view then sits at the position that instantiated it last.
 */
public class PagerViewAdapter extends PagerAdapter {
    private final List<UIComponent> components;
    /** The position each attached view was last instantiated at. */
    private final Map<View, Integer> positions = new IdentityHashMap<>();

    /**
     * @param cleanOnDestroy false: the components outlive their pages
     */
    public PagerViewAdapter(List<UIComponent> components, boolean cleanOnDestroy) {
        this.components = components;
    }

    @Override
    public int getCount() {
        return components.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UIComponent component = components.get(position);
        View view = component.getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        positions.put(view, position);
        return component;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((UIComponent) object).getView();
        // a wrap copy that moved to another position keeps its view
        if (Integer.valueOf(position).equals(positions.get(view))) {
            container.removeView(view);
            positions.remove(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }
}
