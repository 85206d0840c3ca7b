package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Host of the detail screens: the children's openView calls end here. It keeps the stack of opened
 * details and the drawer.
 */
public interface DetailPresenter {

    /** Builds the component of the object and shows it as the top detail; the caller opened it. */
    void openView(UIComponent caller, UIObject object);

    /** Closes the top detail. */
    void popDetailStack();

    /** Closes every detail. */
    void clearDetailStack();

    /** Closes the top detail, if any. */
    void goBack();

    void openDrawer();
}
