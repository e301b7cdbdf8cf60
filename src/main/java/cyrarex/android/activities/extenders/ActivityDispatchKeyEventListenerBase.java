package cyrarex.android.activities.extenders;

import cyrarex.android.utilities.event.EventListenerBase;

/** Listener of forDispatchKeyEvent: a listener that decides the key event ends its default dispatch. */
public abstract class ActivityDispatchKeyEventListenerBase extends EventListenerBase<IActivityExtender, ActivityDispatchKeyEventArgs>
{
}
