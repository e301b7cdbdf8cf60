/*
 * Listener base whose onEvent() receives the sender and the arguments of each fired event.
 */
package cyrarex.android.utilities.event;

public abstract class EventListenerBase<TSender, TArgs extends EventArgs>
{
    public abstract void onEvent(TSender sender, TArgs args);
}
