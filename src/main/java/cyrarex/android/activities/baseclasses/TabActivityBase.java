/*
 * Adapts TabActivity to the extender model by sending every lifecycle, key, dialog, menu and
 * result callback into one ActivityExtenderBridge. The overridden callbacks are final, so
 * subclasses hook in by registering listeners through the for* registers and the register methods.
 * They can also override the open defaults such as getLayoutResId, createPatternLayoutInfo, render
 * and allowRenderWhenRendering. Most callbacks call super first and fire their listeners
 * afterwards. onCreate, startActivityForResult, onPrepareDialog and finish fire before super or in
 * place of it, so listeners act ahead of the platform.
 */
package cyrarex.android.activities.baseclasses;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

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
import cyrarex.android.activities.extenders.IActivityRenderingExtension;
import cyrarex.android.activities.extenders.IPatternLayoutInfo;
import cyrarex.android.activities.extenders.IRenderTypeInfo;
import cyrarex.android.activities.extenders.MenuItemBuilderListenerBase;
import cyrarex.android.activities.process.ActivityExtenderBridge;
import cyrarex.android.utilities.ThreadUtil;
import cyrarex.android.utilities.dispose.IAutoDisposeHost;
import cyrarex.android.utilities.event.CancellableEventArgs;
import cyrarex.android.utilities.event.ChangingEventArgs;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.EventListenerRegister;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * The extender activity on TabActivity: the same lifecycle registers, result handlers and layout
 * setting as NormalActivityBase. onKeyDown and finishFromChild stay open to subclasses.
 */
public abstract class TabActivityBase<TPatternLayout extends IPatternLayoutInfo>
        extends TabActivity
        implements IActivityExtenderWithPatternLayout<TPatternLayout> {
    /**
     * The anonymous IRendableInternal routes the bridge's render requests back to this activity's
     * overridable render method, so a subclass's override runs whenever the bridge renders.
     */
    private final ActivityExtenderBridge<TPatternLayout> bridge = new ActivityExtenderBridge<TPatternLayout>(this, new ActivityExtenderBridge.IRendableInternal() {
        @Override
        public IActivityRenderingExtension.StatusListenerRegisterBase render(boolean isRefresh, IRenderTypeInfo renderTypeInfo) {
            return TabActivityBase.this.render(isRefresh, renderTypeInfo);
        }
    });

    /**
     * Runs during construction, before the platform calls onCreate, so the bridge is ready by the
     * time any lifecycle event fires.
     */
    protected TabActivityBase() {
        bridge.initialize();
    }

    /**
     * Pre-create listeners get the bundle before super.onCreate runs, and fireCreating follows it;
     * the bundle is null on a fresh start.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        bridge.firePreCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        bridge.fireCreating(savedInstanceState);
    }

    /**
     * In this and the following lifecycle callbacks the platform's handling runs first and the
     * matching listeners fire after it; because the methods are final, a subclass cannot change
     * this order.
     */
    @Override
    protected final void onRestart() {
        super.onRestart();

        bridge.fireRestart();
    }

    @Override
    protected final void onStart() {
        super.onStart();

        bridge.fireStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        bridge.fireResume();
    }

    @Override
    protected final void onPause() {
        super.onPause();

        bridge.firePause();
    }

    @Override
    protected final void onStop() {
        super.onStop();

        bridge.fireStop();
    }

    /**
     * Destroy listeners fire only after super.onDestroy has returned.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        bridge.fireDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // A non-null Boolean from the bridge is returned as is and skips normal dispatch. Null
        // falls through to super, so views and onKeyDown see the key only when no listener decided
        // it.
        Boolean ret = bridge.fireDispatchKeyEvent(event);
        if(ret == null) {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * The returned dialog comes from pickupDialog alone; super.onCreateDialog is never consulted.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        return bridge.pickupDialog(id);
    }

    /**
     * Results go only to the bridge's registered handlers; super.onActivityResult is not called.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        bridge.fireConfigurationChanged(newConfig);
    }

    /**
     * The platform writes its own state into outState before the listeners add theirs.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        bridge.fireSaveInstanceState(outState);
    }

    /**
     * Restore listeners run after super has restored view state from the same bundle.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        bridge.fireRestoreInstanceState(savedInstanceState);
    }

    /**
     * Listeners see the intent and request code before super starts the activity.
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        bridge.firePreStartActivityForResult(intent, requestCode);

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The activity closes only when fireFinish returns true; otherwise the call does nothing and
     * the activity stays open.
     */
    @Override
    public final void finish() {
        if(bridge.fireFinish()) {
            super.finish();
        }
    }

    /**
     * Listeners handle the dialog before super.onPrepareDialog runs.
     */
    @Override
    protected final void onPrepareDialog(int id, Dialog dialog) {
        bridge.firePrePrepareDialog(id, dialog);

        super.onPrepareDialog(id, dialog);
    }

    /**
     * Returning true always shows the menu, whatever super returned; listeners adjust the items
     * after super.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        bridge.firePrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Builders add items after super, and returning true always makes the menu displayable.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        bridge.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Context menu items come only from the registered builders; super is not called.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        bridge.onCreateContextMenu(menu, v, menuInfo);
    }
    /**
     * The for* methods expose the bridge's listener registers, one per event type. Being final,
     * they cannot be replaced by a subclass.
     */
    @Override
    public final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreCreate() {
        return bridge.forPreCreate();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPreApplyLayout() {
        return bridge.forPreApplyLayout();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forPostApplyLayout() {
        return bridge.forPostApplyLayout();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forRestart() {
        return bridge.forRestart();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStart() {
        return bridge.forStart();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forResume() {
        return bridge.forResume();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forPause() {
        return bridge.forPause();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forStop() {
        return bridge.forStop();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, EventArgs, ActivityCommonEventListenerBase> forDestroy() {
        return bridge.forDestroy();
    }

    /**
     * Unlike the other registers, forFinish is not final, so a subclass may return a different
     * register for finish listeners.
     */
    @Override
    public EventListenerRegister<IActivityExtender, CancellableEventArgs, ActivityCancellableEventListenerBase> forFinish() {
        return bridge.forFinish();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, ActivityDispatchKeyEventArgs, ActivityDispatchKeyEventListenerBase> forDispatchKeyEvent() {
        return bridge.forDispatchKeyEvent();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, ChangingEventArgs<Configuration>, ActivityConfigurationChangedEventListenerBase> forConfigurationChanged() {
        return bridge.forConfigurationChanged();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forSaveInstanceState() {
        return bridge.forSaveInstanceState();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, StateEventArgs<Bundle>, ActivityBundleEventListenerBase> forRestoreInstanceState() {
        return bridge.forRestoreInstanceState();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forPreRender() {
        return bridge.forPreRender();
    }

    @Override
    public final EventListenerRegister<IActivityExtender, ActivityRenderEventArgs, ActivityRenderEventListenerBase> forRenderCompleted() {
        return bridge.forRenderCompleted();
    }
    /**
     * Null by default; a subclass overrides this to name its layout.
     */
    @Override
    public Integer getLayoutResId() {
        return null;
    }

    /**
     * By default no pattern layout object is supplied.
     */
    @Override
    public TPatternLayout createPatternLayoutInfo() {
        return null;
    }

    @Override
    public boolean allowReusePatternLayoutInfo() {
        return true;
    }

    @Override
    public final TPatternLayout getPatternLayoutInfo() {
        return bridge.getPatternLayoutInfo();
    }

    /**
     * Each register method takes an IAutoDisposeHost along with the listener, while the matching
     * deregister method takes only the listener.
     */
    @Override
    public final void registerDialogBehavior(IAutoDisposeHost host, DialogBehaviorListenerBase creator) {
        bridge.registerDialogBehavior(host, creator);
    }

    @Override
    public final void deregisterDialogBehavior(DialogBehaviorListenerBase creator) {
        bridge.deregisterDialogBehavior(creator);
    }

    @Override
    public final void registerResultHandler(IAutoDisposeHost host, ActivityResultHandlerListenerBase resultHandler) {
        bridge.registerResultHandler(host, resultHandler);
    }

    @Override
    public final void deregisterResultHandler(ActivityResultHandlerListenerBase resultHandler) {
        bridge.deregisterResultHandler(resultHandler);
    }

    @Override
    public final void registerOptionMenuItemBuilder(IAutoDisposeHost host, MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder) {
        bridge.registerOptionMenuItemBuilder(host, menuItemBuilder);
    }

    @Override
    public final void deregisterOptionMenuItemBuilder(MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder) {
        bridge.deregisterOptionMenuItemBuilder(menuItemBuilder);
    }

    @Override
    public final void registerContextMenuItemBuilder(IAutoDisposeHost host, ContextMenuItemBuilderListenerBase menuItemBuilder) {
        bridge.registerContextMenuItemBuilder(host, menuItemBuilder);
    }

    @Override
    public final void deregisterContextMenuItemBuilder(ContextMenuItemBuilderListenerBase menuItemBuilder) {
        bridge.deregisterContextMenuItemBuilder(menuItemBuilder);
    }

    /**
     * Returns null by default. The bridge reaches an override through the callback held in the
     * bridge field.
     */
    protected IActivityRenderingExtension.StatusListenerRegisterBase render(boolean isRefresh, IRenderTypeInfo renderTypeInfo) {
        return null;
    }

    @Override
    public final boolean refresh(IRenderTypeInfo renderTypeInfo) {
        return bridge.refresh(renderTypeInfo);
    }

    @Override
    public final boolean isRendering() {
        return bridge.isRendering();
    }

    @Override
    public boolean allowRenderWhenRendering() {
        return false;
    }

    @Override
    public IRenderTypeInfo getLatestRenderTypeInfo() {
        return bridge.getLatestRenderTypeInfo();
    }

    /**
     * Both overloads hand the runnable to the bridge, and the second passes the ThreadUtil mode
     * through unchanged.
     */
    @Override
    public final void runOnUi(Runnable r) {
        bridge.runOnUiThread(r);
    }

    @Override
    public final void runOnUi(Runnable r, ThreadUtil.RunInLooperModeKind mode) {
        bridge.runOnUiThread(r, mode);
    }

    /**
     * Delegated as a disposal of the whole activity, with preferInSync passed through.
     */
    @Override
    public final void disposeHost(boolean preferInSync) {
        bridge.disposeActivity(preferInSync);
    }

    @Override
    public Integer getNameResId() {
        return null;
    }

    /**
     * Returns this, since the extender is the activity itself.
     */
    @Override
    public final Activity getActivity() {
        return this;
    }

    /**
     * The incoming state bundle is kept by the bridge, not by this class.
     */
    @Override
    public final Bundle getIncomingInstanceState() {
        return bridge.getIncomingInstanceState();
    }
}
