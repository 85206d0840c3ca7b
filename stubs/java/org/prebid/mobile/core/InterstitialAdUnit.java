/* Stand-in for Prebid Mobile (legacy 0.x): an interstitial ad unit. */
package org.prebid.mobile.core;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String code, String configId) {
    }
}
