package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.UUID;

/**
 * DPMG measurement: player events, views and actions are written to the log under the user's
 * profile id, and links carry that id so that the pages opened count for the same profile.
 */
public class DPMGAnalyticsManager {

    private static final String TAG = DPMGAnalyticsManager.class.getSimpleName();
    private static final String KEY_PROFILE = "profile_id";

    private final SharedPreferences sharedPreferences;
    private String profileId;

    public DPMGAnalyticsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(DPMGAnalyticsManager.class.getSimpleName(), Context.MODE_PRIVATE);
        profileId = sharedPreferences.getString(KEY_PROFILE, null);
    }

    /** Makes the user's profile id, once, and keeps it for later runs. */
    public void setProfile() {
        if (profileId == null) {
            profileId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(KEY_PROFILE, profileId).apply();
        }
    }

    /** @param position the playback position in milliseconds */
    public void writeEvent(AnalyticsManager.PlayerEvent playerEvent, Stream stream, long position) {
        write("event", playerEvent.name() + " " + stream.getId() + " " + position);
    }

    public void writeView(String view) {
        write("view", view);
    }

    public void writeAction(String action) {
        write("action", action);
    }

    private void write(String kind, String text) {
        Log.i(TAG, profileId + " " + kind + " " + text);
    }

    /** Adds the profile id to the link, when there is one. */
    public String updateURL(String url) {
        if (profileId == null || url == null) return url;
        return Uri.parse(url).buildUpon().appendQueryParameter("dpmg_profile", profileId).build().toString();
    }
}
