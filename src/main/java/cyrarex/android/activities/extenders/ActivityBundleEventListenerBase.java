package cyrarex.android.activities.extenders;

import android.os.Bundle;

import cyrarex.android.utilities.event.StateEventArgs;
import cyrarex.android.utilities.event.EventListenerBase;

/** Listener of forPreCreate, forPreApplyLayout, forPostApplyLayout, forSaveInstanceState and forRestoreInstanceState. */
public abstract class ActivityBundleEventListenerBase extends EventListenerBase<IActivityExtender, StateEventArgs<Bundle>>
{
}
