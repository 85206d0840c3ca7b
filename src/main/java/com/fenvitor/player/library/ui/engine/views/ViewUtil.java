package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;

import java.util.Arrays;
import java.util.List;

/**
 * Components that stand for an action instead of a screen.
 */
public class ViewUtil {
    /** The general actions that a layout may ask for. */
    private static final List<String> ACTIONS = Arrays.asList("show_player", "open_left_menu", "close_left_menu", "show_home");

    /**
     * A component whose "action" attribute names a general action is not a screen: the action is
     * posted on the {@link GeneralActionBus} instead.
     *
     * @return true when the component was handled as an action and must not be opened
     */
    public static boolean executeCustomAction(DetailPresenter presenter, UIComponent component) {
        String action = component.getUIAttributeStringValue("action", null);
        if (action == null || !ACTIONS.contains(action)) {
            return false;
        }
        GeneralActionBus.getInstance().post(action);
        return true;
    }
}
