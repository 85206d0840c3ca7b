package com.fenvitor.player.library.managers;

import android.content.Context;

/**
 * Strings of the app's resources, by resource id or by resource name.
 */
public class StringsManager {

    private static StringsManager instance;

    private final Context context;

    private StringsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new StringsManager(context);
    }

    public static StringsManager getInstance() {
        return instance;
    }

    public String getString(int res) {
        return context.getString(res);
    }

    /**
     * @return the string resource of that name, or null when there is none
     */
    public String getString(String name) {
        int res = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }
}
