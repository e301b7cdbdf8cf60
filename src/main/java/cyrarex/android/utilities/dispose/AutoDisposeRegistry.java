/*
 * Static registry that maps each host to the disposers bound to it. bind() appends to the host's
 * list, and dispose() takes the whole list out and runs it.
 */
package cyrarex.android.utilities.dispose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, per host, what has to be undone when the host is disposed.
 */
public final class AutoDisposeRegistry
{
    /**
     * Weak keys let a host that is no longer referenced drop out together with its disposers.
     * Hosts are matched by equals() and hashCode().
     */
    private static final Map<IAutoDisposeHost, List<Runnable>> s_disposers = new WeakHashMap<IAutoDisposeHost, List<Runnable>>();

    public static synchronized void bind(IAutoDisposeHost host, Runnable disposer)
    {
        List<Runnable> list = s_disposers.get(host);
        if (list == null)
        {
            list = new ArrayList<Runnable>();
            s_disposers.put(host, list);
        }
        list.add(disposer);
    }

    /**
     * Runs, in order, everything bound to the host, then forgets the host.
     */
    public static void dispose(IAutoDisposeHost host)
    {
        List<Runnable> list;
        synchronized (AutoDisposeRegistry.class)
        {
            // The list is removed under the lock but run outside it. A disposer that binds to the
            // same host therefore starts a new list instead of changing the one being run. A
            // second dispose() finds nothing and does nothing.
            list = s_disposers.remove(host);
        }
        if (list != null)
        {
            for (Runnable r : list)
            {
                r.run();
            }
        }
    }
}
