/*
 * Keeps, for one activity, a register per lifecycle step and lists of dialog, result and menu
 * handlers, and turns each call from the activity into a fire of the matching register with the
 * extender as sender. The activity builds the bridge, calls initialize(), then firePreCreate
 * before fireCreating, the other steps as it lives, and fireDestroy at the end. fireCreating and
 * refresh both go through startRender, which counts running renders and brackets each render with
 * forPreRender and forRenderCompleted. Handlers added with a host are removed when that host is
 * disposed. The lists are copy-on-write, so a handler may add or remove handlers while a loop over
 * them runs.
 */
package cyrarex.android.activities.process;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCancellableEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityConfigurationChangedEventListenerBase;
import cyrarex.android.activities.extenders.ActivityDispatchKeyEventArgs;
import cyrarex.android.activities.extenders.ActivityDispatchKeyEventListenerBase;
import cyrarex.android.activities.extenders.ActivityRenderEventArgs;
import cyrarex.android.activities.extenders.ActivityRenderEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.ContextMenuItemBuilderListenerBase;
import cyrarex.android.activities.extenders.DialogBehaviorListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.activities.extenders.IActivityExtenderWithPatternLayout;
import cyrarex.android.activities.extenders.IActivityPredefinedProcessRegister;
import cyrarex.android.activities.extenders.IActivityRenderingExtension;
import cyrarex.android.activities.extenders.IPatternLayoutInfo;
import cyrarex.android.activities.extenders.IRenderTypeInfo;
import cyrarex.android.activities.extenders.MenuItemBuilderListenerBase;
import cyrarex.android.app.extend.ExtendedApplicationWithCenters;
import cyrarex.android.utilities.ThreadUtil;
import cyrarex.android.utilities.dispose.AutoDisposeRegistry;
import cyrarex.android.utilities.dispose.IAutoDisposeHost;
import cyrarex.android.utilities.event.CancellableEventArgs;
import cyrarex.android.utilities.event.ChangingEventArgs;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.EventListenerRegister;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * Carries out the extender behaviour of an activity: its base class forwards each lifecycle step
 * here, and the bridge fires the register of that step with the activity as sender.
 */
public class ActivityExtenderBridge<T extends IPatternLayoutInfo>
{
    /** Routes a render request to the activity's own render(). */
    public interface IRendableInternal
    {
        /**
         * Returns null when the render is already done, or a status register whose
         * reportCompleted() is called once the render finishes; startRender handles both.
         */
        IActivityRenderingExtension.StatusListenerRegisterBase render(boolean isRefresh, IRenderTypeInfo renderTypeInfo);
    }

    /**
     * Both the sender of every fire and the source of the layout id, the pattern info and the
     * reuse and render-while-rendering decisions.
     */
    private final IActivityExtenderWithPatternLayout<T> m_extender;
    private final IRendableInternal m_rendable;

    /**
     * One register per step; the for*() getters return these very objects, so listeners are added
     * straight to them.
     */
    private final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> m_preCreate = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> m_preApplyLayout = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> m_postApplyLayout = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_restart = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_start = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_resume = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_pause = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_stop = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> m_destroy = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, CancellableEventArgs, ActivityCancellableEventListenerBase> m_finish = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, ActivityDispatchKeyEventArgs, ActivityDispatchKeyEventListenerBase> m_dispatchKeyEvent = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, ChangingEventArgs<Configuration>, ActivityConfigurationChangedEventListenerBase> m_configurationChanged = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> m_saveInstanceState = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> m_restoreInstanceState = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> m_preRender = new EventListenerRegister<>();
    private final EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> m_renderCompleted = new EventListenerRegister<>();

    /**
     * Iteration works on a snapshot, so a handler that registers or deregisters during
     * pickupDialog, handleActivityResult or a menu loop neither breaks that loop nor is seen by
     * it; the change shows in the next loop.
     */
    private final List<DialogBehaviorListenerBase> m_dialogBehaviors = new CopyOnWriteArrayList<>();
    private final List<ActivityResultHandlerListenerBase> m_resultHandlers = new CopyOnWriteArrayList<>();
    private final List<MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>>> m_optionMenuItemBuilders = new CopyOnWriteArrayList<>();
    private final List<ContextMenuItemBuilderListenerBase> m_contextMenuItemBuilders = new CopyOnWriteArrayList<>();

    /**
     * Null until fireCreating runs, and stays null when createPatternLayoutInfo returns null.
     */
    private T m_patternLayoutInfo;
    /**
     * Null before firePreCreate and on a first creation.
     */
    private Bundle m_incomingInstanceState;
    /**
     * A copy taken in fireCreating and replaced on each change; it is handed to configuration
     * listeners as the old value.
     */
    private Configuration m_configuration;
    /**
     * Renders started and not yet completed; isRendering() is true while this is above zero.
     */
    private int m_runningRenders;
    /**
     * Set when each render starts, so with overlapping renders it holds the last one started; it
     * is null after the first render from fireCreating.
     */
    private IRenderTypeInfo m_latestRenderTypeInfo;

    /**
     * Runs while the activity is being constructed: it only keeps its arguments.
     */
    public ActivityExtenderBridge(IActivityExtenderWithPatternLayout<T> extender, IRendableInternal rendable)
    {
        m_extender = extender;
        m_rendable = rendable;
    }

    /**
     * Lets every predefined process register of the application add its behaviours to the activity,
     * before the activity's own constructor adds its listeners.
     */
    public void initialize()
    {
        // Needs the application's onCreate to have run, since getCenters() is null until then;
        // registers run in the order they were added to the global operation center.
        for (IActivityPredefinedProcessRegister register : ExtendedApplicationWithCenters.getInstance().getCenters().getGlobalOperationCenter().getActivityPredefinedProcessRegisters())
        {
            register.registerPredefinedProcess(m_extender);
        }
    }

    public void firePreCreate(Bundle savedInstanceState)
    {
        // Stored before firing, so the bridge's getIncomingInstanceState() already returns it
        // while the pre-create listeners run.
        m_incomingInstanceState = savedInstanceState;
        m_preCreate.fire(m_extender, new StateEventArgs<Bundle>(savedInstanceState));
    }

    /**
     * Sets the activity's layout between the pre- and post-apply-layout listeners, then renders.
     */
    public void fireCreating(Bundle savedInstanceState)
    {
        Activity activity = m_extender.getActivity();
        // A copy, so the value later handed out as the old configuration does not depend on the
        // object the resources returned.
        m_configuration = new Configuration(activity.getResources().getConfiguration());
        // One args object serves both layout steps, so pre- and post-apply-layout listeners see
        // the same instance.
        StateEventArgs<Bundle> args = new StateEventArgs<Bundle>(savedInstanceState);
        m_preApplyLayout.fire(m_extender, args);

        // A pattern info is created when none exists yet, or every time when the extender
        // disallows reuse; with reuse allowed and one kept from before, that same object is used
        // again.
        if (m_patternLayoutInfo == null || !m_extender.allowReusePatternLayoutInfo())
        {
            m_patternLayoutInfo = m_extender.createPatternLayoutInfo();
        }
        Integer layoutResId = m_extender.getLayoutResId();
        View content = null;
        if (m_patternLayoutInfo != null)
        {
            // Set before the filler is made, so the info passed to it already points at this
            // activity.
            m_patternLayoutInfo.setTargetActivity(m_extender);
            content = m_patternLayoutInfo.createLayoutFiller(layoutResId, m_patternLayoutInfo).applyLayoutPattern();
        }
        // Pattern content wins; the bare layout is set only when no pattern content came back, and
        // with neither, no content view is set here.
        if (content != null)
        {
            activity.setContentView(content);
        }
        else if (layoutResId != null)
        {
            activity.setContentView(layoutResId);
        }

        m_postApplyLayout.fire(m_extender, args);
        // The first render runs only after the layout is in place, as a non-refresh with no render
        // type info.
        startRender(false, null);
    }

    public void fireRestart()
    {
        m_restart.fire(m_extender, EventArgs.EMPTY);
    }

    public void fireStart()
    {
        m_start.fire(m_extender, EventArgs.EMPTY);
    }

    public void fireResume()
    {
        m_resume.fire(m_extender, EventArgs.EMPTY);
    }

    public void firePause()
    {
        m_pause.fire(m_extender, EventArgs.EMPTY);
    }

    public void fireStop()
    {
        m_stop.fire(m_extender, EventArgs.EMPTY);
    }

    /**
     * Fires forDestroy, then disposes the activity, which drops everything registered with it.
     */
    public void fireDestroy()
    {
        m_destroy.fire(m_extender, EventArgs.EMPTY);
        // Fired before disposal, so forDestroy listeners registered with this activity as host
        // still run once.
        m_extender.disposeHost(true);
    }

    /**
     * Returns the decision of the listeners, or null when none decided.
     */
    public Boolean fireDispatchKeyEvent(KeyEvent event)
    {
        ActivityDispatchKeyEventArgs args = new ActivityDispatchKeyEventArgs(event);
        // Listeners record their decision on the args, read back once all of them have run.
        m_dispatchKeyEvent.fire(m_extender, args);
        return args.getDecision();
    }

    public Dialog pickupDialog(int id)
    {
        // Behaviors are asked in registration order and the first non-null dialog wins; later ones
        // are not asked. Example: for id 3, with A returning null and B a dialog, B's dialog is
        // returned and C is never called.
        for (DialogBehaviorListenerBase behavior : m_dialogBehaviors)
        {
            Dialog dialog = behavior.createDialog(m_extender, id);
            if (dialog != null)
            {
                return dialog;
            }
        }
        return null;
    }

    public void firePrePrepareDialog(int id, Dialog dialog)
    {
        // Every behavior is called for every id, so each one must leave dialogs of other ids
        // alone.
        for (DialogBehaviorListenerBase behavior : m_dialogBehaviors)
        {
            behavior.prepareDialog(m_extender, id, dialog);
        }
    }

    /**
     * Hands the result to every registered handler whose codes match, in the order they were registered.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ActivityResultHandlerListenerBase handler : m_resultHandlers)
        {
            handler.handleIfMatched(m_extender, requestCode, resultCode, data);
        }
    }

    public void fireConfigurationChanged(Configuration newConfig)
    {
        // oldConfig is the copy from fireCreating or from the last change, or null if fireCreating
        // has not run; the new value is stored as a copy while listeners get the object passed in.
        Configuration oldConfig = m_configuration;
        m_configuration = new Configuration(newConfig);
        m_configurationChanged.fire(m_extender, new ChangingEventArgs<Configuration>(oldConfig, newConfig));
    }

    public void fireSaveInstanceState(Bundle outState)
    {
        m_saveInstanceState.fire(m_extender, new StateEventArgs<Bundle>(outState));
    }

    public void fireRestoreInstanceState(Bundle savedInstanceState)
    {
        m_restoreInstanceState.fire(m_extender, new StateEventArgs<Bundle>(savedInstanceState));
    }

    public void firePreStartActivityForResult(Intent intent, int requestCode)
    {
        // No register is offered for this step: nothing listens to it.
    }

    /**
     * Returns false when a listener cancelled the finishing.
     */
    public boolean fireFinish()
    {
        CancellableEventArgs args = new CancellableEventArgs();
        m_finish.fire(m_extender, args);
        return !args.isCancelled();
    }

    public void firePrepareOptionsMenu(Menu menu)
    {
        // One args object is shared by all builders during this preparing.
        StateEventArgs<Menu> args = new StateEventArgs<Menu>(menu);
        for (MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> builder : m_optionMenuItemBuilders)
        {
            builder.prepareItems(m_extender, args);
        }
    }

    public void onCreateOptionsMenu(Menu menu)
    {
        // Builders add their items in registration order.
        for (MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> builder : m_optionMenuItemBuilders)
        {
            builder.buildItems(m_extender, menu);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Every builder is called for each context menu, with the view and menu info passed
        // through unchanged.
        for (ContextMenuItemBuilderListenerBase builder : m_contextMenuItemBuilders)
        {
            builder.buildItems(m_extender, menu, v, menuInfo);
        }
    }

    public EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreCreate()
    {
        return m_preCreate;
    }

    public EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreApplyLayout()
    {
        return m_preApplyLayout;
    }

    public EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPostApplyLayout()
    {
        return m_postApplyLayout;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forRestart()
    {
        return m_restart;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStart()
    {
        return m_start;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forResume()
    {
        return m_resume;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forPause()
    {
        return m_pause;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStop()
    {
        return m_stop;
    }

    public EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forDestroy()
    {
        return m_destroy;
    }

    public EventListenerRegister<IActivityExtender, CancellableEventArgs, ActivityCancellableEventListenerBase> forFinish()
    {
        return m_finish;
    }

    public EventListenerRegister<IActivityExtender, ActivityDispatchKeyEventArgs, ActivityDispatchKeyEventListenerBase> forDispatchKeyEvent()
    {
        return m_dispatchKeyEvent;
    }

    public EventListenerRegister<IActivityExtender, ChangingEventArgs<Configuration>, ActivityConfigurationChangedEventListenerBase> forConfigurationChanged()
    {
        return m_configurationChanged;
    }

    public EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forSaveInstanceState()
    {
        return m_saveInstanceState;
    }

    public EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forRestoreInstanceState()
    {
        return m_restoreInstanceState;
    }

    public EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forPreRender()
    {
        return m_preRender;
    }

    public EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forRenderCompleted()
    {
        return m_renderCompleted;
    }

    public T getPatternLayoutInfo()
    {
        return m_patternLayoutInfo;
    }

    public Bundle getIncomingInstanceState()
    {
        return m_incomingInstanceState;
    }

    public void registerDialogBehavior(IAutoDisposeHost host, DialogBehaviorListenerBase creator)
    {
        addHosted(host, m_dialogBehaviors, creator);
    }

    public void deregisterDialogBehavior(DialogBehaviorListenerBase creator)
    {
        m_dialogBehaviors.remove(creator);
    }

    public void registerResultHandler(IAutoDisposeHost host, ActivityResultHandlerListenerBase resultHandler)
    {
        addHosted(host, m_resultHandlers, resultHandler);
    }

    public void deregisterResultHandler(ActivityResultHandlerListenerBase resultHandler)
    {
        m_resultHandlers.remove(resultHandler);
    }

    public void registerOptionMenuItemBuilder(IAutoDisposeHost host, MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder)
    {
        addHosted(host, m_optionMenuItemBuilders, menuItemBuilder);
    }

    public void deregisterOptionMenuItemBuilder(MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder)
    {
        m_optionMenuItemBuilders.remove(menuItemBuilder);
    }

    public void registerContextMenuItemBuilder(IAutoDisposeHost host, ContextMenuItemBuilderListenerBase menuItemBuilder)
    {
        addHosted(host, m_contextMenuItemBuilders, menuItemBuilder);
    }

    public void deregisterContextMenuItemBuilder(ContextMenuItemBuilderListenerBase menuItemBuilder)
    {
        m_contextMenuItemBuilders.remove(menuItemBuilder);
    }

    private static <L> void addHosted(IAutoDisposeHost host, final List<L> list, final L item)
    {
        // The item is added first, then its removal is bound to the host, so disposing the host
        // removes it. List.remove takes out one equal element: an item registered twice leaves two
        // entries, each removed by its own binding, and after an explicit deregister the bound
        // removal finds nothing to take.
        list.add(item);
        AutoDisposeRegistry.bind(host, () -> list.remove(item));
    }

    public boolean refresh(IRenderTypeInfo renderTypeInfo)
    {
        // Example: a render that returned a pending status keeps m_runningRenders at 1, so a
        // refresh now returns false unless allowRenderWhenRendering() is true; then a second
        // render overlaps and the count reaches 2.
        if (isRendering() && !m_extender.allowRenderWhenRendering())
        {
            return false;
        }
        startRender(true, renderTypeInfo);
        return true;
    }

    /**
     * Fires forPreRender, renders, and fires forRenderCompleted once the render reports it is done
     * (at once when render() returns null).
     */
    private void startRender(boolean isRefresh, IRenderTypeInfo renderTypeInfo)
    {
        m_latestRenderTypeInfo = renderTypeInfo;
        // Counted before any listener or render runs, so isRendering() is already true inside
        // forPreRender listeners and render().
        m_runningRenders++;
        // The same args go to forPreRender and forRenderCompleted of this render.
        final ActivityRenderEventArgs args = new ActivityRenderEventArgs(isRefresh, renderTypeInfo);
        m_preRender.fire(m_extender, args);
        Runnable completed = () -> {
            // Decremented before firing, so forRenderCompleted listeners see a count without this
            // render, and a refresh started from them is blocked only by other running renders.
            m_runningRenders--;
            m_renderCompleted.fire(m_extender, args);
        };
        IActivityRenderingExtension.StatusListenerRegisterBase status = m_rendable.render(isRefresh, renderTypeInfo);
        // A null status means the render finished synchronously, and completion fires before
        // startRender returns; a status that already reported completion also runs the listener at
        // once.
        if (status == null)
        {
            completed.run();
        }
        else
        {
            status.addCompletedListener(completed);
        }
    }

    public boolean isRendering()
    {
        return m_runningRenders > 0;
    }

    public IRenderTypeInfo getLatestRenderTypeInfo()
    {
        return m_latestRenderTypeInfo;
    }

    public void runOnUiThread(Runnable r)
    {
        runOnUiThread(r, ThreadUtil.RunInLooperModeKind.RunAtOnceIfInLooper);
    }

    public void runOnUiThread(Runnable r, ThreadUtil.RunInLooperModeKind mode)
    {
        // Always targets the main looper, whatever thread calls it.
        ThreadUtil.runInLooper(Looper.getMainLooper(), r, mode);
    }

    public void disposeActivity(boolean preferInSync)
    {
        // With preferInSync true, disposal runs on the caller's thread before returning; otherwise
        // it is posted to the main looper with AlwaysPost and runs later there.
        Runnable dispose = () -> AutoDisposeRegistry.dispose(m_extender);
        if (preferInSync)
        {
            dispose.run();
        }
        else
        {
            runOnUiThread(dispose, ThreadUtil.RunInLooperModeKind.AlwaysPost);
        }
    }
}
