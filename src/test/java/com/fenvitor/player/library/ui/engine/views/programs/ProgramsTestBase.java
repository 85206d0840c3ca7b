package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.ui.engine.TestHost;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.StationPageTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * The programs views on station1 of the player API stand-in, opened on a station page (TestHost) that
 * builds what they open with the factory, like the app's detail presenter.
 */
public abstract class ProgramsTestBase extends StationPageTestBase {
    protected static final String CHANNEL2 = "channel2";
    protected TestHost host;

    @Before
    public void openStationPage() {
        host = new TestHost(activity, STATION);
        activity.setContentView(host.getView());
    }

    @After
    public void closeStationPage() {
        host.clean();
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
        idle();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        idle();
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
}
