/*
 * Small guards for null arguments and for errors ignored on purpose.
 */
package cyrarex.android.utilities;

import cyrarex.android.utilities.log.LogEntry;
import cyrarex.android.utilities.log.LogStub;

public final class ExceptionUtil
{
    public static void assertArgumentNotNull(Object value, String argName)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(argName + " must not be null.");
        }
    }

    /**
     * Ignores an error on purpose; it only reaches the debug log.
     */
    public static void swallowThrowable(Throwable t)
    {
        // Level 100 maps to DEBUG in LogStub, and the entry is dropped whenever Log_LevelLimit is
        // above 100.
        LogStub.log(new LogEntry(100, ExceptionUtil.class, "Swallowed: %s", t));
    }
}
