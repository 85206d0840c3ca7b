/*
 * Checks the ads_preview component built through UIComponentFactory from its typename and an
 * ad_unit, using AdsTestBase's start, config and slot helpers. One test shows a PublisherAdView
 * and then collapses on the purchase_premium action. The other gives a paid user no ad.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.managers.ads.AdsTestBase;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;

import org.junit.Test;

public class ANAdsPreviewTest extends AdsTestBase {

    @Test
    public void showsTheAdOfItsUnitAndHidesOnPurchasePremium() {
        start(2 * HOUR, "noads");
        applyConfig("station1");
        ViewGroup view = adsPreview("home_ad");
        await(() -> showsAd(view));
        assertTrue(view.getChildAt(0) instanceof PublisherAdView);
        // The collapse happens during post itself: the assertions that follow run without idling.
        GeneralActionBus.getInstance().post("purchase_premium");
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getChildCount());
        assertEquals(0, view.getLayoutParams().height);
    }

    @Test
    public void adsFreeUserGetsAnEmptySlot() {
        setPaid(true);
        start(2 * HOUR, "noads");
        applyConfig("station1");
        ViewGroup view = adsPreview("home_ad");
        // A second of idle time gives any ad load the chance to run, so the empty slot is not just
        // an ad that has not loaded yet.
        idle(Duration.ofSeconds(1));
        assertFalse(showsAd(view));
    }

    /** An ads_preview made from the layout's typename and ad_unit, placed on the screen. */
    private ViewGroup adsPreview(String adUnit) {
        UIObject params = new UIObject();
        params.addAttribute(new UIAttribute("ad_unit", adUnit));
        // The component is built with no parent and empty private params; only ad_unit is set.
        View view = UIComponentFactory.getUIComponent(ANAdsPreview.TYPENAME, params, new UIObject(), activity, null,
                activity.getSupportFragmentManager()).getView();
        slot().addView(view);
        return (ViewGroup) view;
    }
}
