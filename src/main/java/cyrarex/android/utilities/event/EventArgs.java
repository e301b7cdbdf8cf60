/*
 * Base for event arguments. EMPTY is one shared instance for events that carry no data.
 */
package cyrarex.android.utilities.event;

public class EventArgs
{
    public static final EventArgs EMPTY = new EventArgs();
}
