/*
 * Builds one checkable wrapper per adapter item and enforces the selection limit on taps. The
 * selection is never stored: it is read back from the wrappers' checked flags each time, so a
 * child index equals the adapter position and equals the number reported to the listener.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of tags that the user selects by tapping. Each tag view from the adapter is wrapped
 * in a TagView, which holds the checked state. Tapping a checked tag unchecks it. With a maximum
 * of one, tapping another tag moves the selection to it; with a larger maximum, taps beyond it
 * are ignored. After every change the listener gets the positions of all checked tags, including
 * tags checked from code with TagView.setChecked.
 */
public class TagFlowLayout extends FlowLayout
{
    /**
     * Only values above zero limit anything; 0 and -1 both allow any count.
     */
    private int mMaxSelectCount = -1;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TagFlowLayout(Context context)
    {
        super(context);
    }

    public interface OnSelectListener
    {
        void onSelected(Set<Integer> selectPosSet);
    }

    /**
     * @param count the most tags that can be checked at once; -1 (the default) for no limit
     */
    public void setMaxSelectCount(int count)
    {
        mMaxSelectCount = count;
    }

    public void setOnSelectListener(OnSelectListener listener)
    {
        mOnSelectListener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter)
    {
        // Old wrappers and their checked states are dropped, so a new adapter starts with nothing
        // checked.
        removeAllViews();
        for (int i = 0; i < adapter.mTagDatas.size(); i++)
        {
            View tag = adapter.getView(this, i, adapter.mTagDatas.get(i));
            final TagView tagView = new TagView(getContext());
            // The wrapper takes the tag's margins; the tag fills the wrapper and shows its state.
            tagView.setLayoutParams(tag.getLayoutParams() != null
                ? generateLayoutParams(tag.getLayoutParams()) : generateDefaultLayoutParams());
            // Lets the tag draw the wrapper's checked state through its own selectors.
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            tagView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener sits on the wrapper, so a tap reaches select only when the tag
                    // view itself does not take the click.
                    select(tagView);
                }
            });
            addView(tagView);
        }
    }

    private void select(TagView tagView)
    {
        // Unchecking is always allowed; the limit is tested only before checking a tag.
        if (!tagView.isChecked())
        {
            Set<Integer> selected = getSelected();
            // With a limit of 1, the single checked tag is unchecked first, so the selection moves
            // to the tapped tag. If code has checked two tags, the size is 2 and the next branch
            // refuses the tap instead.
            if (mMaxSelectCount == 1 && selected.size() == 1)
            {
                ((TagView) getChildAt(selected.iterator().next())).setChecked(false);
            }
            else if (mMaxSelectCount > 0 && selected.size() >= mMaxSelectCount)
            {
                // Example: limit 3 with positions {0, 2, 5} checked; tapping position 4 returns
                // here and the listener is not called.
                return;
            }
        }
        tagView.toggle();
        if (mOnSelectListener != null)
        {
            // The set is recomputed after the toggle, and the listener is called even when a tap
            // only unchecks.
            mOnSelectListener.onSelected(getSelected());
        }
    }

    /**
     * Casts every child to TagView, so it relies on setAdapter having added all the children.
     */
    private Set<Integer> getSelected()
    {
        Set<Integer> selected = new HashSet<Integer>();
        for (int i = 0; i < getChildCount(); i++)
        {
            if (((TagView) getChildAt(i)).isChecked())
            {
                selected.add(i);
            }
        }
        return selected;
    }
}
