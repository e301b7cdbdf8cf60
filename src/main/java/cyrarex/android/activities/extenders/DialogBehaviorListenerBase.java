package cyrarex.android.activities.extenders;

import android.app.Dialog;

/**
 * Creates and prepares the managed dialogs of an activity (showDialog(id)).
 */
public abstract class DialogBehaviorListenerBase
{
    /** Returns the dialog of the id, or null when the id is not one of this behavior. */
    public abstract Dialog createDialog(IActivityExtender sender, int id);

    /** Runs before each showing of a dialog of any id. */
    public void prepareDialog(IActivityExtender sender, int id, Dialog dialog)
    {
    }
}
