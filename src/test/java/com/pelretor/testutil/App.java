/*
 * Static helpers shared by the screen tests. fresh comes first in every test: it waits out the
 * previous test's requests, drops its EventBus and queued main-looper messages, then restarts
 * StubServer's seed data. login, home and start follow in that order, as most screens read the
 * session and the current estate. Screens are run with Robolectric's setup, and results are handed
 * between screens with receiveResult, since a started screen is not run on its own. Waits go
 * through Looping.until, polling Robolectric's records of toasts, dialogs and started activities;
 * several helpers consume these records so the next call sees only what comes after.
 */
package com.pelretor.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.homepage.NewHomePageActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * What the tests of the app's screens share: the backend, a logged-in user, the screens started, and what a user
 * reads and does on them (texts, toasts, dialogs, lists).
 */
public final class App {
    private App() {
    }

    /**
     * Call first in each test: the backend stand-in running with its seed data, every permission allowed, and
     * the app's services answering bindService with their own binders.
     */
    public static void fresh() {
        // The earlier test's requests end before the reset, so their answers cannot change the
        // fresh seed data.
        forgetTestBefore();
        StubServer.start();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // GET_PERMISSIONS and GET_SERVICES fill requestedPermissions and services from the
            // manifest.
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
            // Checked failures become AssertionError, so callers need no throws clause and the
            // test fails at once.
            throw new AssertionError(e);
        }
    }

    /**
     * The screens of the test before are gone, but its requests may still be under way and its screens still
     * subscribed to the app's EventBus: their answers and events must not reach this test.
     */
    private static void forgetTestBefore() {
        try {
            // Polls every 10 ms until OkHttp's dispatcher is running no call.
            while (running() > 0) {
                Thread.sleep(10);
            }
            // Clearing EventBus's private static defaultInstance makes the next
            // EventBus.getDefault build a new bus, without the previous test's subscribers.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Messages the previous test left on the main looper are dropped, so none of them runs in
        // this test.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    /** How many of the app's requests are under way. */
    private static int running() {
        try {
            // mClient is a private static field of OkHttpClientManager, hence get(null).
            Field client = OkHttpClientManager.class.getDeclaredField("mClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).getDispatcher().getRunningCallCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every request the app has sent is answered and the answer handled on the main thread. */
    public static void answered() {
        // A finished request is not enough: its callback is posted to the main looper, so both
        // conditions must hold.
        Looping.until(() -> running() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The app's preferences: the session, the current estate, the first-start flag. */
    public static AppPreferenceCenter prefs() {
        return AppApplication.getInstance().getCenters().getPreferenceCenter();
    }

    /** Logs a registered user in on LoginActivity, as a user does; the app keeps user, token and password. */
    public static void login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pass, password);
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends when LoginActivity finishes; only RESULT_OK counts as logged in.
        Looping.until(login::isFinishing);
        assertTrue("login failed", shadowOf(login).getResultCode() == Activity.RESULT_OK);
    }

    /** Logs a user of the seed in (password 123456) and forgets the login's toast. */
    public static void login(String phone) {
        login(phone, "123456");
        // The login's toast is dropped, so a test's first toast() returns its own.
        ShadowToast.reset();
    }

    /**
     * Runs the home tab alone until it has set the current estate (found near the location stand-in when none
     * is stored) and shows its functions: what most screens read first.
     */
    public static NewHomePageActivity home() {
        NewHomePageActivity home = start(NewHomePageActivity.class);
        RecyclerView functions = (RecyclerView) home.findViewById(R.id.rv_home_func);
        // Children in rv_home_func are what the wait takes as the home tab being ready.
        Looping.until(() -> functions.getChildCount() > 0);
        return home;
    }

    /** Runs the home tab and taps its service tile; returns the screen it opens. */
    public static Activity fromHome(int tile) {
        ((RecyclerView) home().findViewById(R.id.rv_home_func)).getChildAt(tile).performClick();
        // tile is a child position among the tiles laid out, so it counts only the tiles on
        // screen.
        return follow();
    }

    /** Starts a screen as it runs once SplashActivity has loaded the app: created, started, resumed. */
    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Marks the data center as loaded, as SplashActivity would, before the screen is created.
        AppApplication.getInstance().getCenters().getDataCenter().setLoaded(true);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen started last (by any screen) and not yet taken, or null. */
    public static Intent started() {
        // Robolectric hands each started intent out once, so a second call returns the next one or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen; the intent it started. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        // The lambda stores each intent it takes, so the one that ends the wait is the one
        // returned.
        Looping.until(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** Waits until the app starts a screen, then runs that screen (created, started, resumed) and returns it. */
    public static Activity follow() {
        return run(next());
    }

    /** The screen `from` started for a result, run. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next screen started for a result, consuming it, and fails unless it is of the
        // given class.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void back(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        // done's own intent goes back as the request, with its result code and data.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Runs the activity of one of the tabs of a TabActivity (MainActivity: "HomePage", "Buy", "Play", "Shop",
     * "Me"). Robolectric's TabHost keeps the tabs but starts none of their activities; this starts it alone.
     */
    public static Activity tab(TabActivity host, String tag) {
        // Each tab's content intent names its activity, which run then builds alone.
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

    /**
     * Pays on the PayEnterActivity the caller started, through the UnionPay stand-in (paid, unpaid, or left with
     * back when paid is null), and hands the result back to the caller, which then resumes.
     */
    public static Intent pay(Activity caller, Boolean paid) {
        Intent request = next();
        assertEquals(PayEnterActivity.class.getName(), request.getComponent().getClassName());
        // The caller is paused, as when PayEnterActivity covers it, and is resumed at the end
        // after receiving its result.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        PayEnterActivity enter = Robolectric.buildActivity(PayEnterActivity.class, request).setup().get();
        // payNext is called only for a payment that should succeed; false runs the plugin without
        // it, and null skips the plugin.
        if (Boolean.TRUE.equals(paid)) {
            com.unionpay.uppay.PayActivity.payNext();
        }
        enter.findViewById(R.id.btn_pay_enter).performClick();
        Intent plugin = next();
        if (paid == null) {
            // A null paid leaves the plugin as back does: RESULT_CANCELED with no data.
            shadowOf(enter).receiveResult(plugin, Activity.RESULT_CANCELED, null);
        } else {
            Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin).setup().get();
            shadowOf(enter).receiveResult(plugin, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        }
        Looping.until(enter::isFinishing);
        Intent result = shadowOf(enter).getResultIntent();
        // The caller gets the result as the answer to its original request intent.
        shadowOf(caller).receiveResult(request, shadowOf(enter).getResultCode(), result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        return result;
    }

    /** A call to the backend stand-in in the session of the user logged in on the app; its answer. */
    public static JsonObject post(String path, String body) {
        // The token is the one login stored in the app's preferences, so the call acts as the
        // logged-in user.
        return call(path, body, prefs().getUserTokenFromSharePre());
    }

    /** A call in a new session of this user: what the user does meanwhile on another phone. */
    public static JsonObject post(String phone, String path, String body) {
        // StubServer.token gives the phone a separate session, independent of the app's.
        return call(path, body, StubServer.token(phone));
    }

    private static JsonObject call(String path, String body, String token) {
        try {
            // The token is appended with & when the path already has a query:
            // /s/productOrder/update?id=7 gets &token=, while /s/repairInfo gets ?token=.
            HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/efamilySvc/gwn" + path
                    + (path.contains("?") ? "&" : "?") + "token=" + token).openConnection();
            // setDoOutput makes HttpURLConnection send a POST, and the body is written as UTF-8.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The whole answer must be one JSON object. An HTTP error status makes getInputStream
            // throw an IOException, which fails the test.
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves an address as AddressAddActivity does, and hands its id back to the screen that opened it. */
    public static void addressAdded(Activity a, Intent addressAdd, String body) {
        // The address is saved in the app's session, and its id is returned with RESULT_OK as
        // userAddressId.
        String id = post("/s/userAddress/add", body).getAsJsonObject("userAddress").get("id").getAsString();
        shadowOf(a).receiveResult(addressAdd, Activity.RESULT_OK, new Intent().putExtra("userAddressId", id));
    }

    /** The record of a table of the backend stand-in with this id, or null. */
    public static Map<String, Object> record(String table, String id) {
        // The first record whose id equals the one given, or null when none does.
        return StubServer.table(table).stream().filter(r -> id.equals(r.get("id"))).findFirst().orElse(null);
    }

    /** The one record of a table (fails unless it has just one). */
    public static Map<String, Object> only(String table) {
        List<Map<String, Object>> rows = StubServer.table(table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    public static String text(Activity a, int id) {
        // Searches the window's decor view, which holds the screen's whole layout.
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a view of a list's row, as the list's adapter makes the row. */
    public static String text(ListView list, int position, int id) {
        // The row is built afresh with a null convertView, so rows off screen can be read too.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Sets the text at once, without key events.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The resource an ImageView's drawable was made from. */
    public static int image(View root, int id) {
        // Robolectric's shadow of the drawable records which resource made it.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The row i of a list of the screen, once the list shows it. */
    public static View row(Activity a, int list, int i) {
        ListView lv = (ListView) a.findViewById(list);
        // Only rows laid out count, so i must be a row the list shows.
        Looping.until(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    /** Types a name in the screen's estate search field and searches. */
    public static void search(Activity a, String name) {
        EditText et = (EditText) a.findViewById(R.id.et_sel_community_search);
        et.setText(name);
        // The search action runs the field's editor action listener, as the keyboard's search key
        // would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits for a toast; returns its text and forgets it. */
    public static String toast() {
        // Resetting the toasts means the next call waits for a new one.
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Waits until the latest toast says this (others may come before it), then forgets it. */
    public static void toast(String expected) {
        Looping.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Clicks a view and returns the toast that follows, at once or after the server's answer. */
    public static String toast(Activity a, int id) {
        // Toasts from before the click are forgotten, so the one returned follows the click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return toast();
    }

    /** The alert dialog shown last, once it shows (not the mask shown while the app waits). */
    public static AlertDialog dialog() {
        Looping.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog showing this message, shown last; dialogs taken are forgotten. */
    public static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        Looping.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned and the last one with this message is kept; the
                // reset afterwards means a dialog already taken is not found again.
                if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        ShadowDialog.reset();
        return found[0];
    }

    /** Presses a button of the dialog shown; the dialog hands the click on through the main looper. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the dialog shown last.
     */
    public static void confirm() {
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
