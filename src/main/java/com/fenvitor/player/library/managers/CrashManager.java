package com.fenvitor.player.library.managers;

import net.hockeyapp.android.objects.CrashDetails;

/**
 * The details of the last crash, put here when the crash reporter finds one, kept until
 * AnalyticsManager has sent them (it then sets the field back to null).
 */
public class CrashManager {

    public static CrashDetails crashDetails;
}
