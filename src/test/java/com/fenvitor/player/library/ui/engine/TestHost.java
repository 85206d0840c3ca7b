package com.fenvitor.player.library.ui.engine;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;

/** A root component of the tests that is a detail presenter; it does nothing it is not made to do. */
public abstract class TestHost extends UIComponent implements DetailPresenter {

    protected TestHost(AppCompatActivity context, FragmentManager fragmentManager, UIObject privateParams) {
        super(context, null, fragmentManager, null, privateParams);
    }

    /** A host of the station's page, with the activity's fragment manager. */
    protected TestHost(AppCompatActivity context, String stationId) {
        this(context, context.getSupportFragmentManager(), null);
        getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, stationId));
    }

    /** @return the object's component, built with the factory like the app's presenter, shown on the host */
    public UIComponent build(UIObject object) {
        UIComponent component = UIComponentFactory.getUIComponent(object.getAttributeStringValue("typename", null),
                object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
        ((ViewGroup) getView()).addView(component.getView());
        return component;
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
    }

    @Override
    public void openDrawer() {
    }
}
