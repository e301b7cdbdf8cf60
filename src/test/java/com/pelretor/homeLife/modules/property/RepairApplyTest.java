package com.pelretor.homeLife.modules.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.me.MeActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;
import com.pelretor.util.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The repair screens of the estates without a property company of their own (物业报修), and the Me tab's choice. */
@RunWith(RobolectricTestRunner.class)
public class RepairApplyTest {
    static final String U1 = "13800138000";

    @After
    public void atTheFirstEstate() {
        System.clearProperty("homelife.location");
    }

    /** A fresh start with u1 logged in, located at "lat,lng" (the home tab takes the nearest estate). */
    static void loggedIn(String location) {
        App.fresh();
        System.setProperty("homelife.location", location);
        App.login(U1, "123456");
        while (App.started() != null) {
            // what the login left
        }
    }

    /** Runs the home tab and taps its service tile; returns the screen it opens. */
    static Activity fromHome(int tile) {
        ((RecyclerView) App.home().findViewById(R.id.rv_home_func)).getChildAt(tile).performClick();
        return App.follow();
    }

    /** 物业报修 at 阳光花园, once it shows the user's address. */
    static RepairApplyActivity repair() {
        loggedIn("31.216,121.544");
        RepairApplyActivity a = (RepairApplyActivity) fromHome(2);
        Looping.until(() -> text(a, R.id.tv_repair_address).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the positive button of the dialog on top, and lets its click run. */
    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row (a picker's, once the server's options are in) and picks the items of the lists it opens. */
    static void pick(Activity a, int row, int... items) {
        Looping.until(() -> {
            a.findViewById(row).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        for (int item : items) {
            AlertDialog d = dialog();
            shadowOf(d).clickOnItem(item);
            Looping.until(() -> !d.isShowing());
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        Looping.until(() -> (next[0] = App.started()) != null);
        return next[0];
    }

    static final File PHOTO = new File(System.getProperty("java.io.tmpdir"), "repair-leak.png");

    /** Picks a photo from the album: the add cell, the popup's album button, the gallery's answer. */
    static void addPhoto(Activity a) throws Exception {
        GridView grid = (GridView) a.findViewById(R.id.gridview_repair);
        int add = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(add, null, grid).findViewById(R.id.iv_repair_gridview_item).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_select_by_album).performClick();
        Intent gallery = next();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", PHOTO);
        PHOTO.setLastModified(1000);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
    }

    /**
     * Submits, then waits, before the screen runs on, until the upload has written the photo over, shrunk:
     * its cell decodes the file again, and under Robolectric a half-written one throws.
     */
    static void submitWithPhoto(Activity a, int submit) throws Exception {
        a.findViewById(submit).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (PHOTO.lastModified() == 1000 || !readable(PHOTO)) {
            assertTrue("the photo was not uploaded", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static boolean readable(File image) {
        try {
            return ImageIO.read(image) != null;
        } catch (Exception halfWritten) {
            return false;
        }
    }

    static ImageView photoCell(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gridview_repair);
        return (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_repair_gridview_item);
    }

    /** Touches the nth star (from 1) of a RatingView. */
    static void stars(Activity a, int n) {
        View star = ((RatingView) a.findViewById(R.id.rating_view)).getChildAt(n - 1);
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/efamilySvc/gwn" + path
                + (path.contains("?") ? "&" : "?") + "token=" + App.prefs().getUserTokenFromSharePre()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Saves an address as AddressAddActivity does, and hands its id back to the screen that opened it. */
    static void addressAdded(Activity a, Intent addressAdd, String body) throws Exception {
        String id = post("/s/userAddress/add", body).getAsJsonObject("userAddress").get("id").getAsString();
        shadowOf(a).receiveResult(addressAdd, Activity.RESULT_OK, new Intent().putExtra("userAddressId", id));
    }

    /** The step of a repair's timeline at this position, as its row shows it. */
    static String step(Activity detail, int position) {
        ListView steps = (ListView) detail.findViewById(R.id.lv_repair_detail);
        View row = steps.getAdapter().getView(position, null, steps);
        return ((TextView) row.findViewById(R.id.tv_list_repair_detail_status)).getText().toString();
    }

    static Map<String, Object> only(String table) {
        List<Map<String, Object>> rows = StubServer.table(table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void aRepairWithItsItemAndPhotoIsSubmittedAndItsDetailOpensFromTheSuccessPage() throws Exception {
        RepairApplyActivity a = repair();
        assertEquals("阳光花园 1号楼 101", text(a, R.id.tv_repair_address));
        assertEquals("张三", text(a, R.id.et_repair_user));
        pick(a, R.id.rl_property_select_item, 0, 1);
        assertEquals("水电维修 - 电路", text(a, R.id.tv_leftmenu_selected));
        ((EditText) a.findViewById(R.id.et_repair_what)).setText("厨房跳闸");
        addPhoto(a);
        photoCell(a, 0).performClick();
        Activity preview = App.follow();
        assertTrue(preview instanceof PhotoActivity);
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());

        submitWithPhoto(a, R.id.btn_submit);
        Activity success = App.follow();
        assertTrue(a.isFinishing());
        Map<String, Object> saved = only("repairs");
        assertEquals("厨房跳闸", saved.get("content"));
        assertEquals("电路", ((Map<?, ?>) saved.get("subCategory")).get("name"));
        assertEquals(1, ((List<?>) saved.get("userPics")).size());
        assertEquals("阳光花园", text(success, R.id.tv_village));
        success.findViewById(R.id.btn_detail).performClick();
        Activity detail = App.follow();
        assertEquals("水电维修-电路", text(detail, R.id.tv_detail_category));
        assertEquals("已提交", text(detail, R.id.tv_detail_status));
    }

    @Test
    public void aPhoneRepairCallsThePropertyAndIsRecorded() {
        RepairApplyActivity a = repair();
        a.findViewById(R.id.btn_repair_call).performClick();
        shadowOf(dialog()).clickOnItem(1); // 保安室
        assertEquals("tel:021-58880002", next().getData().toString());
        Looping.until(a::isFinishing);
        Map<String, Object> saved = only("repairs");
        assertEquals(null, saved.get("category"));
        assertEquals("阳光花园 1号楼 101", saved.get("address"));
    }

    @Test
    public void theHistoryListsTheUsersRepairsNewestFirstAndOpensOne() throws Exception {
        RepairApplyActivity a = repair();
        post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"旧\"}");
        Thread.sleep(5);
        post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"新\"}");
        a.findViewById(R.id.pattern_header_right).performClick();
        Activity history = App.follow();
        ListView list = (ListView) history.findViewById(R.id.lv_repair_history);
        Looping.until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Activity detail = App.follow();
        assertEquals("新", text(detail, R.id.tv_detail_description));
        assertEquals("电话报修", text(detail, R.id.tv_detail_category));
    }

    @Test
    public void theMeTabOpensTheHistoryOfTheEstatesPropertyCompany() {
        repair();
        App.start(MeActivity.class).findViewById(R.id.rl_property).performClick();
        assertEquals(RepairHistoryActivity.class.getName(), next().getComponent().getClassName());

        Object shaTian = StubServer.table("villages").get(1); // 沙田苑, whose property company has its own repairs
        App.prefs().setCurrentVillageInfoToSharePre(GsonUtil.fromJson(GsonUtil.toJson(shaTian), Village.class));
        App.start(MeActivity.class).findViewById(R.id.rl_property).performClick();
        assertEquals(NewRepairHistoryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aFinishedRepairIsCommentedWithStarsAndEarnsPoints() throws Exception {
        repair();
        String id = post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"门锁坏了\"}")
                .getAsJsonObject("repairInfo").get("id").getAsString();
        Thread.sleep(5);
        StubServer.review("repairs", id, "Finish", "已完工");
        Activity history = App.start(RepairHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lv_repair_history);
        Looping.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Activity detail = App.follow();
        assertEquals("已完工", text(detail, R.id.tv_detail_status));
        assertEquals("已完工", step(detail, 0)); // newest first
        assertEquals("已提交", step(detail, 1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_comment).getVisibility());

        stars(detail, 4);
        ((EditText) detail.findViewById(R.id.et_comment)).setText("很及时");
        ((android.view.ViewGroup) detail.findViewById(R.id.ll_comment)).getChildAt(2).performClick();
        Looping.until(() -> "提交成功".equals(toast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_detail_review).getVisibility());
        assertEquals("已评论", step(detail, 0));
        Map<String, Object> saved = only("repairs");
        assertEquals("Comment", saved.get("status"));
        assertEquals(4.0, saved.get("rank"));
        Looping.until(() -> ((Number) StubServer.table("users").get(0).get("points")).intValue() == 510);
    }

    @Test
    public void withoutAnAddressTheFormAsksForOneAndAnEstateWithoutPropertyPhoneIsSaid() throws Exception {
        loggedIn("31.216,121.544");
        post("/s/userAddress/delete?id=a1", "{}");
        RepairApplyActivity a = (RepairApplyActivity) fromHome(2);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加报修地址", toast());
        a.findViewById(R.id.btn_repair_call).performClick();
        assertEquals("请添加报修地址", toast());

        a.findViewById(R.id.rl_address).performClick();
        confirm(); // 暂无地址,是否前去设置?
        Intent add = next();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("fromRepair", add.getStringExtra("FormType"));
        addressAdded(a, add, "{\"villageId\":\"v3\",\"contactPeople\":\"张三\",\"contactTel\":\"13800138000\"}");
        Looping.until(a::isFinishing);
        assertEquals("暂无物业电话", toast()); // 田林新村 has no property phone
    }

    @Test
    public void theFormAsksForContactPhoneAndItemAndSaysWhenTheServerRefuses() {
        RepairApplyActivity a = repair();
        a.findViewById(R.id.iv_repair_user).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加联系用户", toast());
        ((EditText) a.findViewById(R.id.et_repair_user)).setText("张三");
        a.findViewById(R.id.iv_repair_phone).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加联系电话", toast());
        ((EditText) a.findViewById(R.id.et_repair_phone)).setText(U1);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择报修选项", toast());

        pick(a, R.id.rl_property_select_item, 1, 0);
        StubServer.reset(); // the server restarted: the session is gone
        a.findViewById(R.id.btn_submit).performClick();
        Looping.until(() -> "提交失败".equals(toast()));
        assertFalse(a.isFinishing());
    }
}
