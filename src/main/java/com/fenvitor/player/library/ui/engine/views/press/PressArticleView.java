/*
 * Detail screen for one news article: createUIObject stores the article id in private params, a
 * field initializer reads it back, and generateView subscribes to the station's news and fills a
 * text view whenever an article with that id is delivered. The text stays empty until such an
 * article arrives; clean ends the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialNews;

import rx.Subscription;

/**
 * A press article as a detail: the article of the station's news with the given id, shown with its
 * title, date and text.
 */
public class PressArticleView extends UIComponent {
    public static final String TYPENAME = "press_article";
    private static final String ARTICLE_ID = "article_id";

    /**
     * Read after the superclass constructor has taken the params; when absent it is null and
     * article.getId().equals(null) never matches.
     */
    private final String articleId = getUIAttributeStringValue(ARTICLE_ID, null);
    private Subscription subscription;

    public PressArticleView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent, String articleId) {
        UIObject object = new UIObject(TYPENAME, parent);
        object.getPrivateParams().addAttribute(new UIAttribute(ARTICLE_ID, articleId));
        return object;
    }

    @Override
    protected View generateView() {
        TextView text = new TextView(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        text.setPadding(padding, padding, padding, padding);
        // Each delivery of news rescans every feed, so the text shows the copy of the article from
        // the latest delivery.
        subscription = StationManager.getInstance().subscribeToNews(getStationId(), news -> {
            for (SocialNews feed : news) {
                for (NewsArticle article : feed.getItems()) {
                    // Every match is written in turn, so if the id occurs in several feeds the
                    // last one scanned is what stays shown.
                    if (article.getId().equals(articleId)) {
                        // The title is escaped before it goes into the heading, while the
                        // description is inserted as given so its own HTML markup is rendered.
                        text.setText(Html.fromHtml("<h2>" + TextUtils.htmlEncode(article.getTitle()) + "</h2>"
                                + DateUtil.getLocalizedShortDate(article.getDate()) + "<p>" + article.getDescription() + "</p>"));
                    }
                }
            }
        });
        return text;
    }

    @Override
    public void clean() {
        super.clean();
        // Null when clean runs before generateView has subscribed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
