/*
 * Builds carousel layouts on a TestHost inside a Robolectric activity and checks paging, page
 * sizing and circular wrapping. Each test goes through carousel(), which parses a three-page
 * carousel, builds it with the host's factory and drains the main looper so posted view work has
 * run. Only after that does it read the pager. After each page change, assertPage drains the
 * looper again and then checks that the expected page's view is a direct child of the pager.
 */
package com.fenvitor.player.library.ui.engine;

import static com.fenvitor.player.library.ui.engine.EngineTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselViewTest {
    /**
     * A nested carousel with a fixed height of 100 and no content, repeated three times so that
     * every page is a real component with a measurable size.
     */
    private static final String PAGE = "{'typename': 'carousel', 'height': '100', 'params': {'content': []}}";
    private AppCompatActivity activity;
    private TestHost host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host's view becomes the activity content, so built components are attached and have
        // a content width to size from.
        host = new TestHost(activity, "station1");
        activity.setContentView(host.getView());
    }

    private CarouselView carousel(String params) {
        // The params fragment is placed before 'content', so a caller must end it with a comma,
        // e.g. "'circular': true,".
        UIObject layout = parse("{'typename': 'carousel', 'params': {" + params + "'content': [" + PAGE + "," + PAGE + "," + PAGE + "]}}");
        UIComponent component = host.build(layout);
        // Draining the main looper runs the posted adapter and layout work before the caller
        // inspects the pager.
        shadowOf(Looper.getMainLooper()).idle();
        return (CarouselView) component;
    }

    /** Selects the page and checks that it shows the given component. */
    private void assertPage(ViewPager pager, int item, UIComponent expected) {
        assertEquals(item, pager.getCurrentItem());
        // The selected page's views are attached by posted work, so the looper is drained before
        // the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pager, expected.getView().getParent());
    }

    @Test
    public void pagesThroughItsComponents() {
        CarouselView carousel = carousel("'content_width': '80%',");
        ViewPager pager = (ViewPager) carousel.getView();
        List<UIComponent> pages = carousel.getChildren();

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pages.size());
        assertNotSame(pages.get(0), pages.get(1));
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            assertPage(pager, i, pages.get(i));
        }
        // pages are 80% of the width, centred
        int width = host.getContentWidth();
        // For example, a 1080-pixel host gives a content width of round(864.0) = 864 and a left
        // padding of (1080 - 864) / 2 = 108, which centres the page.
        assertEquals(Math.round(width * 0.8f), carousel.getContentWidth());
        assertEquals(carousel.getContentWidth(), pages.get(0).getWidth());
        assertEquals((width - carousel.getContentWidth()) / 2, pager.getPaddingLeft());
        // as high as its highest page
        assertTrue(pages.get(0).getHeight() > 0);
        // The pager's height equals the first page's height, and all three pages are the same
        // 100-high PAGE.
        assertEquals(pages.get(0).getHeight(), pager.getLayoutParams().height);
    }

    @Test
    public void circularCarouselWrapsAroundToTheRealPages() {
        CarouselView carousel = carousel("'circular': true,");
        ViewPager pager = (ViewPager) carousel.getView();
        List<UIComponent> pages = carousel.getChildren();
        // In circular mode the children list also holds the two wrap copies, so the real pages sit
        // at indexes 1 to 3.
        UIComponent first = pages.get(1);
        UIComponent last = pages.get(3);

        // C,A,B,C,A starting on A
        assertEquals(5, pager.getAdapter().getCount());
        // The wrap copies are the same objects as the real pages, not new components.
        assertSame(last, pages.get(0));
        assertSame(first, pages.get(4));
        // The pager starts on item 1, the real first page, not on the leading copy.
        assertPage(pager, 1, first);

        // Selecting the leading copy at 0 lands on item 3, the real last page, and selecting the
        // trailing copy at 4 lands on item 1.
        pager.setCurrentItem(0, false);
        assertPage(pager, 3, last);
        pager.setCurrentItem(4, false);
        assertPage(pager, 1, first);
        // every real page still has its view in the pager
        for (int i = 1; i <= 3; i++) {
            // Because the copies share components with the real pages, each real page's view must
            // still be in the pager after the jumps.
            assertTrue(pager.indexOfChild(pages.get(i).getView()) >= 0);
        }
    }
}
