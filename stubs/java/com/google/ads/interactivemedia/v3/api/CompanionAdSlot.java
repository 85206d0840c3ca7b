/* Stand-in for the Google IMA SDK v3: a companion ad slot. */
package com.google.ads.interactivemedia.v3.api;

public interface CompanionAdSlot {
    boolean isFilled();
}
