/*
 * Drives the Me tab and the account screens under Robolectric. Each test clicks views, then checks
 * which activity the click started, what dialogs and toasts say, and what the stub server and
 * stored preferences hold afterwards. App.fresh() runs before every test, so logins, server
 * records and started intents never carry over from one test to the next. Screens are reached
 * either directly with App.start or by clicking through and taking the started intent with
 * App.follow. Background work is awaited with Looping.until rather than fixed sleeps.
 */
package com.pelretor.homeLife.modules.me;

import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.homeLife.modules.home.DataActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.homepage.MsgActivity;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.modules.property.PayHistoryActivity;
import com.pelretor.homeLife.modules.property.RepairHistoryActivity;
import com.pelretor.homeLife.service.updateAPPService;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** The Me tab and the screens of the account: settings, password, contact. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @Before
    public void setUp() {
        App.fresh();
    }

    /**
     * Clicks the view with the given id and returns the class name from the intent App.started()
     * reports afterwards. The rows loop and the security test compare this name with the activity
     * the click should open.
     */
    private static String opened(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return App.started().getComponent().getClassName();
    }

    @Test
    public void loggedOutTheMeTabOffersTheLogin() {
        MeActivity me = App.start(MeActivity.class);
        // While logged out, the login panel rl_logout is visible and the profile scroll view sv_me
        // is gone rather than merely invisible.
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_logout).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.sv_me).getVisibility());
        assertEquals("Ver 2.17", text(me, R.id.tv_version));
        assertEquals(LoginActivity.class.getName(), opened(me, R.id.btn_login));
    }

    @Test
    public void loggedInTheMeTabShowsTheProfileSignsInOnceADayAndShowsThePointsRules() {
        App.login("13800138000");
        MeActivity me = App.start(MeActivity.class);
        View root = me.getWindow().getDecorView();
        Button sign = (Button) me.findViewById(R.id.btn_sign);
        // The profile arrives asynchronously, so all three conditions are awaited together. The
        // sign button is visible and enabled, and the points read 500, only once the server answer
        // has been applied.
        Looping.until(() -> sign.getVisibility() == View.VISIBLE && sign.isEnabled() && text(root, R.id.tv_user_points).equals("积分：500"));
        assertEquals("张三", text(root, R.id.tv_name));

        // One sign-in adds 5 points, so 500 becomes 505, and the dialog reports day 1 of the
        // streak.
        sign.performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("签到", text(dialog, R.id.tv_sign));
        assertEquals("1天", text(dialog, R.id.tv_sign_day));
        assertEquals("积分+5", text(dialog, R.id.tv_sign_point));
        Looping.until(() -> text(root, R.id.tv_user_points).equals("积分：505"));
        assertEquals("已签到", sign.getText().toString());
        assertFalse(sign.isEnabled());
        // A second, freshly started MeActivity must also show the button as signed and disabled,
        // so the signed state is not held only by the first screen's button.
        Button again = (Button) App.start(MeActivity.class).findViewById(R.id.btn_sign);
        Looping.until(() -> "已签到".equals(again.getText().toString()) && !again.isEnabled());

        // The points icon opens a plain dialog whose message is the point_agreement string
        // resource.
        me.findViewById(R.id.iv_user_points).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals(me.getString(R.string.point_agreement), text(rules.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void eachRowOfTheMeTabOpensItsScreen() {
        App.home().finish(); // the current estate, read by the repairs row
        App.login("13800138000");
        MeActivity me = App.start(MeActivity.class);
        // Each row pairs a view id with the activity its click must start. rl_property_pay and
        // rl_parking_pay both lead to PayHistoryActivity, and rl_order and rl_activity both lead
        // to WebViewActivity, so only the target class is checked, not the extras.
        Object[][] rows = {{R.id.iv_head, DataActivity.class}, {R.id.rl_banner, MsgActivity.class},
                {R.id.rl_property, RepairHistoryActivity.class}, {R.id.rl_property_pay, PayHistoryActivity.class},
                {R.id.rl_parking_pay, PayHistoryActivity.class}, {R.id.rl_order, WebViewActivity.class},
                {R.id.rl_activity, WebViewActivity.class}, {R.id.rl_cash, BonusActivity.class},
                {R.id.rl_seller, SellerActivity.class}, {R.id.rl_auth, AuthenticationActivity.class},
                {R.id.rl_home_manage, HomeManageActivity.class}, {R.id.rl_address_manage, AddressNewManageActivity.class},
                {R.id.rl_data, DataActivity.class}, {R.id.rl_security, ContactUsActivity.class},
                {R.id.rl_setting, SettingActivity.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), opened(me, (Integer) row[0]));
        }
    }

    @Test
    public void changingThePasswordFromTheSettingsNeedsTheOldOne() {
        App.login("13800138000");
        SettingActivity settings = App.start(SettingActivity.class);
        settings.findViewById(R.id.rl_setting_change).performClick();
        ChangePwdActivity change = (ChangePwdActivity) App.follow();
        // Each case is old password, new, confirm and expected toast, ordered so that each case
        // clears one more check. A 5-character new password fails the 6–18 length rule first; then
        // a confirmation that differs fails; then a wrong old password fails; only the last case
        // succeeds.
        String[][] cases = {{"123456", "65432", "65432", "密码必须为6-18位"}, {"123456", "654321", "654320", "两次输入密码不一致"},
                {"12345678", "654321", "654321", "原密码错误"}, {"123456", "654321", "654321", "修改成功"}};
        for (String[] c : cases) {
            type(change, R.id.et_password, c[0]);
            type(change, R.id.et_password_new, c[1]);
            type(change, R.id.et_password_confirm, c[2]);
            assertEquals(c[3], toast(change, R.id.btn_change_pwd));
        }
        // After success the screen finishes, and logging in again with 654321 shows that the
        // server stored the new password.
        assertTrue(change.isFinishing());
        App.login("13800138000", "654321");
    }

    @Test
    public void checkingForAnUpdateFindsNoneWhileTheAppIsCurrent() {
        App.start(SettingActivity.class).findViewById(R.id.rl_setting_update).performClick();
        // The stub server offers no newer version here, so the check ends in a message-only
        // dialog.
        assertEquals("暂无更新", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndItsInstallOffered() throws Exception {
        // 2.18 is newer than the 2.17 shown on the Me tab, so the check offers an update.
        StubServer.offerVersion("2.18");
        // The download is written under external storage, which must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The service is built by hand and its binder is registered for its component name.
        // Binding from the settings screen then reaches this instance, and the test can run
        // onStartCommand itself later.
        updateAPPService service = Robolectric.buildService(updateAPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, updateAPPService.class), service.onBind(null));
        // Robolectric reads no signature off a package: the one downloaded is taken as signed like the app
        File apk = new File(Environment.getExternalStorageDirectory(), "app/download/EFamily.apk");
        // The same array is set on the installed package's info and on the archive info for the
        // download path, so both report identical signatures.
        Signature[] signed = {new Signature("3082")};
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

        SettingActivity settings = App.start(SettingActivity.class);
        settings.findViewById(R.id.rl_setting_update).performClick();
        AlertDialog confirm = dialog();
        assertEquals("发现新版本，是否更新？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog replaces the confirm dialog, so the test waits until the latest
        // dialog is a different one.
        Looping.until(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("软件更新", shadowOf(progress).getTitle().toString());
        // Robolectric only records the service start, so the recorded start intent is run through
        // onStartCommand by hand with start id 1.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Once the download finishes, an install intent with the package-archive MIME type points
        // at the written file. The file holds the body the stub server sent, and the progress
        // dialog has been dismissed.
        Intent install = App.next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("homeLife 2.18\n发现新版本，请更新", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(progress.isShowing());
    }

    @Test
    public void loggingOutClearsTheSessionAndTheMeTabShowsTheLogin() {
        App.login("13800138000");
        // Built through an ActivityController so that this same tab can be paused and resumed
        // after logging out.
        ActivityController<MeActivity> tab = Robolectric.buildActivity(MeActivity.class).setup();
        tab.get().findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = (SettingActivity) App.follow();
        settings.findViewById(R.id.rl_setting_logout).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(settings::isFinishing);
        // Logout leaves no stored user info (null) and an empty token string.
        assertNull(App.prefs().getUserInfoFromSharePre());
        assertEquals("", App.prefs().getUserTokenFromSharePre());
        // The tab shows the login panel only after a pause and resume, so it evidently re-reads
        // the session there.
        tab.pause().resume();
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.rl_logout).getVisibility());
    }

    @Test
    public void accountSecurityOpensChangePasswordAndContactUsWhichDialsTheHotline() {
        AccountSecurityActivity security = App.start(AccountSecurityActivity.class);
        assertEquals(ChangePwdActivity.class.getName(), opened(security, R.id.rl_account_security_change_pwd));
        security.findViewById(R.id.rl_account_security_contact_us).performClick();
        ContactUsActivity contact = (ContactUsActivity) App.follow();
        // The contact screen formats the version without a space, unlike the Me tab's "Ver 2.17".
        assertEquals("Ver2.17", text(contact, R.id.tv_version));
        contact.findViewById(R.id.iv_phone).performClick();
        Intent dial = App.started();
        // ACTION_DIAL only opens the dialer with the number filled in; nothing is called without
        // the user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
