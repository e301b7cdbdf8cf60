/*
 * Runs work on a new named thread and posts its outcome back to the main looper. There,
 * reportCompletion() chooses among cancelled, failed and succeeded, using a cancel flag the viewer
 * can set while the work runs. Viewer and context are held for the task's whole life.
 */
package cyrarex.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A piece of work run off the UI thread: doExecute() runs on a thread of its own, then the viewer
 * hears the outcome and, on success, onExecuteOk() gets the result, both on the UI thread.
 */
public abstract class TaskBase<TParameter, TResult>
{
    private final Context m_context;
    private final IProgressViewer m_viewer;
    /**
     * Written by the viewer's cancel callback on the UI thread and read when the outcome is
     * reported. Being volatile keeps the write visible across threads.
     */
    private volatile boolean m_cancelled;

    protected TaskBase(Context context, IProgressViewer viewer)
    {
        m_context = context;
        m_viewer = viewer;
    }

    /**
     * Starts the task; call it on the UI thread.
     */
    public void execute()
    {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        // Cancelling does not stop doExecute(). It only marks the task, so that its outcome is
        // reported as CANCELLED.
        m_viewer.setCancelCallback(() -> m_cancelled = true);
        m_viewer.startingExecution(m_context);
        new Thread(() -> {
            TResult result = null;
            Exception error = null;
            try
            {
                result = doExecute();
            }
            catch (Exception ex)
            {
                error = ex;
            }
            final TResult finalResult = result;
            final Exception finalError = error;
            uiHandler.post(() -> reportCompletion(finalResult, finalError));
        }, getClass().getSimpleName()).start();
    }

    private void reportCompletion(TResult result, Exception error)
    {
        // Cancellation wins over both error and success. A task cancelled after doExecute()
        // already returned still reports CANCELLED, and onExecuteOk() is skipped.
        if (m_cancelled)
        {
            m_viewer.executionCompleted(m_context, ProgressResultType.CANCELLED, null);
        }
        else if (error != null)
        {
            m_viewer.executionCompleted(m_context, ProgressResultType.FAILED, new TaskExceptionInfo(error));
        }
        else
        {
            // The viewer hears of success before onExecuteOk() runs with the result.
            m_viewer.executionCompleted(m_context, ProgressResultType.SUCCESS, null);
            onExecuteOk(result);
        }
    }

    /** Runs off the UI thread. */
    protected abstract TResult doExecute() throws Exception;

    /** Runs on the UI thread with the result of doExecute(). */
    protected void onExecuteOk(TResult result)
    {
    }
}
