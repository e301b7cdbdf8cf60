/*
 * Tests the Me tab's house screens against the stub server: door key application from the address
 * list, owner and family authentication, and an owner's member list. setUp resets the app and
 * readies Camera, whose shoot() gives the screens their photos. Each test logs in one of two
 * users, drives the screens, and checks both the toasts and the rows stored in doorValidates,
 * authUsers, users and addresses. Several tests first change server state with StubServer.review
 * or post, so the screens meet a rejected, pending or taken house.
 */
package com.pelretor.homeLife.modules.me;

import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.image;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.row;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageUserType;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Camera;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The house screens of the Me tab: door key application, authentication, home management. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    @Before
    public void setUp() {
        App.fresh();
        Camera.ready();
    }

    /** The key icon of the first address of the address list (Me tab). */
    private static KeyApplyActivity keyApply() {
        row(App.start(AddressNewManageActivity.class), R.id.lv_address, 0).findViewById(R.id.tv_apply).performClick();
        // The cast fails if the first address's key icon opens any other screen.
        return (KeyApplyActivity) App.follow();
    }

    private static void proofPhoto(KeyApplyActivity screen) throws IOException {
        screen.findViewById(R.id.iv_prove).performClick();
        // Item 1 of the photo dialog takes a picture; the reset lets a later dialog() find the
        // next dialog, not this one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
        ShadowAlertDialog.reset();
        Camera.shoot(screen);
    }

    @Test
    public void aKeyIsAppliedForWithAProofPhotoAndTheOfficesPhoneIsOffered() throws IOException {
        App.login("13900139000");
        KeyApplyActivity screen = keyApply();
        proofPhoto(screen);
        type(screen, R.id.et_name, "李四");
        screen.findViewById(R.id.btn_submit).performClick();

        AlertDialog offer = dialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("021-58880001"));
        // One application is stored with the typed name, room 102 of the user's address and one
        // proof picture.
        List<Map<String, Object>> applications = StubServer.table("doorValidates");
        assertEquals(1, applications.size());
        assertEquals("李四", applications.get(0).get("userName"));
        assertEquals("102", applications.get(0).get("room"));
        assertEquals(1, ((List<?>) applications.get(0).get("otherPics")).size());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 关闭
        // The screen finishes asynchronously after the dialog closes.
        Looping.until(screen::isFinishing);
    }

    @Test
    public void aKeyApplicationNeedsAPhotoAndANameAndIsRefusedWhileOneIsPending() throws IOException {
        App.login("13900139000");
        KeyApplyActivity screen = keyApply();
        // Submits check in order: photo first, then name; the third submit succeeds, and the
        // fourth is refused while it is pending, leaving one row.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传凭证", toast());
        proofPhoto(screen);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("姓名不能为空", toast());
        type(screen, R.id.et_name, "李四");
        screen.findViewById(R.id.btn_submit).performClick();
        dialog();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请失败", toast());
        assertEquals(1, StubServer.table("doorValidates").size());
    }

    private static void defaultAddressAt101() {
        // Adds address v1-b1-101 of estate v1 as the user's default.
        post("/s/userAddress/add", "{\"villageId\":\"v1\",\"villageAddress\":{\"id\":\"v1-b1-101\"},\"isDefault\":1}");
    }

    private static AuthenticationActivity authentication() {
        MeActivity me = App.start(MeActivity.class);
        me.findViewById(R.id.rl_auth).performClick();
        AuthenticationActivity screen = (AuthenticationActivity) App.follow();
        ImageView status = (ImageView) screen.findViewById(R.id.iv_status);
        // iv_status gets an image only once the status has loaded.
        Looping.until(() -> status.getDrawable() != null);
        return screen;
    }

    private static int status(AuthenticationActivity screen) {
        // Returns the drawable resource id image() reads off iv_status, for comparing with
        // R.drawable ids.
        return image(screen.getWindow().getDecorView(), R.id.iv_status);
    }

    private static Map<String, Object> lastApplication() {
        List<Map<String, Object>> all = StubServer.table("authUsers");
        // The newest application is the last row; the table must not be empty.
        return all.get(all.size() - 1);
    }

    @Test
    public void aRejectedOwnerAppliesAgainWithIdAndCertificatePhotos() throws IOException {
        // Rejecting au2 first makes this user's status show as failed, so a new owner application
        // is allowed.
        StubServer.review("authUsers", "au2", "REJECT", "照片不清");
        App.login("13900139000");
        AuthenticationActivity screen = authentication();
        assertEquals(R.drawable.auth_failed, status(screen));
        assertEquals("阳光花园 1号楼 102", text(screen, R.id.tv_address));
        // The owner route needs the front and back ID photos and the house certificate.
        screen.findViewById(R.id.rl_master).performClick();
        AuthActivity auth = (AuthActivity) App.follow();
        Camera.shoot(auth, R.id.iv_add_photo_front);
        Camera.shoot(auth, R.id.iv_add_photo_back);
        Camera.shoot(auth, R.id.iv_add_photo_home_card);
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请成功,请耐心等待", toast());

        Map<String, Object> applied = lastApplication();
        assertEquals("Owner", applied.get("type"));
        assertEquals("New", applied.get("status"));
        // Stored as Owner and New for room 102; the ID photos go onto the user's profile, row 1 of
        // users, not onto the application.
        assertEquals("v1-b1-102", applied.get("villageAddressId"));
        assertNotNull(applied.get("houseCertificate"));
        Map<?, ?> profile = (Map<?, ?>) StubServer.table("users").get(1).get("userProfile");
        assertNotNull(profile.get("frontIdCardPic"));
        assertNotNull(profile.get("backIdCardPic"));
        // AuthActivity's result is handed back by hand, and AuthenticationActivity finishes once
        // it gets it.
        shadowOf(screen).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFamilyMemberAppliesForAHouseAnotherUserOwnsThenWaits() throws IOException {
        App.login("13900139000");
        defaultAddressAt101();
        AuthenticationActivity screen = authentication();
        // Room 101 is owned by another user, so the screen toasts on open and again when the owner
        // route is tapped.
        assertEquals("该房产已被他人认证", toast());
        screen.findViewById(R.id.rl_master).performClick();
        assertEquals("该房产已被他人认证", toast());
        screen.findViewById(R.id.rl_relative).performClick();
        AuthActivity auth = (AuthActivity) App.follow();
        // The family route hides the certificate row, so the two ID photos suffice.
        assertEquals(View.GONE, auth.findViewById(R.id.rl_home_card).getVisibility());
        Camera.shoot(auth, R.id.iv_add_photo_front);
        Camera.shoot(auth, R.id.iv_add_photo_back);
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请成功,请耐心等待", toast());
        assertEquals("FamilyMember", lastApplication().get("type"));
        assertEquals("v1-b1-101", lastApplication().get("villageAddressId"));

        screen = authentication();
        // Reopened, the status is waiting, and even the rl_customer route is refused while
        // pending.
        assertEquals(R.drawable.auth_waiting, status(screen));
        screen.findViewById(R.id.rl_customer).performClick();
        assertEquals("正在认证中,无法申请认证", toast());
    }

    @Test
    public void anAuthenticatedOwnerCannotApplyAgainAndTheDefaultAddressMustBeInAnAuthenticatedEstate() {
        App.login("13800138000");
        AuthenticationActivity screen = authentication();
        assertEquals(R.drawable.auth_done, status(screen));
        screen.findViewById(R.id.rl_master).performClick();
        assertEquals("认证已完成,无法再次认证", toast());

        // A default address given only as text, outside any estate, makes the screen ask for an
        // estate address and finish on the negative button.
        post("/s/userAddress/add", "{\"address\":\"浦东大道1号\",\"isDefault\":1}");
        App.start(MeActivity.class).findViewById(R.id.rl_auth).performClick();
        screen = (AuthenticationActivity) App.follow();
        AlertDialog ask = dialog();
        assertEquals("请添加认证小区", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Looping.until(screen::isFinishing);

        // Deletes every address of u1, so the screen finds none; other users' rows stay.
        for (Map<String, Object> address : StubServer.table("addresses")) {
            if ("u1".equals(address.get("userId"))) {
                post("/s/userAddress/delete?id=" + address.get("id"), "{}");
            }
        }
        // Reset so dialog() returns the new dialog rather than the earlier one.
        ShadowAlertDialog.reset();
        App.start(MeActivity.class).findViewById(R.id.rl_auth).performClick();
        App.follow();
        ask = dialog();
        assertEquals("暂无当前小区地址 是否去添加？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts a screen to add an address; the test only checks that
        // something started.
        Looping.until(() -> App.started() != null);
    }

    /** Starts AuthActivity as AuthenticationActivity does, for a room of 1号楼 of the estate v1. */
    private static AuthActivity auth(VillageUserType type, String room) {
        // The room fills both the id suffix and the room field, e.g. 101 gives id v1-b1-101.
        VillageAddress house = new Gson().fromJson(String.format(
                "{\"id\":\"v1-b1-%s\",\"villageId\":\"v1\",\"building\":\"1号楼\",\"room\":\"%s\"}", room, room),
                VillageAddress.class);
        AuthActivity.launchMe(App.start(MeActivity.class), null, type, house, "v1");
        return (AuthActivity) App.follow();
    }

    private static String submitted(AuthActivity screen) {
        screen.findViewById(R.id.btn_submit).performClick();
        return toast();
    }

    @Test
    public void theServerRefusesApplicationsWithItsReasons() throws IOException {
        StubServer.review("authUsers", "au2", "REJECT", "照片不清");
        App.login("13900139000");
        AuthActivity screen = auth(VillageUserType.FamilyMember, "102");
        // Missing photos are caught first, before the server judges the house.
        assertEquals("请上传证件照", submitted(screen));
        Camera.shoot(screen, R.id.iv_add_photo_front);
        Camera.shoot(screen, R.id.iv_add_photo_back);
        // Room 102 has no authenticated owner, so a family member is refused.
        assertEquals("该房屋还没业主认证", submitted(screen));

        screen = auth(VillageUserType.Owner, "101");
        assertEquals("请上传房产证照", submitted(screen));
        Camera.shoot(screen, R.id.iv_add_photo_home_card);
        // Room 101 already has an owner, so a second owner is refused.
        assertEquals("该房屋已被其他用户认证", submitted(screen));

        // A first family application for 101 is accepted and a second refused while pending; once
        // it is approved, even a Renter application is refused as already passed.
        assertEquals("申请成功,请耐心等待", submitted(auth(VillageUserType.FamilyMember, "101")));
        assertEquals("正在认证中,请勿重复提交", submitted(auth(VillageUserType.FamilyMember, "101")));
        StubServer.review("authUsers", (String) lastApplication().get("id"), "ACTIVE", null);
        assertEquals("用户认证已通过", submitted(auth(VillageUserType.Renter, "101")));
    }

    private static HomeManageActivity homeManage(String phone) {
        App.login(phone);
        MeActivity me = App.start(MeActivity.class);
        me.findViewById(R.id.rl_home_manage).performClick();
        // Returns the screen without waiting for its data to load.
        return (HomeManageActivity) App.follow();
    }

    private static long members() {
        // Counts rows of any type but Owner, across all houses, so members added or removed show
        // up.
        return StubServer.table("authUsers").stream().filter(m -> !"Owner".equals(m.get("type"))).count();
    }

    @Test
    public void theOwnerAddsAMemberByMobileAndRemovesHim() {
        HomeManageActivity screen = homeManage("13800138000");
        TextView address = (TextView) screen.findViewById(R.id.tv_address);
        Looping.until(() -> address.getText().length() > 0);
        assertEquals("1号楼101", address.getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.lv_member);

        type(screen, R.id.et_mobile, "13900139000");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("添加成功", toast());
        Looping.until(() -> list.getCount() == 1);
        // Each row is the member's name with the role in full-width parentheses.
        assertEquals("李四（家庭成员）", list.getItemAtPosition(0));
        assertEquals(1, members());

        // The long-press listener is called directly with a null view; the positive button
        // confirms the removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", toast());
        Looping.until(() -> list.getCount() == 0);
        assertEquals(0, members());
    }

    @Test
    public void anUnregisteredMobileIsRefusedAndOnlyAnOwnerManagesAHome() {
        HomeManageActivity screen = homeManage("13800138000");
        Looping.until(() -> ((TextView) screen.findViewById(R.id.tv_address)).getText().length() > 0);
        type(screen, R.id.et_mobile, "13700137000");
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("该手机号未注册", toast());
        assertEquals(0, members());

        StubServer.review("authUsers", "au2", "REJECT", "材料不全");
        HomeManageActivity other = homeManage("13900139000");
        // With au2 rejected, the second user owns no authenticated house, so the screen toasts and
        // finishes.
        assertEquals("您还不是已认证房屋的户主", toast());
        assertTrue(other.isFinishing());
    }
}
