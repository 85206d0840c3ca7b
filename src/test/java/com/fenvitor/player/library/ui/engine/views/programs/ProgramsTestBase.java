package com.fenvitor.player.library.ui.engine.views.programs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import playerapi.PlayerApiServer;

/**
 * The programs views on station1 of the player API stand-in, opened on a station page (Host) that
 * builds what they open with the factory, like the app's detail presenter.
 */
public abstract class ProgramsTestBase extends ManagersTestBase {
    protected static final String CHANNEL2 = "channel2";
    protected AppCompatActivity activity;
    protected Host host;

    @Before
    public void openStationPage() {
        // the served dates are relative to the real time, which "today" and "yesterday" compare with
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PlayerApiServer.start(48080);
        RecordingsManager.initialize(app);
        TopicsManager.initialize(app);
        ShareManager.initialize(app);
        // the channels are served and mapped to the station
        stream("ch1_live");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new Host(activity);
        activity.setContentView(host.getView());
    }

    @After
    public void closeStationPage() {
        host.clean();
    }

    /** @return the served stream, playable by the player's MediaPlayer */
    protected Stream playable(String streamId) {
        Stream stream = stream(streamId);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        return stream;
    }

    /** @return the component of the typename, opened on the page with the attributes (name, value...) */
    protected UIComponent open(String typename, Object... attributes) {
        UIObject object = new UIObject(typename, host);
        for (int i = 0; i < attributes.length; i += 2) {
            object.getPrivateParams().addAttribute(new UIAttribute((String) attributes[i], attributes[i + 1]));
        }
        return host.open(object);
    }

    /** Lays the window out and runs what is due on the main looper. */
    protected void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return the shown rows of the list, once it has the count */
    protected List<View> rows(RecyclerView list, int count) {
        await(() -> {
            layout();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        layout();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The station page: opens details on top of each other. */
    protected static class Host extends UIComponent implements DetailPresenter {
        final List<UIComponent> stack = new ArrayList<>();

        Host(AppCompatActivity context) {
            super(context, null, context.getSupportFragmentManager(), null, new UIObject());
            getPrivateParams().addAttribute(new UIAttribute(UIObject.STATION_ID, STATION));
        }

        UIComponent open(UIObject object) {
            openView(this, object);
            return top();
        }

        UIComponent top() {
            return stack.get(stack.size() - 1);
        }

        @Override
        protected View generateView() {
            return new FrameLayout(getContext());
        }

        @Override
        public String getTYPENAME() {
            return "host";
        }

        @Override
        public void openView(UIComponent caller, UIObject object) {
            UIComponent component = UIComponentFactory.getUIComponent(object.getAttributeStringValue("typename", null),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            stack.add(component);
            ((ViewGroup) getView()).addView(component.getView());
        }

        @Override
        public void clean() {
            for (UIComponent component : stack) {
                component.clean();
            }
            stack.clear();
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
