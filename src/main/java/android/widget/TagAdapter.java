/*
 * Supplies TagFlowLayout with a list of items and builds one view per item on request.
 */
package android.widget;

import android.view.View;

import java.util.List;

/**
 * Gives TagFlowLayout its tags: one view per item of the list.
 */
public abstract class TagAdapter<T>
{
    /**
     * The caller's list itself, not a copy; TagFlowLayout reads it only during setAdapter.
     */
    final List<T> mTagDatas;

    public TagAdapter(List<T> datas)
    {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
