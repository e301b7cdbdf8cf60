/*
 * Defines the option menu builder the bridge calls, for each menu step, in registration order.
 */
package cyrarex.android.activities.extenders;

import android.view.Menu;

import cyrarex.android.utilities.event.EventArgs;

/**
 * Adds items to an option menu when it is created, and updates them each time before it shows.
 * The activity has no item selection callback, so items carry their own click listeners.
 */
public abstract class MenuItemBuilderListenerBase<TMenu extends Menu, TArgs extends EventArgs>
{
    /**
     * Called from onCreateOptionsMenu.
     */
    public abstract void buildItems(IActivityExtender sender, TMenu menu);

    /**
     * Called from firePrepareOptionsMenu with the menu in args; does nothing unless overridden.
     */
    public void prepareItems(IActivityExtender sender, TArgs args)
    {
    }
}
