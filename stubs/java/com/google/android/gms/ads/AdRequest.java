/* Stand-in for Google Mobile Ads (old API): an ad request; the placeholder ad ignores its targeting. */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that can't be served, such as one without an ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
