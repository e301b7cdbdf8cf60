package cyrarex.android.activities.extenders;

import cyrarex.android.utilities.event.CancellableEventArgs;
import cyrarex.android.utilities.event.EventListenerBase;

/** Listener of forFinish: cancelling the args keeps the activity open. */
public abstract class ActivityCancellableEventListenerBase extends EventListenerBase<IActivityExtender, CancellableEventArgs>
{
}
