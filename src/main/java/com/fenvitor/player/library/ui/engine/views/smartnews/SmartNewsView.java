/*
 * Shows a news article from the private attributes as one padded TextView. createUIObject stores
 * the article and an optional title, and the field initializer reads the article back when the
 * component is built. generateView turns the title, description and link into HTML and renders it.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsArticle;

/**
 * A smart-news article as a detail: its title, description and link.
 */
public class SmartNewsView extends UIComponent {
    public static final String TYPENAME = "smart_news_article";
    private static final String ARTICLE = "article";

    /**
     * This runs after the superclass constructor returns and before the constructor body, so the
     * attributes passed to super are already in place.
     */
    private final NewsArticle article = (NewsArticle) getUIAttribute(ARTICLE).getValue();

    public SmartNewsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * @param title the detail's title, null for none
     */
    public static UIObject createUIObject(UIComponent parent, NewsArticle article, String title) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute(ARTICLE, article));
        // Stored even when it is null.
        object.getPrivateParams().addAttribute(new UIAttribute("title", title));
        return object;
    }

    @Override
    protected View generateView() {
        TextView text = new TextView(getContext());
        // The same standard margin is used as padding on all four sides.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        text.setPadding(padding, padding, padding, padding);
        // The title and link are HTML-escaped and show as plain text. The description is inserted
        // as it is, so any markup it holds is rendered.
        text.setText(Html.fromHtml("<h2>" + TextUtils.htmlEncode(article.getTitle()) + "</h2><p>" + article.getDescription()
                + "</p>" + TextUtils.htmlEncode(article.getLink())));
        return text;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
