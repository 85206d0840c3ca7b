/*
 * Builds an ad slot view. generateView inflates a container and asks the shared AdsManager to fill
 * it with the ad unit named by the "ad_unit" attribute. It also subscribes to GeneralActionBus so
 * that a "purchase_premium" action empties and collapses the container. The bus subscription stays
 * in a field until clean releases it, before the superclass cleanup runs.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;
import rx.functions.Action1;

public class ANAdsPreview extends UIComponent {
    public static final String TYPENAME = "ads_preview";
    private Subscription actionSubscription;

    public ANAdsPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject source, UIObject otherSource) {
        super(context, parent, fragmentManager, source, otherSource);
    }

    @Override
    protected View generateView() {
        final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);
        try {
            // A missing attribute or an empty string skips the load and leaves the container
            // empty. Any exception from reading the attribute or loading the ad is only logged,
            // and generation still goes on to the subscription.
            UIAttribute attr = getUIAttribute("ad_unit");
            String adUnit = attr != null ? attr.getStringValue() : null;
            Log.d(TAG, "load ad " + adUnit);
            if (adUnit != null && !adUnit.isEmpty()) {
                AdsManager.getInstance().loadLayoutAd(view, adUnit, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to load ad preview: " + e.getMessage());
        }
        // listen for remove ads action
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
            @Override
            public void call(String action) {
                // Any other action string is ignored, and the subscription stays active so later
                // actions still reach this view.
                switch (action) {
                    case "purchase_premium":
                        // Removing the children drops the loaded ad. Zero height and GONE together
                        // keep the slot from taking any space.
                        view.removeAllViews();
                        // force height
                        view.getLayoutParams().height = 0;
                        view.setVisibility(View.GONE);
                        break;
                }
            }
        }, new Action1<Throwable>() {
            // Bus errors are swallowed; in RxJava an error also ends the subscription, so later
            // actions are no longer seen.
            @Override
            public void call(Throwable throwable) {
                // ignore errors
            }
        });

        return view;
    }


    @Override
    public void clean() {
        // The null check makes clean harmless when generateView never ran or when clean is called
        // twice.
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
