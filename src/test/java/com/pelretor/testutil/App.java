package com.pelretor.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.homepage.NewHomePageActivity;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** What the tests of the app's screens share: the backend, a logged-in user, the screens started. */
public final class App {
    private App() {
    }

    /**
     * Call first in each test: the backend stand-in running with its seed data, every permission allowed, and
     * the app's services answering bindService with their own binders.
     */
    public static void fresh() {
        forgetTestBefore();
        StubServer.start();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            shadowOf(app).grantPermissions(info.requestedPermissions);
            for (ServiceInfo service : info.services) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
                ComponentName name = new ComponentName(app, type);
                shadowOf(app).setComponentNameAndServiceForBindService(name,
                        Robolectric.buildService(type).create().get().onBind(new Intent().setComponent(name)));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screens of the test before are gone, but its requests may still be under way and its screens still
     * subscribed to the app's EventBus: their answers and events must not reach this test.
     */
    private static void forgetTestBefore() {
        try {
            Field client = OkHttpClientManager.class.getDeclaredField("mClient");
            client.setAccessible(true);
            while (((OkHttpClient) client.get(null)).getDispatcher().getRunningCallCount() > 0) {
                Thread.sleep(10);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    /** The app's preferences: the session, the current estate, the first-start flag. */
    public static AppPreferenceCenter prefs() {
        return AppApplication.getInstance().getCenters().getPreferenceCenter();
    }

    /** Logs a registered user in on LoginActivity, as a user does; the app keeps user, token and password. */
    public static void login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Looping.until(login::isFinishing);
        assertTrue("login failed", shadowOf(login).getResultCode() == Activity.RESULT_OK);
    }

    /**
     * Runs the home tab alone until it has set the current estate (found near the location stand-in when none
     * is stored) and shows its functions: what most screens read first.
     */
    public static NewHomePageActivity home() {
        NewHomePageActivity home = start(NewHomePageActivity.class);
        RecyclerView functions = (RecyclerView) home.findViewById(R.id.rv_home_func);
        Looping.until(() -> functions.getChildCount() > 0);
        return home;
    }

    /** Starts a screen as it runs once SplashActivity has loaded the app: created, started, resumed. */
    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        AppApplication.getInstance().getCenters().getDataCenter().setLoaded(true);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen started last (by any screen) and not yet taken, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen, then runs that screen (created, started, resumed) and returns it. */
    public static Activity follow() {
        Intent[] next = new Intent[1];
        Looping.until(() -> (next[0] = started()) != null);
        return run(next[0]);
    }

    /**
     * Runs the activity of one of the tabs of a TabActivity (MainActivity: "HomePage", "Buy", "Play", "Shop",
     * "Me"). Robolectric's TabHost keeps the tabs but starts none of their activities; this starts it alone.
     */
    public static Activity tab(TabActivity host, String tag) {
        return run(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    private static Activity run(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
