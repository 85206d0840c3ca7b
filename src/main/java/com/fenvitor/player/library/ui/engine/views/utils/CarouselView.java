package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.LinkedList;
import java.util.List;

/**
 * General carousel component.
 */
public class CarouselView extends UIComponent {
    public static final String TYPENAME = "carousel";
    private LinkedList<UIComponent> components; // list of contained UIComponents
    private Size contentWidthSize = new Size(getUIAttributeStringValue("content_width", "100%")); // relative to parent
    private int delimiterSize = getUIAttributePixelValue("delimiter_size", 0);
    private boolean circular = getUIAttributeBooleanValue("circular", false);
    private int contentWidth;
    private PagerViewAdapter adapter;

    /**
     * Constructor used by factory method once defined in the layout.
     *
     * @param context       current context
     * @param parent        parent component (ex: any carousel/rows etc)
     * @param params        json params maybe used
     * @param privateParams other private params
     */
    public CarouselView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        final ViewPager pager = (ViewPager) getLayoutInflater().inflate(R.layout.an_carousel_view, null);

        // Children read this carousel's getContentWidth() while they are created, so contentWidth
        // must be set before the loop below.
        contentWidth = contentWidthSize.calculateReportedToParent(getWidth());
        // generate ui components. The view will not be generated.
        List<UIObject> content = (List<UIObject>) getUIAttribute("content").getValue();
        components = new LinkedList<>();
        setWidth(parent.getContentWidth());


        for (UIObject object : content) {
            // children created base on parent size/width

            if (object.getAttribute("typename") != null) {

                UIComponent component = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(), object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());

                // Components without a view are left out of the pager.
                if (component != null && component.getView() != null) {
                    components.add(component);
                }
            }
        }
        // circular scrolling needs more than one item
        if (circular && components.size() > 1) {
            // wrap around: copy of the last element in front, copy of the first element at the end
            components.addFirst(components.getLast());
            // After addFirst, index 1 holds the original first item. Example: A,B,C becomes
            // C,A,B,C,A.
            components.addLast(components.get(1));

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    log("onPageSelected", position);
                    if (position == 0) {
                        // Landing on a wrap copy jumps without animation to the real item. In the
                        // example, 0 goes to 3 (C) and 4 goes to 1 (A).
                        pager.setCurrentItem(components.size() - 2, false);
                    } else if (position == components.size() - 1) {
                        pager.setCurrentItem(1, false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // With zero or one item, circular mode is turned off so the start offset below is
            // skipped.
            circular = false;
        }

        adapter = new PagerViewAdapter(components, false);
        pager.setAdapter(adapter);

        pager.setClipToPadding(false);// neighbouring pages show in the padding
        // The pages are centred. Example: a width of 1000 with 80% content gives 800, leaving 100
        // on each side.
        int sideMargin = (getWidth() - contentWidth) / 2;

        pager.setPadding(sideMargin, 0, sideMargin, 0);
        pager.setPageMargin(delimiterSize);


        if (circular) {
            // start with second element
            pager.setCurrentItem(1, false);
        }


        if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // it will wrap at the highest child height
            int maxHeight = 0;
            // The wrap copies are the same components, so they do not change the maximum.
            for (UIComponent component : components) {
                if (maxHeight < component.getHeight()) {
                    maxHeight = component.getHeight();
                }
            }
            log(TAG, "setHeight", maxHeight);
            setHeight(maxHeight);
        }

        return pager;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public void onChildrenUpdated() {
        // refresh pages
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
