/*
 * Stand-in for Prebid Mobile (legacy 0.x): header bidding with no bid server, so no bid is ever
 * attached and ad requests go to the ad server unchanged.
 */
package org.prebid.mobile.core;

import android.content.Context;

import java.util.ArrayList;

import standin.ads.PlaceholderAd;

public class Prebid {

    public interface OnAttachCompleteListener {
        void onAttachComplete(Object adObj);
    }

    /** Refuses an empty account or no ad units, as the SDK does. */
    public static void init(Context context, ArrayList<AdUnit> adUnits, String accountId) throws PrebidException {
        if (accountId == null || accountId.isEmpty() || adUnits == null || adUnits.isEmpty()) {
            throw new PrebidException("Prebid needs an account id and ad units");
        }
    }

    public static void attachBids(Object adObj, String adUnitCode, Context context) {
    }

    public static void detachUsedBid(Object adObj) {
    }

    /** Answers later on the main looper: there are no bids to wait for. */
    public static void attachBidsWhenReady(Object adObj, String adUnitCode, OnAttachCompleteListener listener, int timeOut, Context context) {
        PlaceholderAd.post(() -> listener.onAttachComplete(adObj));
    }
}
