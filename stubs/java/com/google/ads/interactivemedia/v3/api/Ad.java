/* Stand-in for the Google IMA SDK v3: the ad being played. */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    /** The MIME type of the ad's media. */
    String getContentType();
}
