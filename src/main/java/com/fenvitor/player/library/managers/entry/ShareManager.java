/*
 * Shares a stream's name and url as plain text through the system chooser, from a singleton that
 * initialize builds around the application context; getInstance returns null until initialize
 * runs, and each later call replaces the instance.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Shares streams through the system's share sheet.
 */
public class ShareManager {

    private static ShareManager instance;

    private final Context context;

    private ShareManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new ShareManager(context);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /** Offers the stream's name and link to the apps that take shared text. */
    public void shareStream(Stream stream) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, stream.getName())
                .putExtra(Intent.EXTRA_TEXT, stream.getName() + " " + stream.getUrl());
        // The new-task flag is needed because the held context is the application context, not an
        // activity.
        context.startActivity(Intent.createChooser(send, stream.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
