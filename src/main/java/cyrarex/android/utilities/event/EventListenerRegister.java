/*
 * Holds the listeners of one event. add() also binds a removal to the host, so disposing the host
 * through AutoDisposeRegistry detaches the listener.
 */
package cyrarex.android.utilities.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cyrarex.android.utilities.dispose.AutoDisposeRegistry;
import cyrarex.android.utilities.dispose.IAutoDisposeHost;

/**
 * The listeners of one event, called in the order they were added.
 */
public class EventListenerRegister<TSender, TArgs extends EventArgs, TListener extends EventListenerBase<TSender, TArgs>>
{
    /**
     * Copy-on-write, so fire() walks a snapshot. A listener added or removed during firing does
     * not change the round in progress.
     */
    private final List<TListener> listeners = new CopyOnWriteArrayList<TListener>();

    /**
     * The listener stays until it is removed or the host is disposed.
     */
    public void add(IAutoDisposeHost host, final TListener listener)
    {
        listeners.add(listener);
        AutoDisposeRegistry.bind(host, () -> remove(listener));
    }

    public void remove(TListener listener)
    {
        // Removes one occurrence only. A listener added twice is called twice and needs two
        // removals.
        listeners.remove(listener);
    }

    public void fire(TSender sender, TArgs args)
    {
        for (TListener listener : listeners)
        {
            listener.onEvent(sender, args);
        }
    }
}
