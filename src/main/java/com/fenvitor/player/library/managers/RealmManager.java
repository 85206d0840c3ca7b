package com.fenvitor.player.library.managers;

import android.content.Context;

import io.realm.Realm;

/**
 * Sets up Realm and hands out its default instance.
 */
public class RealmManager {

    private static RealmManager instance;

    private RealmManager(Context context) {
        Realm.init(context);
    }

    /** Must run before the first use of Realm. */
    public static void initialize(Context context) {
        instance = new RealmManager(context);
    }

    public static RealmManager getInstance() {
        return instance;
    }

    public Realm getDefaultInstance() {
        return Realm.getDefaultInstance();
    }
}
