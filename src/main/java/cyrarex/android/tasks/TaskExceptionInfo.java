/*
 * Extra result info that carries the exception thrown by a task's doExecute(). It is passed along
 * with a FAILED result.
 */
package cyrarex.android.tasks;

public class TaskExceptionInfo implements IProgressViewer.IProgressResultExtraInfo
{
    private final Throwable m_error;

    public TaskExceptionInfo(Throwable error)
    {
        m_error = error;
    }

    public Throwable getError()
    {
        return m_error;
    }
}
