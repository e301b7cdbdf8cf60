/*
 * Called by ActivityExtenderBridge.initialize() once per activity, before its own listeners.
 */
package cyrarex.android.activities.extenders;

/**
 * Gives every new extender activity the behaviours the whole application shares.
 */
public interface IActivityPredefinedProcessRegister
{
    void registerPredefinedProcess(IActivityExtender activity);
}
