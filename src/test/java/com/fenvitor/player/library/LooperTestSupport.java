package com.fenvitor.player.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The tests' waits on the main looper. */
public final class LooperTestSupport {

    private LooperTestSupport() {
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is due on the loopers of the threads of that name (the managers' HandlerThreads),
     * as {@link #idle()} does on the main looper.
     */
    public static void idle(String threadName) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals(threadName) && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /**
     * Takes the step, then sleeps, until the condition holds; fails after a minute, the room that
     * the server's answers and the background threads need on a slow, loaded machine.
     */
    public static void await(BooleanSupplier condition, Runnable step, long sleepMillis) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step.run();
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
