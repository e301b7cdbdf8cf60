/*
 * Robolectric tests of registering, resetting a forgotten password and editing the profile, run
 * against StubServer, whose tables and generated codes the tests read back. captcha waits until
 * the server holds a picture code for this device, and askCode types the phone and picture code
 * and taps get-code. smsArrives fakes an incoming message, and user finds an account row by
 * mobile. Screens are chained with App.follow, and activity results are delivered by hand through
 * callOnActivityResult.
 */
package com.pelretor.homeLife.modules.home;

import static com.pelretor.testutil.App.popup;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.igexin.sdk.PushManager;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.me.MeActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

/** Registering, a forgotten password, the profile and the registration's red packet. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        App.fresh();
    }

    /** The text of the picture code the screen shows (the server draws it for this device). */
    private static String captcha(Activity screen) {
        // The device is keyed by its push client id, which is also the key the stub server stores
        // the picture code under.
        String device = PushManager.getInstance().getClientid(screen);
        // The screen asks for the picture asynchronously, so the code stays null until that
        // request lands.
        Looping.until(() -> StubServer.captcha(device) != null);
        return StubServer.captcha(device);
    }

    /** Types phone and picture code and asks for the SMS code; returns the toast. */
    private static String askCode(Activity screen, int phoneId, String phone, String picture) {
        type(screen, phoneId, phone);
        type(screen, R.id.et_confirm_code, picture);
        // Returns the toast that the get-code tap shows.
        return toast(screen, R.id.btn_getcode);
    }

    /** The phone receives the server's SMS: the SMS store holds it and tells its observers. */
    private static void smsArrives(String body) {
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Collections.singletonList("body"));
        inbox.setResults(new Object[][] {{body}});
        // A one-row cursor with a "body" column is what a query of the inbox now returns, so the
        // screen sees only this message.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
        // The change is reported on a message URI under the inbox; the screen's observer then
        // reads the inbox cursor set above.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox/9"), null);
    }

    private static Map<String, Object> user(String phone) {
        for (Map<String, Object> u : StubServer.table("users")) {
            // Returns the first matching row; null when no user has the phone, and callers then
            // fail on .get.
            if (phone.equals(u.get("mobile"))) return u;
        }
        return null;
    }

    @Test
    public void registeringWithTheSmsCodeLeadsToTheProfileAndTheRegistrationRedPacket() {
        App.home().finish(); // the app learns that registering earns a red packet
        LoginActivity login = App.start(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        RegisterActivity reg = (RegisterActivity) App.follow();
        // captcha(reg) runs first as an argument, so the picture code exists before anything is
        // typed.
        assertEquals("验证码已发送，请耐心等待", askCode(reg, R.id.et_reg_phone, "13600136000", captcha(reg)));
        smsArrives("【城生活】您的验证码是" + StubServer.smsCode("13600136000") + "，5分钟内有效");
        Looping.until(() -> text(reg, R.id.et_getcode).equals(StubServer.smsCode("13600136000")));
        type(reg, R.id.et_reg_pass, "abc123");
        type(reg, R.id.et_reg_passagain, "abc123");
        reg.findViewById(R.id.btn_reg).performClick();

        DataActivity data = (DataActivity) App.follow();
        assertEquals(0, ((ViewGroup) data.findViewById(R.id.pattern_header_left)).getChildCount()); // no way back
        type(data, R.id.et_nickname, "小王");
        data.findViewById(R.id.btn_submit).performClick();
        BonusGetActivity bonus = (BonusGetActivity) App.follow();
        // The red packet amount arrives asynchronously.
        Looping.until(() -> text(bonus, R.id.tv_money).equals("10"));
        assertEquals("小王", ((Map<?, ?>) user("13600136000").get("userProfile")).get("nickname"));
        // The new account's mobile is the one kept in the app's prefs.
        assertEquals("13600136000", App.prefs().getUserInfoFromSharePre().getMobile());
        bonus.findViewById(R.id.tv_detail).performClick();
        BonusDetailActivity rules = (BonusDetailActivity) App.follow();
        assertTrue(text(rules, R.id.tv_bonus_rules).contains("红包须在有效期内使用"));

        ((ViewGroup) bonus.findViewById(R.id.pattern_header_right)).getChildAt(0).performClick(); // 完成
        // 完成 sets RESULT_OK. Robolectric does not pass results back up the chain, so the test
        // forwards them: DataActivity gets request code 33811 and RegisterActivity gets 33605, and
        // each finishes in turn.
        assertEquals(Activity.RESULT_OK, shadowOf(bonus).getResultCode());
        shadowOf(data).callOnActivityResult(33811, Activity.RESULT_OK, null);
        assertTrue(data.isFinishing());
        shadowOf(reg).callOnActivityResult(33605, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
    }

    @Test
    public void registeringChecksTheInputsAndTheCodes() {
        RegisterActivity reg = App.start(RegisterActivity.class);
        String picture = captcha(reg);
        // Ten digits fail the phone check before anything else. Then come the password match, the
        // length and the SMS code, in that order.
        type(reg, R.id.et_reg_phone, "1360013600");
        assertEquals("手机号码格式不正确", toast(reg, R.id.btn_reg));
        type(reg, R.id.et_reg_phone, "13600136000");
        type(reg, R.id.et_reg_pass, "abc123");
        type(reg, R.id.et_reg_passagain, "abc124");
        assertEquals("两次输入的密码不一致", toast(reg, R.id.btn_reg));
        type(reg, R.id.et_reg_pass, "abc12");
        type(reg, R.id.et_reg_passagain, "abc12");
        assertEquals("密码长度须为6-16位", toast(reg, R.id.btn_reg));
        type(reg, R.id.et_reg_pass, "abc123");
        type(reg, R.id.et_reg_passagain, "abc123");
        type(reg, R.id.et_getcode, "000000");
        assertEquals("手机或验证码有误", toast(reg, R.id.btn_reg));

        // askCode checks, in order: an empty phone, an empty picture code, the phone format, then
        // a wrong picture code.
        assertEquals("请输入手机号码", askCode(reg, R.id.et_reg_phone, "", picture));
        assertEquals("请输入图片验码", askCode(reg, R.id.et_reg_phone, "13800138000", ""));
        assertEquals("手机号码格式不正确", askCode(reg, R.id.et_reg_phone, "1380013800", picture));
        assertEquals("图片验证错误，请输入正确的图片验证码", askCode(reg, R.id.et_reg_phone, "13800138000", "0000"));
        // A registered number still gets a code; only the registration itself is refused.
        askCode(reg, R.id.et_reg_phone, "13800138000", picture);
        type(reg, R.id.et_getcode, StubServer.smsCode("13800138000"));
        assertEquals("该手机号已注册", toast(reg, R.id.btn_reg));
    }

    @Test
    public void aForgottenPasswordIsSetAgainAndTheLoginGetsThePhoneBack() {
        LoginActivity login = App.start(LoginActivity.class);
        login.findViewById(R.id.tv_login_forget).performClick();
        ValidAccountActivity valid = (ValidAccountActivity) App.follow();
        assertEquals("验证码已发送，请耐心等待", askCode(valid, R.id.et_valid_phone, "13800138000", captcha(valid)));
        type(valid, R.id.et_getcode, StubServer.smsCode("13800138000"));
        type(valid, R.id.et_pass, "654321");
        type(valid, R.id.et_passagain, "654321");
        assertEquals("密码重置成功", toast(valid, R.id.btn_enter));
        assertTrue(valid.isFinishing());

        // Replays the reset screen's result into LoginActivity under request code 33603; login
        // fills the phone from the result intent. Logging in with the new password shows the
        // server changed it.
        shadowOf(login).callOnActivityResult(33603, shadowOf(valid).getResultCode(), shadowOf(valid).getResultIntent());
        assertEquals("13800138000", text(login, R.id.et_login_phone));
        App.login("13800138000", "654321");
    }

    @Test
    public void aForgottenPasswordChecksTheCodeTheNumberAndTheNewPassword() {
        ValidAccountActivity valid = App.start(ValidAccountActivity.class);
        type(valid, R.id.et_valid_phone, "13800138000");
        type(valid, R.id.et_getcode, "000000");
        // A registered number with a wrong code is reported as a code error, but an unregistered
        // number is reported as unregistered even with the same code.
        assertEquals("验证码错误", toast(valid, R.id.btn_enter));
        type(valid, R.id.et_valid_phone, "13600136000");
        assertEquals("该手机号未注册", toast(valid, R.id.btn_enter));

        askCode(valid, R.id.et_valid_phone, "13800138000", captcha(valid));
        type(valid, R.id.et_getcode, StubServer.smsCode("13800138000"));
        type(valid, R.id.et_pass, "65432");
        type(valid, R.id.et_passagain, "65432");
        // Five characters are below the six-character minimum; the mismatch check runs once the
        // length is valid.
        assertEquals("密码长度须为6-16位", toast(valid, R.id.btn_enter));
        type(valid, R.id.et_pass, "654321");
        type(valid, R.id.et_passagain, "654320");
        assertEquals("两次输入的密码不一致", toast(valid, R.id.btn_enter));
    }

    @Test
    public void theProfileSavesAnAlbumPictureMadeSmallAndTheFields() throws Exception {
        App.login("13800138000");
        MeActivity me = App.start(MeActivity.class);
        me.findViewById(R.id.rl_data).performClick();
        DataActivity data = (DataActivity) App.follow();
        // The stored nickname is loaded into the form.
        assertEquals("张三", text(data, R.id.et_nickname));

        data.findViewById(R.id.iv_head).performClick();
        popup().findViewById(R.id.btn_select_by_album).performClick();
        Intent pick = App.started();
        // The album choice starts an ACTION_PICK whose result the test supplies by hand.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes an 800×600 JPEG for the fake gallery entry to point at.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor album = new RoboCursor();
        album.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        album.setResults(new Object[][] {{photo.getPath()}});
        // Querying the picked URI now yields the file path in MediaStore's DATA column.
        shadowOf(data.getContentResolver()).setCursor(picked, album);
        // Request code 0 is the one delivered for the album pick here.
        shadowOf(data).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(picked));

        type(data, R.id.et_nickname, "小张");
        type(data, R.id.et_realname, "张小三");
        type(data, R.id.et_email, "xiao@mail.example");
        data.findViewById(R.id.et_sex).performClick();
        // Confirms the sex dialog with its preset choice; the profile later expects 女.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        data.findViewById(R.id.et_age).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May and the field shows "1990-05-01".
        birthday.updateDate(1990, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(() -> text(data, R.id.et_age).equals("1990-05-01"));
        data.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after saving, so the test polls for it.
        Looping.until(data::isFinishing);

        Map<?, ?> profile = (Map<?, ?>) user("13800138000").get("userProfile");
        assertEquals("小张", profile.get("nickname"));
        assertEquals("张小三", profile.get("realname"));
        assertEquals("女", profile.get("sex"));
        assertEquals("xiao@mail.example", user("13800138000").get("email"));
        // The birthday is stored as milliseconds of local midnight, parsed in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-01").getTime(), ((Number) profile.get("birthday")).longValue());
        // The head picture's address must no longer be the previous one.
        assertNotEquals("http://service.example/efamilySvc/files/R9002.png", ((Map<?, ?>) profile.get("head")).get("uri"));
        BitmapFactory.Options uploaded = new BitmapFactory.Options();
        // Reads only the image size, without decoding pixels.
        uploaded.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), uploaded);
        // The picked file itself now decodes 200 pixels wide instead of 800, so the screen scales
        // the picture down in place.
        assertEquals(200, uploaded.outWidth);
    }

    @Test
    public void theProfileWantsANicknameOfAtMostTenAndANameOfAtMostSixCharacters() {
        App.login("13800138000");
        DataActivity data = App.start(DataActivity.class);
        // Each row holds a nickname, a real name and the expected toast. The limits count
        // characters: ten allowed for the nickname and six for the name, so eleven and seven are
        // refused.
        String[][] cases = {{"", "张三", "请输入昵称"}, {"一二三四五六七八九十一", "张三", "昵称不得多于10个字"},
                {"张三", "一二三四五六七", "姓名不得多于6个字"}};
        for (String[] c : cases) {
            type(data, R.id.et_nickname, c[0]);
            type(data, R.id.et_realname, c[1]);
            assertEquals(c[2], toast(data, R.id.btn_submit));
        }
    }
}
