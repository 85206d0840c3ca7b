/* Stand-in for the MoPub SDK 5.x: SDK initialisation. */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import standin.ads.PlaceholderAd;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return personalInfoManager != null;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        // The configuration is ignored here, while the real SDK initialises with its ad unit.
        personalInfoManager = new PersonalInfoManager();
        PlaceholderAd.post(listener::onInitializationFinished);
    }

    /** Null before the SDK is initialised. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
