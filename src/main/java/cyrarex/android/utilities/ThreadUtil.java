/*
 * Runs a Runnable on a given looper's thread, either straight away or through a Handler post,
 * depending on the chosen mode.
 */
package cyrarex.android.utilities;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil
{
    public static enum RunInLooperModeKind
    {
        /** Runs at once when called on the looper's thread, else posts it. */
        RunAtOnceIfInLooper,
        /** Always posts it, so it runs after the current work of the looper. */
        AlwaysPost
    }

    public static void runInLooper(Looper looper, Runnable r, RunInLooperModeKind mode)
    {
        // On a thread with no looper, Looper.myLooper() returns null, so the runnable is always
        // posted.
        if (mode == RunInLooperModeKind.RunAtOnceIfInLooper && Looper.myLooper() == looper)
        {
            r.run();
        }
        else
        {
            new Handler(looper).post(r);
        }
    }
}
