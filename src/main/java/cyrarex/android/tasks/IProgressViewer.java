/*
 * Contract between a running task and whatever shows it to the user. The task calls
 * startingExecution(), may report progress, and ends with executionCompleted() carrying the kind
 * of result and any extra info. setCancelCallback() hands the viewer a way to stop the task.
 */
package cyrarex.android.tasks;

import android.content.Context;

/**
 * Shows the user how a task goes. Its methods are called on the UI thread.
 */
public interface IProgressViewer
{
    /** More about how a task ended, e.g. the error ({@link TaskExceptionInfo}). */
    interface IProgressResultExtraInfo
    {
    }

    /** Given to the viewer so that it can offer to cancel the task. */
    interface ICancelCallback
    {
        void cancel();
    }

    void startingExecution(Context context);

    void setProgress(Long currentProgress, Long totalProgress);

    void executionCompleted(Context context, ProgressResultType resultType, IProgressResultExtraInfo resultExtraInfo);

    void setCancelCallback(ICancelCallback callback);
}
