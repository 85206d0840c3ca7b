package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named sections of code and logs how long each took.
 */
public class Profiler {

    private static final String TAG = Profiler.class.getSimpleName();

    private static final Profiler instance = new Profiler();

    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    public void start(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    /** Logs the milliseconds since start(name); does nothing for a section not started. */
    public void end(String name) {
        Long start = starts.remove(name);
        if (start != null) Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
