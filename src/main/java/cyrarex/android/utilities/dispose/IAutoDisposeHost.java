/*
 * Contract for the objects that AutoDisposeRegistry keys its disposers by.
 */
package cyrarex.android.utilities.dispose;

/**
 * An owner of listeners and work registered with it (see {@link AutoDisposeRegistry}); disposing it
 * drops them all.
 */
public interface IAutoDisposeHost
{
    void disposeHost(boolean preferInSync);
}
