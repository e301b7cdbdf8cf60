/*
 * Base class for forPreRender and forRenderCompleted listeners, which receive
 * ActivityRenderEventArgs.
 */
package cyrarex.android.activities.extenders;

import cyrarex.android.utilities.event.EventListenerBase;

public abstract class ActivityRenderEventListenerBase extends EventListenerBase<IActivityExtender, ActivityRenderEventArgs>
{
}
