/*
 * Callback with no parameters and no result, usable where a no-argument lambda is needed.
 */
package cyrarex.android.utilities.misc;

public interface Action0
{
    void run();
}
