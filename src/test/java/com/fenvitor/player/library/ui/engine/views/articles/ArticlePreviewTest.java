/*
 * Builds article_preview components on ArticlesTestBase's station page and checks their content,
 * their click targets, their image layout by position and their refusal of bad input. preview()
 * wraps a params fragment in an article_preview node. Clicks are read back through page, whose
 * top() and opened show what was opened. Image sizes follow from the page's content width, with
 * 16/9 above the text by default and 4/3 at the side.
 */
package com.fenvitor.player.library.ui.engine.views.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArticlePreviewTest extends ArticlesTestBase {

    private UIComponent preview(String params) {
        // The fragment becomes the whole params body, so an empty string gives a preview with no
        // params set.
        return build(node("{'typename': 'article_preview', 'params': {" + params + "}}"));
    }

    @Test
    public void servedPreviewShowsItsArticleAndOpensItsPressDetail() {
        // Built from the article_preview node that the server serves, not from inline params.
        UIComponent preview = build(served(ArticlePreview.TYPENAME));
        assertEquals("Station One starts its winter schedule", text(preview, R.id.title));
        assertEquals("17 Dec 2026", text(preview, R.id.date));
        // the image's place above the text: the full width at 16/9, no loading placeholder
        ImageView image = preview.getView().findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // For example, a width of 1080 gives an image 1080 * 9 / 16 = 607 high.
        assertEquals(preview.getWidth() * 9 / 16, image.getLayoutParams().height);
        // With content present, no loading placeholder is set as the background.
        assertNull(image.getBackground());

        preview.getView().performClick();
        // The click pushes the press detail onto the page stack; its article text loads later,
        // hence the await.
        assertEquals(PressArticleView.TYPENAME, page.top().getTYPENAME());
        TextView article = (TextView) page.top().getView();
        await(() -> article.getText().toString().startsWith("Station One starts its winter schedule"));
        assertTrue(article.getText().toString().contains("New shows in the morning and the evening."));
    }

    @Test
    public void clickOpensTheDetailItsTypeNames() {
        // The episode is made playable first, because a 'stream' click starts playback instead of
        // opening a view.
        playable("ch1_ep3");
        preview("'type': 'stream', 'id': 'ch1_ep3'").getView().performClick();
        await(() -> PlayerManager.getInstance().isStreamPlaying("ch1_ep3"));

        preview("'type': 'channel', 'id': '" + CHANNEL1 + "'").getView().performClick();
        assertEquals(ProgramChannelView.TYPENAME, page.top().getTYPENAME());
        // The preview's id becomes the channel_id of the opened channel view.
        assertEquals(CHANNEL1, page.top().getUIAttributeStringValue("channel_id", null));
        // another channel target opens the channel's streams
        preview("'type': 'channel', 'id': 'channel2', 'channel_target': 'program_streams'").getView().performClick();
        assertEquals(ProgramStreamsView.TYPENAME, page.top().getTYPENAME());
        assertEquals(Arrays.asList("channel2"), page.top().getUIAttributeStringListValue("streams", null));

        // a news article opens its website in the web view, decorated for analytics: Adobe's
        // visitor parameters (the test assets configure Adobe) first, then DPMG's
        ArticlePreview link = (ArticlePreview) preview("'type': 'news_article'");
        // setContent replaces the preview's content with a parsed Article, whose articleTitle is
        // shown as the title.
        link.setContent(new Gson().fromJson("{'id': 'a1', 'website': 'https://example.com/a1', 'articleTitle': 'A1'}".replace('\'', '"'), Article.class));
        assertEquals("A1", text(link, R.id.title));
        // The analytics profile is set up before the click so that the click can add its
        // parameters.
        AnalyticsManager.getInstance().setupProfile();
        link.getView().performClick();
        assertEquals(WebView.TYPENAME, page.top().getTYPENAME());
        String content = page.top().getUIAttributeStringValue("content", "");
        // The website address comes first, followed by two query parameters in a fixed order.
        assertTrue(content, content.matches("https://example\\.com/a1\\?adobe_mc=.+&dpmg_profile=.+"));

        // a smart-news article opens its article
        List<List<SocialNews>> news = new ArrayList<>();
        // The test waits for the first batch of the station's news and takes the second item of
        // its first group.
        StationManager.getInstance().subscribeToNews(STATION, news::add);
        await(() -> !news.isEmpty());
        NewsArticle served = news.get(0).get(0).getItems().get(1);
        ArticlePreview smart = (ArticlePreview) preview("");
        // The preview has no 'type' param, so the content alone decides that a smart-news view
        // opens.
        smart.setContent(served);
        smart.getView().performClick();
        assertEquals(SmartNewsView.TYPENAME, page.top().getTYPENAME());
        String shown = ((TextView) page.top().getView()).getText().toString();
        assertTrue(shown, shown.contains("Evening Mix goes on video") && shown.contains("https://example.com/station1/news/2"));
    }

    @Test
    public void clickWithoutTargetOpensNothing() {
        // An unknown 'none' type, a press item without an id and a news article without a website
        // all leave page.opened null.
        preview("'type': 'none', 'id': 'news1'").getView().performClick();
        preview("'type': 'press'").getView().performClick();
        // a news article without a website
        preview("'type': 'news_article', 'id': 'a1'").getView().performClick();
        assertNull(page.opened);
    }

    @Test
    public void imageTakesItsPlaceAndAspectByPosition() {
        // For example, a width of 1080 gives an image 1080 * 33 / 100 = 356 wide and 356 * 3 / 4 =
        // 267 high at the side.
        int width = page.getContentWidth();
        // at the side: a third of the width at 4/3, the text beside it, the view as high as the image
        UIComponent left = preview("'type': 'press', 'id': 'p', 'title': 'T', 'image_position': 'left'");
        int imageWidth = width * 33 / 100;
        assertEquals(imageWidth, image(left).width);
        assertEquals(imageWidth * 3 / 4, image(left).height);
        assertEquals(R.id.image, text(left).getRule(RelativeLayout.RIGHT_OF));
        assertEquals(imageWidth * 3 / 4, left.getHeight());
        // above: the full width at the given ratio, and a text zone of 80% of the image height below
        UIComponent top = preview("'type': 'press', 'id': 'p', 'title': 'T', 'image_position': 'TOP', 'image_aspect_ratio': '2/1'");
        assertEquals(width, image(top).width);
        assertEquals(width / 2, image(top).height);
        assertEquals(R.id.image, text(top).getRule(RelativeLayout.BELOW));
        // For example, a width of 1080 gives an image 540 high plus a text zone of round(432.0) =
        // 432, so the view is 972 high.
        assertEquals(width / 2 + Math.round(width / 2 * 0.8f), top.getHeight());
        // a fixed height at the right: the image is as high as the view and its width follows the ratio
        UIComponent right = preview("'type': 'press', 'id': 'p', 'title': 'T', 'height': '120'");
        int height = right.getHeight();
        assertEquals(height, image(right).height);
        assertEquals(height * 4 / 3, image(right).width);
        assertEquals(RelativeLayout.TRUE, image(right).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(R.id.image, text(right).getRule(RelativeLayout.LEFT_OF));
        // behind: the full width under a dark overlay, a white title and no description
        UIComponent behind = preview("'type': 'press', 'id': 'p', 'title': 'T', 'description': 'D', 'image_position': 'BEHIND'");
        assertEquals(width, image(behind).width);
        assertEquals(View.VISIBLE, behind.getView().findViewById(R.id.overlay).getVisibility());
        assertEquals(Color.WHITE, ((TextView) behind.getView().findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.GONE, behind.getView().findViewById(R.id.description).getVisibility());
    }

    @Test
    public void badPositionOrRatioIsRefusedAndAnUnknownTypeShowsPlaceholders() {
        try {
            // An unknown image_position makes building the component throw
            // IllegalArgumentException.
            preview("'image_position': 'middle'");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A ratio written without '/' makes building the component throw
            // StringIndexOutOfBoundsException.
            preview("'image_aspect_ratio': '16:9'");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        // An unknown 'video' type leaves the title empty despite 'T' and keeps both loading
        // placeholders, and a click on it opens nothing.
        UIComponent unknown = preview("'type': 'video', 'id': 'v', 'title': 'T'");
        assertEquals("", text(unknown, R.id.title));
        assertTrue(unknown.getView().findViewById(R.id.title).getBackground() instanceof TextLoadDrawable);
        assertTrue(unknown.getView().findViewById(R.id.image).getBackground() instanceof ImageLoadDrawable);
        unknown.getView().performClick();
        assertNull(page.opened);
    }

    /**
     * Returns the image's RelativeLayout params, which carry both its size and its placement
     * rules.
     */
    private static RelativeLayout.LayoutParams image(UIComponent preview) {
        return (RelativeLayout.LayoutParams) preview.getView().findViewById(R.id.image).getLayoutParams();
    }

    /**
     * Returns the text zone's RelativeLayout params, whose rules show where the text sits relative
     * to the image.
     */
    private static RelativeLayout.LayoutParams text(UIComponent preview) {
        return (RelativeLayout.LayoutParams) preview.getView().findViewById(R.id.text).getLayoutParams();
    }
}
