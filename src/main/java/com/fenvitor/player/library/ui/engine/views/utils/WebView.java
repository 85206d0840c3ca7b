package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebViewClient;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A web page as a detail: its "content" is a URL, which is loaded, or raw HTML, which is shown.
 * Back goes back in the page's history first.
 */
public class WebView extends UIComponent {
    public static final String TYPENAME = "web_view";
    private static final String CONTENT = "content";

    private android.webkit.WebView webView;

    public WebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /** @param htmlOrUrl an http(s) URL or raw HTML */
    public static UIObject createUIObject(UIComponent parent, String htmlOrUrl) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute(CONTENT, htmlOrUrl));
        return object;
    }

    @Override
    protected View generateView() {
        webView = new android.webkit.WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in the detail, not in a browser
        webView.setWebViewClient(new WebViewClient());
        String content = getUIAttributeStringValue(CONTENT, "");
        if (content.matches("(?is)https?://\\S*")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        return webView;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void clean() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
