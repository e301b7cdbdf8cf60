package cyrarex.android.activities.extenders;

import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.EventListenerBase;

/** Listener of forRestart, forStart, forResume, forPause, forStop and forDestroy. */
public abstract class ActivityCommonEventListenerBase extends EventListenerBase<IActivityExtender, EventArgs>
{
}
