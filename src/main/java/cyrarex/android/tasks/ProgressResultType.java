/*
 * The three outcomes a task reports to its IProgressViewer when it completes.
 */
package cyrarex.android.tasks;

public enum ProgressResultType
{
    SUCCESS, FAILED, CANCELLED
}
