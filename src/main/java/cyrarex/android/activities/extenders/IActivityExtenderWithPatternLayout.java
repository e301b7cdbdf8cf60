/*
 * Adds to the extender its layout and pattern layout, rendering, dialog, result, menu and
 * UI-thread hooks, all served by ActivityExtenderBridge. Each register method binds its handler to
 * a host, and the handler is removed again when that host is disposed or when it is deregistered.
 */
package cyrarex.android.activities.extenders;

import android.view.Menu;

import cyrarex.android.utilities.ThreadUtil;
import cyrarex.android.utilities.dispose.IAutoDisposeHost;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * An extender activity whose content is its own layout, placed in a pattern layout when it has one.
 */
public interface IActivityExtenderWithPatternLayout<T extends IPatternLayoutInfo> extends IActivityExtender, IActivityRenderingExtension
{
    /** The activity's own layout, or null. */
    Integer getLayoutResId();

    /** The pattern to place the layout in, or null to set the layout alone. */
    T createPatternLayoutInfo();

    /**
     * When true, fireCreating keeps a pattern info it already made instead of calling
     * createPatternLayoutInfo again.
     */
    boolean allowReusePatternLayoutInfo();

    T getPatternLayoutInfo();

    /**
     * The behavior stays registered until the host is disposed or it is deregistered, whichever
     * comes first.
     */
    void registerDialogBehavior(IAutoDisposeHost host, DialogBehaviorListenerBase creator);

    void deregisterDialogBehavior(DialogBehaviorListenerBase creator);

    void registerResultHandler(IAutoDisposeHost host, ActivityResultHandlerListenerBase resultHandler);

    void deregisterResultHandler(ActivityResultHandlerListenerBase resultHandler);

    void registerOptionMenuItemBuilder(IAutoDisposeHost host, MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder);

    void deregisterOptionMenuItemBuilder(MenuItemBuilderListenerBase<Menu, StateEventArgs<Menu>> menuItemBuilder);

    void registerContextMenuItemBuilder(IAutoDisposeHost host, ContextMenuItemBuilderListenerBase menuItemBuilder);

    void deregisterContextMenuItemBuilder(ContextMenuItemBuilderListenerBase menuItemBuilder);

    void runOnUi(Runnable r);

    void runOnUi(Runnable r, ThreadUtil.RunInLooperModeKind mode);
}
