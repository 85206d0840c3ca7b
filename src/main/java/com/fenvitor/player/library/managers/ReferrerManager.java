package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The install referrer. The store's INSTALL_REFERRER broadcast (this receiver, declared in the
 * manifest) keeps it in preferences, where getReferrer reads it.
 */
public class ReferrerManager extends BroadcastReceiver {

    private static final String KEY_REFERRER = "referrer";

    private static ReferrerManager instance;

    private SharedPreferences sharedPreferences;

    public static void initialize(Context context) {
        instance = new ReferrerManager();
        instance.sharedPreferences = preferences(context);
    }

    public static ReferrerManager getInstance() {
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(ReferrerManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return the install referrer, or null when the store gave none
     */
    public Referrer getReferrer() {
        String value = sharedPreferences.getString(KEY_REFERRER, null);
        return value == null ? null : new Referrer(value);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra(KEY_REFERRER);
        if (value != null) preferences(context).edit().putString(KEY_REFERRER, value).apply();
    }
}
