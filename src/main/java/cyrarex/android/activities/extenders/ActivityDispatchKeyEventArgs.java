/*
 * Carries one key event through the dispatch-key listeners together with a three-state decision,
 * which stays null until decide is called and then holds the last value passed.
 */
package cyrarex.android.activities.extenders;

import android.view.KeyEvent;

import cyrarex.android.utilities.event.EventArgs;

public class ActivityDispatchKeyEventArgs extends EventArgs
{
    private final KeyEvent keyEvent;
    /**
     * A later decide call overwrites an earlier one, so the last listener to decide wins.
     */
    private Boolean decision;

    public ActivityDispatchKeyEventArgs(KeyEvent keyEvent)
    {
        this.keyEvent = keyEvent;
    }

    public KeyEvent getKeyEvent()
    {
        return keyEvent;
    }

    /**
     * Decides the key event: the value is what dispatchKeyEvent returns, and the default dispatch is skipped.
     */
    public void decide(boolean handled)
    {
        decision = handled;
    }

    /** null while no listener has decided. */
    public Boolean getDecision()
    {
        return decision;
    }
}
