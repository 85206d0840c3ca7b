/* Stand-in for the AerServ SDK: initialisation and the GDPR consent flag (the placeholder ads use neither). */
package com.aerserv.sdk;

import android.app.Activity;

public class AerServSdk {

    public static void init(Activity activity, String appId) {
    }

    public static void setGdprConsentFlag(Activity activity, boolean consent) {
    }
}
