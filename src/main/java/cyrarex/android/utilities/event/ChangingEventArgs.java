/*
 * Event arguments carrying the value before and after a change, so listeners can compare the two.
 * Neither value is checked for null.
 */
package cyrarex.android.utilities.event;

public class ChangingEventArgs<T> extends EventArgs
{
    private final T oldValue;
    private final T newValue;

    public ChangingEventArgs(T oldValue, T newValue)
    {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public T getOldValue()
    {
        return oldValue;
    }

    public T getNewValue()
    {
        return newValue;
    }
}
