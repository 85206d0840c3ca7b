/* Stand-in for the Google IMA SDK v3: an ad error. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
