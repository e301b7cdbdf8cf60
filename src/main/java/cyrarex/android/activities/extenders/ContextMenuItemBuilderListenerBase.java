/*
 * Builders are registered with an activity together with a host, and each one receives the sender,
 * the menu, the view and its menu info.
 */
package cyrarex.android.activities.extenders;

import android.view.ContextMenu;
import android.view.View;

/**
 * Adds items to a context menu when it is created for a view.
 */
public abstract class ContextMenuItemBuilderListenerBase
{
    public abstract void buildItems(IActivityExtender sender, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
}
