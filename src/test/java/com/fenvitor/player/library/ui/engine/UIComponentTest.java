/*
 * Exercises UIComponent's base behaviour through Leaf, a minimal subclass whose parent chain ends
 * at a TestHost that holds station1. The tests cover lazy building of the view, with onViewCreated
 * and a percentage height. They also cover reading the station id up the parent chain, openView
 * reaching the host with the calling component, and applyParentParams filling a target's missing
 * params from a component.
 */
package com.fenvitor.player.library.ui.engine;

import static com.fenvitor.player.library.ui.engine.EngineTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UIComponentTest {
    private AppCompatActivity activity;
    private TestHost host;

    /** A component that counts how often its view is built and created. */
    static class Leaf extends UIComponent {
        /**
         * Incremented by generateView and onViewCreated, so the test can show that each runs
         * exactly once however often getView is called.
         */
        int generated;
        int created;

        Leaf(AppCompatActivity context, UIComponent parent, UIObject node) {
            // Passes no fragment manager, together with the node's params and private params as
            // parsed.
            super(context, parent, null, node.getParams(), node.getPrivateParams());
        }

        @Override
        protected View generateView() {
            generated++;
            return new TextView(getContext());
        }

        @Override
        protected void onViewCreated() {
            created++;
        }

        @Override
        public String getTYPENAME() {
            return "leaf";
        }

        /**
         * Calls the one-argument openView from the base class, which passes this component up as
         * the caller.
         */
        void open(UIObject object) {
            openView(object);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new TestHost(activity, "station1");
    }

    private Leaf leaf(String json) {
        return new Leaf(activity, host, parse(json));
    }

    @Test
    public void viewIsBuiltOnceThenOnViewCreatedRuns() {
        Leaf leaf = leaf("{'typename': 'leaf', 'height': '50%', 'params': {}}");

        // The first getView builds the view; the second call must return the same instance without
        // building it again.
        View view = leaf.getView();

        assertSame(view, leaf.getView());
        assertEquals(1, leaf.generated);
        assertEquals(1, leaf.created);
        assertSame(view, leaf.view);
        // half of the root, which has the screen height
        assertEquals(Math.round(host.getHeight() * 0.5f), view.getLayoutParams().height);
    }

    @Test
    public void stationIdComesFromTheRootUnlessTheComponentNamesOne() {
        Leaf child = leaf("{'typename': 'leaf', 'params': {}}");
        // An empty UIObject carries no station id, so the grandchild finds one through child up to
        // the host.
        Leaf grandChild = new Leaf(activity, child, new UIObject());
        // A top-level 'station_id' goes to private params and overrides the root's station.
        Leaf other = leaf("{'typename': 'leaf', 'station_id': 'station2', 'params': {}}");

        assertEquals("station1", grandChild.getStationId());
        assertEquals("station2", other.getStationId());
        // an object made by a component opens on the component's station
        UIObject made = new UIObject("program_streams", other);
        assertEquals("station2", made.getPrivateParams().getAttributeStringValue(UIObject.STATION_ID, null));
    }

    @Test
    public void openViewReachesTheNearestPresenterWithTheCaller() {
        Leaf child = leaf("{'typename': 'leaf', 'params': {}}");
        Leaf grandChild = new Leaf(activity, child, new UIObject());
        // a typename that the factory doesn't build: the host only records it
        UIObject target = new UIObject("leaf", grandChild);

        grandChild.open(target);

        // The caller recorded is the grandchild that opened the object, not its parent or the
        // host.
        assertSame(grandChild, host.caller);
        assertSame(target, host.opened);
    }

    @Test
    public void targetInheritsTheParentParamsItDoesNotSet() {
        // 'streams' is a top-level key and so lands in private params, yet the target still
        // receives it among its params.
        Leaf group = leaf("{'typename': 'leaf', 'streams': ['c1'], 'params': {'title': 'Group', 'sort': false}}");
        UIObject target = parse("{'typename': 'program_streams', 'params': {'title': 'Own'}}");

        target.applyParentParams(group);

        // The target keeps its own title and takes from the group only the params it lacks: sort
        // and streams.
        assertEquals("Own", target.getParams().getAttributeStringValue("title", null));
        assertEquals(false, target.getParams().getAttribute("sort").getValue());
        assertEquals(Collections.singletonList("c1"), target.getParams().getAttribute("streams").getValue());
    }
}
