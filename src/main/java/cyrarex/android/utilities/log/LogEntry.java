/*
 * Log record holding a level, a source object or class, and a format string with its arguments.
 * LogStub reads these fields when it writes the entry.
 */
package cyrarex.android.utilities.log;

public class LogEntry
{
    final int level;
    final Object source;
    final String format;
    final Object[] args;

    public LogEntry(int level, Object source, String format, Object... args)
    {
        this.level = level;
        this.source = source;
        this.format = format;
        this.args = args;
    }
}
