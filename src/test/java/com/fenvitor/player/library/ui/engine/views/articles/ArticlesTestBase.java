package com.fenvitor.player.library.ui.engine.views.articles;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

/**
 * The article views on station1 of the player API stand-in, built from layout nodes on a station
 * page that opens details through the factory, like the app's detail presenter.
 */
public abstract class ArticlesTestBase extends ManagersTestBase {
    protected AppCompatActivity activity;
    protected Page page;

    @Before
    public void openPage() {
        // the served dates are relative to the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PlayerApiServer.start(48080);
        RecordingsManager.initialize(app);
        TopicsManager.initialize(app);
        ShareManager.initialize(app);
        stream("ch1_live");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page = new Page(activity);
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
    @SuppressWarnings("unchecked")
    protected static UIObject node(String json) {
        return JSONParser.parseJSON(new Gson().fromJson(json.replace('\'', '"'), Map.class));
    }

    /** @return the node's component, built and shown on the page */
    protected UIComponent build(UIObject node) {
        UIComponent component = UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null),
                node.getParams(), node.getPrivateParams(), activity, page, activity.getSupportFragmentManager());
        ((ViewGroup) page.getView()).addView(component.getView());
        return component;
    }

    /** @return the article previews of a group whose layout is a carousel */
    protected static List<ArticlePreview> previews(UIComponent group) {
        ViewPager pager = find(group.getView(), ViewPager.class);
        List<ArticlePreview> previews = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            previews.add((ArticlePreview) pager.getAdapter().instantiateItem(pager, i));
        }
        return previews;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(UIComponent component, int id) {
        return ((TextView) component.getView().findViewById(id)).getText().toString();
    }

    /** Makes the served stream playable by the player's MediaPlayer. */
    protected void playable(String streamId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(streamId).getUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station page: shows the details opened from it, the last one in {@link #opened}. */
    protected static class Page extends UIComponent implements DetailPresenter {
        UIComponent opened;

        Page(AppCompatActivity context) {
            super(context, null, context.getSupportFragmentManager(), null, null);
            getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, STATION));
        }

        @Override
        protected View generateView() {
            return new FrameLayout(getContext());
        }

        @Override
        public String getTYPENAME() {
            return "page";
        }

        @Override
        public void openView(UIComponent caller, UIObject object) {
            opened = UIComponentFactory.getUIComponent(object.getAttributeStringValue("typename", null),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            ((ViewGroup) getView()).addView(opened.getView());
        }

        @Override
        public void clean() {
            if (opened != null) {
                opened.clean();
            }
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
}
