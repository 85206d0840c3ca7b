package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of every layout component. A component is built from its params and private params (see
 * {@link UIObject}); attributes are read from the private params first, then from the params, and
 * can be read as soon as the constructor of this class has run.
 * <p>
 * Sizes are in px. The width is the parent's content width (the screen's for the root) unless set;
 * the height is the "height" attribute ({@link Size}, relative to the parent height) or
 * WRAP_CONTENT; the "padding" attribute (see {@link Padding}) pads the view.
 */
public abstract class UIComponent {
    protected final String TAG = getClass().getSimpleName();
    /** The root view, set once {@link #getView()} has built it. */
    protected View view;
    protected UIComponent parent;
    final UIObject params;
    final UIObject privateParams;
    private final AppCompatActivity context;
    private final FragmentManager fragmentManager;
    private final Padding padding;
    private Integer width;
    private Integer height;
    private Integer parentHeight;
    private Size heightSize;
    private boolean hidden;

    /**
     * @param context         the activity that shows the component
     * @param parent          the parent component, null for the root
     * @param fragmentManager used to show dialogs
     * @param params          the attributes of the component, may be null
     * @param privateParams   the private attributes of the component, may be null
     */
    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        this.context = context;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
        this.params = params;
        this.privateParams = privateParams != null ? privateParams : new UIObject();
        String heightValue = getUIAttributeStringValue("height", null);
        heightSize = heightValue == null ? null : new Size(heightValue);
        padding = new Padding(this, "padding", 0);
    }

    /** Builds the root view; called once, by {@link #getView()}. */
    protected abstract View generateView();

    public abstract String getTYPENAME();

    /**
     * @return the root view, built through {@link #generateView()} on the first call, which then
     * runs {@link #onViewCreated()}
     */
    public View getView() {
        if (view == null) {
            View v = generateView();
            if (v == null) {
                return null;
            }
            view = v;
            if (getUIAttribute("padding") != null) {
                view.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            }
            applyHeight();
            if (hidden) {
                view.setVisibility(View.GONE);
            }
            onViewCreated();
        }
        return view;
    }

    /** Runs once the view has been built and stored in {@link #view}. */
    protected void onViewCreated() {
    }

    /** Called when the component, opened as a detail, has finished sliding in. */
    public void onViewOpened() {
        onDisplay();
    }

    /** Called when the component is shown. */
    public void onDisplay() {
    }

    /** Releases the component and its children. */
    public void clean() {
        List<UIComponent> children = getChildren();
        if (children != null) {
            for (UIComponent child : children) {
                child.clean();
            }
        }
    }

    // ---- context ----

    public AppCompatActivity getContext() {
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected LayoutInflater getLayoutInflater() {
        return context.getLayoutInflater();
    }

    protected UIObject getPrivateParams() {
        return privateParams;
    }

    /**
     * @return the station this component shows: its "station_id" attribute, else its parent's
     */
    public String getStationId() {
        return getUIAttributeStringValue(UIObject.STATION_ID, parent != null ? parent.getStationId() : null);
    }

    protected Station getStation() {
        return StationManager.getInstance().getStation(getStationId());
    }

    /** @return the id tracked when this component opens a view: the "id" attribute or the typename */
    public String getViewId() {
        return getUIAttributeStringValue("id", getTYPENAME());
    }

    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    /** Shows a new title: by default the parent shows it (a detail's title bar). */
    public void setTitle(String title) {
        if (parent != null) {
            parent.setTitle(title);
        }
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    public boolean getHidePlayer() {
        return getUIAttributeBooleanValue("hide_player", false);
    }

    /** @return the background of the component's detail screen */
    public int getDefaultBackgroundColor() {
        return Color.WHITE;
    }

    /** @return a view for the title bar of the component's detail screen, or null */
    public View getActionView(int color) {
        return null;
    }

    /** @return true when the back key was handled */
    public boolean onBackPressed() {
        return false;
    }

    /** @return whether the component takes the scroll events of the app bar */
    public boolean isTopScrollable() {
        return true;
    }

    public List<UIComponent> getChildren() {
        return null;
    }

    /** Called after the children's content was updated. */
    public void onChildrenUpdated() {
    }

    // ---- attributes ----

    /** @return the attribute from the private params, else from the params; null when absent */
    protected UIAttribute getUIAttribute(String name) {
        UIAttribute attribute = privateParams.getAttribute(name);
        if (attribute == null && params != null) {
            attribute = params.getAttribute(name);
        }
        return attribute == null || attribute.getValue() == null ? null : attribute;
    }

    public String getUIAttributeStringValue(String name, String def) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute == null ? def : attribute.getStringValue();
    }

    public boolean getUIAttributeBooleanValue(String name, boolean def) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null) {
            return def;
        }
        if (attribute.getValue() instanceof Boolean) {
            return (Boolean) attribute.getValue();
        }
        String value = attribute.getStringValue();
        return "true".equalsIgnoreCase(value) || (!"false".equalsIgnoreCase(value) && def);
    }

    public int getUIAttributeIntValue(String name, int def) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null) {
            return def;
        }
        if (attribute.getValue() instanceof Number) {
            return ((Number) attribute.getValue()).intValue();
        }
        try {
            return (int) Double.parseDouble(attribute.getStringValue().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** @return a copy of the list attribute as Strings (a single value gives a list of one) */
    public List<String> getUIAttributeStringListValue(String name, List<String> def) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null) {
            return def;
        }
        List<String> list = new ArrayList<>();
        for (Object item : attribute.getValue() instanceof List ? (List<?>) attribute.getValue() : Arrays.asList(attribute.getValue())) {
            list.add(UIAttribute.toText(item));
        }
        return list;
    }

    /** @return the colour attribute, null when absent */
    protected Integer getUIAttributeColorValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute == null ? null : attribute.getColorValue();
    }

    protected int getColorUIAttribute(String name, int def) {
        Integer color = getUIAttributeColorValue(name);
        return color == null ? def : color;
    }

    /** @return the attribute, given in dp, in px; def when absent */
    protected int getUIAttributePixelValue(String name, int def) {
        return getUIAttribute(name) == null ? def : toPixels(getUIAttributeIntValue(name, 0));
    }

    protected UIObject getUIAttributeUIObjectValue(String name, UIObject def) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : def;
    }

    protected int getColor(int res) {
        return ContextCompat.getColor(context, res);
    }

    int toPixels(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---- size ----

    public int getWidth() {
        if (width != null) {
            return width;
        }
        return parent != null ? parent.getContentWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    /** @return the width left to the children: the width less the horizontal padding */
    public int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * @return the height in px, or ViewGroup.LayoutParams.WRAP_CONTENT; the root without a height
     * has the screen's
     */
    public int getHeight() {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (height != null) {
            return height;
        }
        if (heightSize == null) {
            return parent == null ? screenHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return heightSize.calculateReportedToParent(parentHeight != null ? parentHeight : parent != null ? parent.getHeight() : screenHeight);
    }

    protected void setHeight(int height) {
        this.height = height;
        applyHeight();
    }

    /** Sets the height that a relative height of this component is taken from. */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
        applyHeight();
    }

    public void setHeightSize(Size size) {
        heightSize = size;
        height = null;
        applyHeight();
    }

    /** Gives the view the height, once the view exists and a height was given. */
    private void applyHeight() {
        if (view != null && (height != null || heightSize != null)) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight()));
            } else {
                layoutParams.height = getHeight();
                view.setLayoutParams(layoutParams);
            }
        }
    }

    protected int getPaddingLeft() {
        return padding.getPaddingLeft();
    }

    protected int getPaddingTop() {
        return padding.getPaddingTop();
    }

    protected int getPaddingRight() {
        return padding.getPaddingRight();
    }

    protected int getPaddingBottom() {
        return padding.getPaddingBottom();
    }

    /** Hides (GONE) or shows the view. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    // ---- actions ----

    /**
     * Opens a component as a detail: the nearest {@link DetailPresenter} up the parent chain
     * (this component included) builds it, with this component as the caller.
     */
    protected void openView(UIObject object) {
        for (UIComponent component = this; component != null; component = component.parent) {
            if (component instanceof DetailPresenter) {
                ((DetailPresenter) component).openView(this, object);
                return;
            }
        }
        Log.w(TAG, "openView: no detail presenter");
    }

    protected void hideKeyboard() {
        View focus = context.getCurrentFocus() != null ? context.getCurrentFocus() : view;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Logs the values, separated by spaces, under the component's tag. */
    protected void log(Object... values) {
        Log.d(TAG, TextUtils.join(" ", values));
    }

    /** Components of the same class built from equal attributes are equal. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && privateParams.equals(((UIComponent) other).privateParams)
                && (params == null ? ((UIComponent) other).params == null : params.equals(((UIComponent) other).params));
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + privateParams.hashCode();
    }
}
