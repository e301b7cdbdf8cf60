/*
 * Writes LogEntry records to the Android log, taking the tag and the level limit from
 * FeatureSettings.
 */
package cyrarex.android.utilities.log;

import android.util.Log;

import cyrarex.android.FeatureSettings;

public final class LogStub
{
    /**
     * Writes the entry to the Android log unless its level is below FeatureSettings.Log_LevelLimit.
     */
    public static void log(LogEntry e)
    {
        if (e.level < FeatureSettings.value().Log_LevelLimit)
        {
            return;
        }
        // Levels map to priorities by threshold: 500 and up is ERROR, 300 to 499 WARN, 200 to 299
        // INFO, and below 200 DEBUG. So a level of 250 logs as INFO.
        int priority = e.level >= 500 ? Log.ERROR : e.level >= 300 ? Log.WARN : e.level >= 200 ? Log.INFO : Log.DEBUG;
        // A Class source is named by itself, and any other source by its class, so
        // ExceptionUtil.class prints as ExceptionUtil.
        String source = e.source instanceof Class ? ((Class<?>) e.source).getSimpleName() : e.source.getClass().getSimpleName();
        Log.println(priority, FeatureSettings.value().Log_DefaultCaterogy, source + ": " + String.format(e.format, e.args));
    }
}
