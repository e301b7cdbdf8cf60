/*
 * Base class for the builders a pattern layout info returns; the bridge calls applyLayoutPattern
 * and sets its result as the content view. Subclasses supply the ids, info and inflater, and use
 * the helpers to inflate and find views.
 */
package cyrarex.android.activities.process;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cyrarex.android.activities.extenders.IPatternLayoutInfo;

/**
 * Builds an activity's content: the pattern layout with the activity's specific layout inside it.
 */
public abstract class ActivityLayoutFillerBase
{
    protected abstract Integer getSpecificLayoutResId();

    protected abstract IPatternLayoutInfo getLayoutInfo();

    protected abstract LayoutInflater getInflater();

    /** Returns the whole content view. */
    protected abstract View applyLayoutPattern();

    /**
     * Inflates the layout into the container, or detached when the container is null, and returns
     * the layout's root.
     */
    protected View inflatViewIntoOptionalContainer(int layoutResId, ViewGroup container)
    {
        // With attachToRoot false the container only supplies layout parameters; addView then
        // attaches, so the layout's root, not the container, is returned.
        View ret = getInflater().inflate(layoutResId, container, false);
        if (container != null)
        {
            container.addView(ret);
        }
        return ret;
    }

    protected View retrieveViewById(View root, int id)
    {
        return root.findViewById(id);
    }

    protected ViewGroup retrieveViewGroupById(View root, int id)
    {
        // Throws ClassCastException when the found view is not a ViewGroup.
        return (ViewGroup) root.findViewById(id);
    }
}
