/*
 * Robolectric tests of the activity framework as the app uses it. They cover the order of
 * lifecycle hooks around the layout step, cancelling finish from a listener, routing of activity
 * results, and the redirect of a cold start to the splash screen. A last test checks which
 * application state survives a restart. Robolectric gives each test a new application, reached
 * through AppApplication.getInstance().
 */
package com.pelretor.homeLife.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.home.AdvertisingActivity;
import com.pelretor.homeLife.modules.home.BonusDetailActivity;
import com.pelretor.homeLife.modules.home.SplashActivity;
import com.pelretor.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCancellableEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.CancellableEventArgs;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/** The cyrarex framework under the app's AppApplication and its screens. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityTest {
    /**
     * Names of the hooks in the order they fired, shared by all listeners of one test.
     */
    private final List<String> log = new ArrayList<>();

    private static AppCenterManager centers() {
        return AppApplication.getInstance().getCenters();
    }

    private ActivityBundleEventListenerBase logs(final String name, final Activity a) {
        return new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // The suffix is added only when both the window and the pattern_body view exist.
                // That separates a hook run before the layout was applied from one run after it.
                boolean laidOut = a.getWindow().peekDecorView() != null && a.findViewById(R.id.pattern_body) != null;
                log.add(name + (laidOut ? " with layout" : ""));
            }
        };
    }

    private ActivityCommonEventListenerBase logs(final String name) {
        return new ActivityCommonEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, EventArgs args) {
                log.add(name);
            }
        };
    }

    @Test
    public void hooksFireInOrderWithTheLayoutSetBetweenThem() {
        // Marking the data as loaded keeps the screen from redirecting to the splash screen, which
        // is what aColdStartedScreenGoesToSplashFirst shows without it.
        centers().getDataCenter().setLoaded(true);
        ActivityController<BonusDetailActivity> controller = Robolectric.buildActivity(BonusDetailActivity.class);
        BonusDetailActivity a = controller.get();
        // Listeners are added before setup() so the create-time hooks are caught. Each one is
        // bound to the activity as its host.
        a.forPreCreate().add(a, logs("preCreate", a));
        a.forPreApplyLayout().add(a, logs("preApplyLayout", a));
        a.forPostApplyLayout().add(a, logs("postApplyLayout", a));
        a.forStart().add(a, logs("start"));
        a.forResume().add(a, logs("resume"));
        a.forPause().add(a, logs("pause"));
        a.forStop().add(a, logs("stop"));
        a.forDestroy().add(a, logs("destroy"));

        controller.setup();
        // Only postApplyLayout sees the layout, so the layout is applied between preApplyLayout
        // and postApplyLayout.
        assertEquals(Arrays.asList("preCreate", "preApplyLayout", "postApplyLayout with layout", "start", "resume"), log);
        // The header title is the first child of the pattern_header_title group.
        TextView title = (TextView) ((ViewGroup) a.findViewById(R.id.pattern_header_title)).getChildAt(0);
        assertEquals("红包说明", title.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        controller.pause().stop().destroy();
        // The first five entries came from setup(), so the teardown hooks start at index 5.
        assertEquals(Arrays.asList("pause", "stop", "destroy"), log.subList(5, log.size()));

        // the destroyed activity dropped the listeners registered with it
        a.forResume().fire(a, EventArgs.EMPTY);
        // Still 8 entries, 5 from setup plus 3 from teardown. The manual fire added no resume
        // entry.
        assertEquals(8, log.size());
    }

    @Test
    public void headerBackFinishesUnlessAFinishListenerCancels() {
        BonusDetailActivity a = App.start(BonusDetailActivity.class);
        ActivityCancellableEventListenerBase keepOpen = new ActivityCancellableEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, CancellableEventArgs args) {
                // Cancelling the finish event keeps the header's back button from finishing the
                // activity.
                args.cancel();
            }
        };
        a.forFinish().add(a, keepOpen);
        a.findViewById(R.id.pattern_header_left).performClick();
        assertFalse(a.isFinishing());

        // Once this listener is removed, the same click finishes the activity.
        a.forFinish().remove(keepOpen);
        a.findViewById(R.id.pattern_header_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultsReachOnlyTheHandlersWhoseCodesMatch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent request = new Intent(splash, BonusDetailActivity.class);
        splash.startActivityForResult(request, 7);
        // Takes the started intent off the queue, so a later getNextStartedActivity() sees only
        // what the results start.
        shadowOf(splash).getNextStartedActivity();

        // A result of RESULT_FIRST_USER leaves the splash screen open and starts nothing.
        shadowOf(splash).receiveResult(request, Activity.RESULT_FIRST_USER, null);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // RESULT_CANCELED finishes the splash screen and moves on to AdvertisingActivity.
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertEquals(AdvertisingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aColdStartedScreenGoesToSplashFirst() {
        Intent intent = new Intent(AppApplication.getInstance(), BonusDetailActivity.class);
        // The loaded flag is not set here, so creating the screen is enough to make it finish.
        BonusDetailActivity a = Robolectric.buildActivity(BonusDetailActivity.class, intent).create().get();

        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash intent carries the intent first asked for under the tending extra.
        Intent tending = next.getParcelableExtra("tending");
        assertEquals(BonusDetailActivity.class.getName(), tending.getComponent().getClassName());
    }

    @Test
    public void preferencesOutliveARestartOfTheApplication() {
        App.prefs().setUserTokenToSharePre("token-1");
        centers().getDataCenter().setLoaded(true);
        Context base = AppApplication.getInstance().getBaseContext();

        AppApplication restarted = new AppApplication();
        // attach is not public on Application, so it is called through reflection with the old
        // application's base context. This gives the new instance the same preferences storage.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, base));
        restarted.onCreate();

        // onCreate() of the new instance made it the one getInstance() returns.
        assertSame(restarted, AppApplication.getInstance());
        // The saved token is read back, while the data center's loaded flag starts again as false.
        assertEquals("token-1", App.prefs().getUserTokenFromSharePre());
        assertFalse(centers().getDataCenter().isLoaded());
    }
}
