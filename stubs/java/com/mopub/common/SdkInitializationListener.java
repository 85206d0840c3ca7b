/* Stand-in for the MoPub SDK 5.x: told when the SDK is initialised. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
