package com.fenvitor.player.library.ui.engine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' station page, a root component that is a detail presenter: it builds what it opens with
 * the factory, like the app's presenter, and keeps the opened components on a stack.
 */
public class TestHost extends UIComponent implements DetailPresenter {
    public final List<UIComponent> stack = new ArrayList<>();
    /** The caller and the object of the last openView. */
    public UIComponent caller;
    public UIObject opened;

    /** A host of the station's page, with the activity's fragment manager. */
    public TestHost(AppCompatActivity context, String stationId) {
        super(context, null, context.getSupportFragmentManager(), null, null);
        getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, stationId));
    }

    /** @return the object's component, built with the factory like the app's presenter, shown on the host; null for a typename the factory doesn't know */
    public UIComponent build(UIObject object) {
        UIComponent component = UIComponentFactory.getUIComponent(object.getAttributeStringValue("typename", null),
                object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
        if (component != null) {
            ((ViewGroup) getView()).addView(component.getView());
        }
        return component;
    }

    /** @return the component of the object, opened from the host */
    public UIComponent open(UIObject object) {
        openView(this, object);
        return top();
    }

    /** @return the last component opened and not closed, or null */
    public UIComponent top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @Override
    public void openView(UIComponent caller, UIObject object) {
        this.caller = caller;
        opened = object;
        object.applyTarget(caller);
        UIComponent component = build(object);
        if (component != null) {
            stack.add(component);
        }
    }

    @Override
    protected View generateView() {
        return new FrameLayout(getContext());
    }

    @Override
    public String getTYPENAME() {
        return "host";
    }

    @Override
    public void popDetailStack() {
    }

    @Override
    public void clearDetailStack() {
    }

    @Override
    public void goBack() {
        UIComponent top = stack.remove(stack.size() - 1);
        ((ViewGroup) getView()).removeView(top.getView());
        top.clean();
    }

    @Override
    public void clean() {
        while (!stack.isEmpty()) {
            goBack();
        }
    }

    @Override
    public void openDrawer() {
    }

    /** @return the first view of the type in the view's tree, or null */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
