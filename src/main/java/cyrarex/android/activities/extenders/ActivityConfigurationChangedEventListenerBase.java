/*
 * Base class for forConfigurationChanged listeners; TabActivityBase fires them after
 * super.onConfigurationChanged.
 */
package cyrarex.android.activities.extenders;

import android.content.res.Configuration;

import cyrarex.android.utilities.event.ChangingEventArgs;
import cyrarex.android.utilities.event.EventListenerBase;

public abstract class ActivityConfigurationChangedEventListenerBase extends EventListenerBase<IActivityExtender, ChangingEventArgs<Configuration>>
{
}
