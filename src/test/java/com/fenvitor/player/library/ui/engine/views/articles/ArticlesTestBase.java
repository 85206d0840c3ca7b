package com.fenvitor.player.library.ui.engine.views.articles;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.EngineTestSupport;
import com.fenvitor.player.library.ui.engine.TestHost;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.StationPageTestBase;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * The article views on station1 of the player API stand-in, built from layout nodes on a station
 * page that opens details through the factory, like the app's detail presenter.
 */
public abstract class ArticlesTestBase extends StationPageTestBase {
    protected TestHost page;

    @Before
    public void openPage() {
        page = new TestHost(activity, STATION);
        activity.setContentView(page.getView());
    }

    @After
    public void closePage() {
        page.clean();
    }

    /** @return the served layout's node of the typename in the station page's content */
    @SuppressWarnings("unchecked")
    protected UIObject served(String typename) {
        List<UIObject> layout = new ArrayList<>();
        StationManager.getInstance().getLayout(STATION).subscribe(layout::add);
        await(() -> !layout.isEmpty());
        UIObject main = (UIObject) layout.get(0).getParams().getAttribute("main").getValue();
        for (UIObject node : (List<UIObject>) main.getParams().getAttribute("content").getValue()) {
            if (typename.equals(node.getAttributeStringValue("typename", null))) {
                return node;
            }
        }
        throw new AssertionError("no " + typename);
    }

    /** @return the layout node of the JSON (single quotes allowed), parsed as the app parses it */
    protected static UIObject node(String json) {
        return EngineTestSupport.parse(json);
    }

    /** @return the node's component, built and shown on the page */
    protected UIComponent build(UIObject node) {
        return page.build(node);
    }

    /** @return the article previews of a group whose layout is a carousel */
    protected static List<ArticlePreview> previews(UIComponent group) {
        ViewPager pager = TestHost.find(group.getView(), ViewPager.class);
        List<ArticlePreview> previews = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            previews.add((ArticlePreview) pager.getAdapter().instantiateItem(pager, i));
        }
        return previews;
    }

    protected static String text(UIComponent component, int id) {
        return ((TextView) component.getView().findViewById(id)).getText().toString();
    }
}
