/*
 * Event arguments carrying a single state value, such as the Bundle passed to the activity hooks
 * in the tests.
 */
package cyrarex.android.utilities.event;

public class StateEventArgs<T> extends EventArgs
{
    private final T state;

    public StateEventArgs(T state)
    {
        this.state = state;
    }

    public T getState()
    {
        return state;
    }
}
