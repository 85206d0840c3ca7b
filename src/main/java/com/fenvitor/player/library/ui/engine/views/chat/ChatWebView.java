/*
 * Detail screen for the chat EULA: createUIObject stores the event to post in the object's private
 * params, a field initializer reads it back, and generateView shows the EULA HTML above an agree
 * button. Tapping agree posts that event on ChatEulaBus, where the screen waiting on the login
 * picks it up, then asks a DetailPresenter parent to go back.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;

/**
 * The chat EULA as a detail. Its agree button posts the component's AGREE event back through
 * ChatEulaBus and closes the detail.
 */
public class ChatWebView extends UIComponent {
    public static final String TYPENAME = "chat_web_view";
    private static final String EVENT = "event";

    /**
     * Field initializers run after the superclass constructor has taken the params, so the
     * attribute can be read here; the component relies on being built from an object made by
     * createUIObject.
     */
    private final ChatEulaBus.ChatEulaEvent event = (ChatEulaBus.ChatEulaEvent) getUIAttribute(EVENT).getValue();

    public ChatWebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /** @param event the AGREE event to post when the user agrees */
    public static UIObject createUIObject(UIComponent parent, ChatEulaBus.ChatEulaEvent event) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute(EVENT, event));
        return object;
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(getContext());
        // The EULA text comes from a string resource and is rendered inline as HTML with no base
        // URL.
        webView.loadDataWithBaseURL(null, StringsManager.getInstance().getString(R.string.an_chat_eula), "text/html", "UTF-8", null);
        // Height 0 with weight 1 lets the web view take all the height the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button agree = new Button(getContext());
        agree.setText(StringsManager.getInstance().getString(R.string.an_agree));
        // The event is posted first, then the detail closes; if the parent is not a
        // DetailPresenter the detail stays open.
        agree.setOnClickListener(v -> {
            ChatEulaBus.getInstance().post(event);
            if (parent instanceof DetailPresenter) {
                ((DetailPresenter) parent).goBack();
            }
        });
        layout.addView(agree);
        return layout;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_chat_eula_title);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
