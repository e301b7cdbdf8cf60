/*
 * FrameLayout that adds state_checked to its drawable state while checked; children that duplicate
 * parent state pick it up.
 */
package android.widget;

import android.content.Context;

/**
 * Wraps one tag view of a TagFlowLayout and holds its checked state. The tag view takes its
 * drawable state from this wrapper, so a state_checked selector on it shows the selection.
 */
public class TagView extends FrameLayout implements Checkable
{
    private static final int[] CHECK_STATE = new int[] { android.R.attr.state_checked };

    private boolean mChecked;

    public TagView(Context context)
    {
        super(context);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // Asks for one extra slot so mergeDrawableStates has room for the checked state.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
        {
            mergeDrawableStates(states, CHECK_STATE);
        }
        return states;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Refreshing only on a real change avoids rebuilding drawable state on repeated calls.
        if (mChecked != checked)
        {
            mChecked = checked;
            // Rebuilds the state through onCreateDrawableState, which now reads the new mChecked.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked()
    {
        return mChecked;
    }

    @Override
    public void toggle()
    {
        setChecked(!mChecked);
    }
}
