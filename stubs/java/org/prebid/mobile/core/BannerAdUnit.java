/* Stand-in for Prebid Mobile (legacy 0.x): a banner ad unit; with no bid server its sizes are not used. */
package org.prebid.mobile.core;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String code, String configId) {
    }

    public void addSize(int width, int height) {
    }
}
