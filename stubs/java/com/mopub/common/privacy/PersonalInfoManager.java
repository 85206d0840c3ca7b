/*
 * Stand-in for the MoPub SDK 5.x: the consent state. The placeholder ads collect no personal data,
 * so no consent dialog is needed.
 */
package com.mopub.common.privacy;

import standin.ads.PlaceholderAd;

public class PersonalInfoManager {

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        PlaceholderAd.post(listener::onConsentDialogLoaded);
    }

    public void showConsentDialog() {
    }
}
