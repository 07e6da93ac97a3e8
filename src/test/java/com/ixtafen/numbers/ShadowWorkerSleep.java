package com.ixtafen.numbers;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as a device gives it to worker threads: it really waits. Robolectric's own only moves
 * the fake clock, so the program's worker loops that post to the main looper and sleep (the music list's
 * rotation, the share replay) would flood the looper and idle() would never return. On the main thread
 * it still moves the fake clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowWorkerSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // A real wait on the main thread would stall the looper the tests drive, so the fake clock
        // moves instead.
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the worker's loop can see it and end; the sleep
            // just returns early.
            Thread.currentThread().interrupt();
        }
    }
}
