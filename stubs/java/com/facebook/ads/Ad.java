/* Stand-in for Facebook Audience Network: an ad that loads. */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
