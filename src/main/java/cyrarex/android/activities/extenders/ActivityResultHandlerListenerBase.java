/*
 * Subclasses implement handleActivityResult. handleIfMatched is its only caller and invokes it
 * only when both stored filters accept the incoming codes.
 */
package cyrarex.android.activities.extenders;

import android.content.Intent;

/**
 * Handles the activity results whose codes match its filters; a null filter matches any code.
 */
public abstract class ActivityResultHandlerListenerBase
{
    private final Integer m_requestCodeFilter;
    private final Integer m_resultCodeFilter;

    public ActivityResultHandlerListenerBase(Integer requestCode, Integer resultCode)
    {
        m_requestCodeFilter = requestCode;
        m_resultCodeFilter = resultCode;
    }

    /**
     * Called for every activity result; returns whether the codes matched and the result was handled.
     */
    public final boolean handleIfMatched(IActivityExtender activity, int requestCode, int resultCode, Intent data)
    {
        // Each Integer filter unboxes and compares by value: filters (1, null) accept request 1
        // with any result code but reject request 2.
        if ((m_requestCodeFilter != null && m_requestCodeFilter != requestCode)
                || (m_resultCodeFilter != null && m_resultCodeFilter != resultCode))
        {
            return false;
        }
        handleActivityResult(activity, requestCode, resultCode, data);
        return true;
    }

    protected abstract void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data);
}
