package com.fenvitor.player.library.managers;

import android.content.Context;

import com.fenvitor.player.library.R;

import net.hockeyapp.android.objects.CrashDetails;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The details of the last crash, put here when the crash reporter finds one, kept until
 * AnalyticsManager has sent them (it then sets the field back to null).
 */
public class CrashManager {

    public static CrashDetails crashDetails;

    /** Registers HockeySDK's crash handler (it saves crashes to files, sends nothing) and takes the last saved crash. */
    public static void initialize(Context context) {
        net.hockeyapp.android.CrashManager.initialize(context, context.getString(R.string.an_cfg_hockeyapp_id), null);
        File last = null;
        for (File file : context.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"))) {
            if (last == null || file.lastModified() > last.lastModified()) last = file;
        }
        try {
            if (last != null) crashDetails = CrashDetails.fromFile(last);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        net.hockeyapp.android.CrashManager.deleteStackTraces(new WeakReference<>(context));
    }
}
