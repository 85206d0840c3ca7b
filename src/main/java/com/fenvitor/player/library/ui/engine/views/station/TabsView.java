package com.fenvitor.player.library.ui.engine.views.station;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A screen of tabs. A player_view whose parent is a TabsView is the floating player, hosted in a
 * {@link FloatingContainer} that the tabs give it.
 */
public abstract class TabsView extends UIComponent {

    public TabsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }
}
