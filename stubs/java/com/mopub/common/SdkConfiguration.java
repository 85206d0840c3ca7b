/* Stand-in for the MoPub SDK 5.x: the initialisation settings (an ad unit). */
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
