/*
 * Describes an activity that exposes each lifecycle step as an event register, together with the
 * activity itself, its title resource and the state it was created with. ActivityExtenderBridge
 * keeps these registers and fires each one at its step, with the activity as sender. Listeners
 * registered with this activity as host are removed again when it is disposed, so they live no
 * longer than the activity.
 */
package cyrarex.android.activities.extenders;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import cyrarex.android.utilities.dispose.IAutoDisposeHost;
import cyrarex.android.utilities.event.CancellableEventArgs;
import cyrarex.android.utilities.event.ChangingEventArgs;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.EventListenerRegister;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * An activity whose lifecycle is open to listeners: each for*() register is fired at that step.
 * Disposing it (at destroy) drops every listener registered with it as host.
 */
public interface IActivityExtender extends IAutoDisposeHost
{
    /**
     * The Android activity behind this extender, used by the bridge to read the configuration and
     * set the content view.
     */
    Activity getActivity();

    /** The string resource of the activity's title, or null. */
    Integer getNameResId();

    /** The saved state the activity was created with (null on a first creation). */
    Bundle getIncomingInstanceState();

    /** Before super.onCreate. */
    EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreCreate();

    /** After super.onCreate, before the layout is set. */
    EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreApplyLayout();

    /** After the layout is set, so its views can be found. */
    EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPostApplyLayout();

    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forRestart();

    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStart();

    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forResume();

    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forPause();

    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStop();

    /**
     * Fired before the activity is disposed, so listeners hosted by this activity still get it.
     */
    EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forDestroy();

    /**
     * Listeners may cancel the args; a cancelled finish makes the bridge's fireFinish return
     * false.
     */
    EventListenerRegister<IActivityExtender, CancellableEventArgs, ActivityCancellableEventListenerBase> forFinish();

    /**
     * Listeners may set a decision on the args, which fireDispatchKeyEvent returns; it returns
     * null when none did.
     */
    EventListenerRegister<IActivityExtender, ActivityDispatchKeyEventArgs, ActivityDispatchKeyEventListenerBase> forDispatchKeyEvent();

    /**
     * The args carry the previous configuration (a copy kept by the bridge) and the new one.
     */
    EventListenerRegister<IActivityExtender, ChangingEventArgs<Configuration>, ActivityConfigurationChangedEventListenerBase> forConfigurationChanged();

    EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forSaveInstanceState();

    EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forRestoreInstanceState();

    /**
     * Fired before every render, the first one during creation included, with the same args later
     * given to forRenderCompleted.
     */
    EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forPreRender();

    /**
     * Fired when a render completes, which may be well after render() returned.
     */
    EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forRenderCompleted();
}
