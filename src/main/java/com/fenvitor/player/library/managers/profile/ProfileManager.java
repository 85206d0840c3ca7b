package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * The user's profile: the mobile carrier sent with the player API calls, and the call-to-listen
 * calls made, counted per station in preferences.
 */
public class ProfileManager {

    private static final String KEY_CTL_CALLS = "ctl_calls_";
    private static final String KEY_LAST_CTL_PHONE = "last_ctl_phone";

    private static ProfileManager instance;

    private final TelephonyManager telephonyManager;
    private final SharedPreferences sharedPreferences;

    private ProfileManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sharedPreferences = context.getSharedPreferences(ProfileManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        instance = new ProfileManager(context);
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * @return the network operator's name, or null when there is none (no SIM, wifi-only device)
     */
    public String getCarrier() {
        String carrier = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return carrier == null || carrier.isEmpty() ? null : carrier;
    }

    /**
     * Counts a call-to-listen call to the station and keeps the number dialled.
     *
     * @param streamId the stream called for, or null for the station's own phone
     */
    public void notifyCTLCall(String stationId, String streamId, String phone) {
        String key = KEY_CTL_CALLS + stationId;
        sharedPreferences.edit()
                .putInt(key, sharedPreferences.getInt(key, 0) + 1)
                .putString(KEY_LAST_CTL_PHONE, phone)
                .apply();
    }
}
