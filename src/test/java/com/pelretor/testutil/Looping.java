/*
 * Polls a condition while pumping Robolectric's main looper, for tests whose callbacks come from
 * background threads.
 */
package com.pelretor.testutil;

import android.os.Looper;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits, under Robolectric, for work that other threads post to the main looper. */
public final class Looping {
    private Looping() {
    }

    /**
     * Runs the main looper's tasks until done holds, moving its clock on with the time waited (so delayed
     * tasks run); fails after 10 seconds.
     */
    public static void until(BooleanSupplier done) {
        // The 10-second limit is wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            // Each round moves the looper clock on 10 ms and runs what is due, then sleeps 10 ms
            // so other threads can post. A condition that is already true on entry returns at
            // once.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
