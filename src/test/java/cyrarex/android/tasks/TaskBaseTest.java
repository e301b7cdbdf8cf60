/*
 * Checks AppTaskBase with TaskProgressViewerByMask under Robolectric. run() starts a task, expects
 * a progress dialog at once, waits for it to close, and returns whichever dialog was shown last.
 * The shared log records on which thread doExecute and onExecuteOk ran. From the log and the last
 * dialog, each test tells whether the work left the UI thread, whether the result came back to it,
 * and whether a failure raised an alert.
 */
package cyrarex.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.pelretor.homeLife.cyrarex.AppApiException;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.homeLife.data.CodedResult;
import com.pelretor.testutil.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's tasks (AppTaskBase) with the app's progress mask, on TaskBase. */
@RunWith(RobolectricTestRunner.class)
public class TaskBaseTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Fields are set while the test instance is built on Robolectric's main thread, which the log
     * compares against.
     */
    private final Thread uiThread = Thread.currentThread();
    private final List<String> log = new ArrayList<>();

    /** Runs a task that returns "ok" or throws the error; returns the dialog shown last. */
    private Dialog run(final Exception error) {
        new AppTaskBase<Void, String>(activity, new TaskProgressViewerByMask()) {
            @Override
            protected String doExecute() throws Exception {
                log.add("doExecute on UI thread: " + (Thread.currentThread() == uiThread));
                if (error != null) {
                    throw error;
                }
                return "ok";
            }

            @Override
            protected void onExecuteOk(String result) {
                log.add(result + " on UI thread: " + (Thread.currentThread() == uiThread));
            }
        }.execute();
        // Execution must show the mask at once; a dialog of another type here fails with
        // ClassCastException.
        final ProgressDialog mask = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(mask.isShowing());
        Looping.until(() -> !mask.isShowing());
        // If nothing showed after the mask, this is the mask itself.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void successRunsTheWorkOffTheUiThreadAndTheResultOnIt() {
        assertTrue(run(null) instanceof ProgressDialog);
        assertEquals("[doExecute on UI thread: false, ok on UI thread: true]", log.toString());
    }

    @Test
    public void failureShowsTheServerMessageOnTheUiThread() {
        CodedResult result = new CodedResult();
        result.setDisplayMessage("余额不足");
        // The exception carries a CodedResult, and its display message is what the alert must
        // show.
        Dialog alert = run(new AppApiException(-1, null, result));
        assertEquals("余额不足", Shadows.shadowOf((AlertDialog) alert).getMessage().toString());
        // onExecuteOk is not called when doExecute throws.
        assertEquals("[doExecute on UI thread: false]", log.toString());
    }

    @Test
    public void failureWithoutServerMessageStaysSilent() {
        Dialog last = run(new IOException("offline"));
        // An IOException carries no server message and shows no alert, so the mask stays the last
        // dialog.
        assertTrue(last instanceof ProgressDialog);
        assertEquals("[doExecute on UI thread: false]", log.toString());
    }
}
