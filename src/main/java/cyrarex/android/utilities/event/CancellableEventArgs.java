/*
 * Event arguments that any listener can mark as cancelled. Nothing resets the flag, so later
 * listeners and the sender all see it.
 */
package cyrarex.android.utilities.event;

public class CancellableEventArgs extends EventArgs
{
    private boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
