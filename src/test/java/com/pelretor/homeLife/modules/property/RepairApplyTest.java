/*
 * Tests RepairApplyTest's subjects, RepairApplyActivity and the repair screens it leads to. The
 * Repairs helpers open and fill the form, and App follows screens, reads texts and inspects the
 * StubServer tables. The form from repair() opens with the seed address 阳光花园 1号楼 101 and contact
 * 张三. Tests submit it with an item and photo, by phone, or without required fields, then check
 * what the server stored and what the history and detail screens show. Repairs posted in the
 * session and reviews set on the server supply the records the history reads.
 */
package com.pelretor.homeLife.modules.property;

import static com.pelretor.testutil.App.addressAdded;
import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.only;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static com.pelretor.testutil.Repairs.addPhoto;
import static com.pelretor.testutil.Repairs.loggedIn;
import static com.pelretor.testutil.Repairs.pick;
import static com.pelretor.testutil.Repairs.repair;
import static com.pelretor.testutil.Repairs.stars;
import static com.pelretor.testutil.Repairs.step;
import static com.pelretor.testutil.Repairs.submitWithPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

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

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The repair screens of the estates without a property company of their own (物业报修), and the Me tab's choice. */
@RunWith(RobolectricTestRunner.class)
public class RepairApplyTest {
    /**
     * The seed user's phone, typed as the contact phone.
     */
    static final String U1 = "13800138000";

    @After
    public void atTheFirstEstate() {
        // System properties live for the whole JVM, so clearing homelife.location after each test
        // keeps a location set by one test from reaching the next.
        System.clearProperty("homelife.location");
    }

    static ImageView photoCell(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gridview_repair);
        // A null convertView makes the grid's adapter build the cell afresh, so the cell can be
        // read even before the grid lays out.
        return (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_repair_gridview_item);
    }

    @Test
    public void aRepairWithItsItemAndPhotoIsSubmittedAndItsDetailOpensFromTheSuccessPage() throws Exception {
        RepairApplyActivity a = repair();
        assertEquals("阳光花园 1号楼 101", text(a, R.id.tv_repair_address));
        assertEquals("张三", text(a, R.id.et_repair_user));
        // Item 0 and sub-item 1 of the picker give 水电维修 - 电路; the server keeps the sub-item as
        // subCategory with the name 电路.
        pick(a, R.id.rl_property_select_item, 0, 1);
        assertEquals("水电维修 - 电路", text(a, R.id.tv_leftmenu_selected));
        type(a, R.id.et_repair_what, "厨房跳闸");
        addPhoto(a);
        // Tapping the first photo opens PhotoActivity, which shows the photo just added.
        photoCell(a, 0).performClick();
        Activity preview = App.follow();
        assertTrue(preview instanceof PhotoActivity);
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());

        // Submitting finishes the form and opens the success screen.
        Activity success = submitWithPhoto(a, R.id.btn_submit);
        assertTrue(a.isFinishing());
        Map<String, Object> saved = only("repairs");
        assertEquals("厨房跳闸", saved.get("content"));
        assertEquals("电路", ((Map<?, ?>) saved.get("subCategory")).get("name"));
        assertEquals(1, ((List<?>) saved.get("userPics")).size());
        assertEquals("阳光花园", text(success, R.id.tv_village));
        success.findViewById(R.id.btn_detail).performClick();
        Activity detail = App.follow();
        // The detail joins category and sub-item without the spaces the form shows.
        assertEquals("水电维修-电路", text(detail, R.id.tv_detail_category));
        assertEquals("已提交", text(detail, R.id.tv_detail_status));
    }

    @Test
    public void aPhoneRepairCallsThePropertyAndIsRecorded() {
        RepairApplyActivity a = repair();
        a.findViewById(R.id.btn_repair_call).performClick();
        shadowOf(dialog()).clickOnItem(1); // 保安室
        assertEquals("tel:021-58880002", next().getData().toString());
        // Calling finishes the form and records a repair with no category but with the form's
        // address.
        Looping.until(a::isFinishing);
        Map<String, Object> saved = only("repairs");
        assertEquals(null, saved.get("category"));
        assertEquals("阳光花园 1号楼 101", saved.get("address"));
    }

    @Test
    public void theHistoryListsTheUsersRepairsNewestFirstAndOpensOne() throws Exception {
        RepairApplyActivity a = repair();
        post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"旧\"}");
        // The 5 ms pause gives the second repair a later time, so it is listed first.
        Thread.sleep(5);
        post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"新\"}");
        a.findViewById(R.id.pattern_header_right).performClick();
        Activity history = App.follow();
        ListView list = (ListView) history.findViewById(R.id.lv_repair_history);
        Looping.until(() -> list.getAdapter().getCount() == 2);
        // Position 0, the newest, is clicked with no view and id 0.
        list.performItemClick(null, 0, 0);
        Activity detail = App.follow();
        assertEquals("新", text(detail, R.id.tv_detail_description));
        // Repairs posted without an item are shown as 电话报修.
        assertEquals("电话报修", text(detail, R.id.tv_detail_category));
    }

    @Test
    public void theMeTabOpensTheHistoryOfTheEstatesPropertyCompany() {
        repair();
        App.start(MeActivity.class).findViewById(R.id.rl_property).performClick();
        assertEquals(RepairHistoryActivity.class.getName(), next().getComponent().getClassName());

        Object shaTian = StubServer.table("villages").get(1); // 沙田苑, whose property company has its own repairs
        // The seed row is turned into a Village through a JSON round trip and stored as the
        // current estate. MeActivity then opens NewRepairHistoryActivity instead of
        // RepairHistoryActivity.
        App.prefs().setCurrentVillageInfoToSharePre(GsonUtil.fromJson(GsonUtil.toJson(shaTian), Village.class));
        App.start(MeActivity.class).findViewById(R.id.rl_property).performClick();
        assertEquals(NewRepairHistoryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aFinishedRepairIsCommentedWithStarsAndEarnsPoints() throws Exception {
        repair();
        // The repair is created in the session, then StubServer.review moves it to Finish with the
        // step text 已完工.
        String id = post("/s/repairInfo", "{\"villageId\":\"v1\",\"content\":\"门锁坏了\"}")
                .getAsJsonObject("repairInfo").get("id").getAsString();
        // The pause gives the review a later time than the submission, so its step comes first.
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
        type(detail, R.id.et_comment, "很及时");
        ((android.view.ViewGroup) detail.findViewById(R.id.ll_comment)).getChildAt(2).performClick();
        // The third child of ll_comment sends the stars and text. Afterwards the review shows, the
        // top step reads 已评论, and the server stores status Comment with rank 4.0.
        toast("提交成功");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_detail_review).getVisibility());
        assertEquals("已评论", step(detail, 0));
        Map<String, Object> saved = only("repairs");
        assertEquals("Comment", saved.get("status"));
        assertEquals(4.0, saved.get("rank"));
        // The points may arrive after the toast, so the test waits for them to reach 510 instead
        // of reading them at once.
        Looping.until(() -> ((Number) StubServer.table("users").get(0).get("points")).intValue() == 510);
    }

    @Test
    public void withoutAnAddressTheFormAsksForOneAndAnEstateWithoutPropertyPhoneIsSaid() throws Exception {
        // The user is logged in at this location with the seed address a1 deleted. The form opened
        // from home tile 2 therefore has no address, and both submit and call ask for one.
        loggedIn("31.216,121.544");
        post("/s/userAddress/delete?id=a1", "{}");
        RepairApplyActivity a = (RepairApplyActivity) App.fromHome(2);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加报修地址", toast());
        a.findViewById(R.id.btn_repair_call).performClick();
        assertEquals("请添加报修地址", toast());

        a.findViewById(R.id.rl_address).performClick();
        confirm(); // 暂无地址,是否前去设置?
        Intent add = next();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("fromRepair", add.getStringExtra("FormType"));
        // The address for estate v3 is saved in the session, and its id is handed back as if
        // AddressAddActivity had finished.
        addressAdded(a, add, "{\"villageId\":\"v3\",\"contactPeople\":\"张三\",\"contactTel\":\"13800138000\"}");
        Looping.until(a::isFinishing);
        assertEquals("暂无物业电话", toast()); // 田林新村 has no property phone
    }

    @Test
    public void theFormAsksForContactPhoneAndItemAndSaysWhenTheServerRefuses() {
        RepairApplyActivity a = repair();
        // Tapping iv_repair_user empties the contact name, so submit asks for a contact;
        // iv_repair_phone does the same for the phone.
        a.findViewById(R.id.iv_repair_user).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加联系用户", toast());
        type(a, R.id.et_repair_user, "张三");
        a.findViewById(R.id.iv_repair_phone).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请添加联系电话", toast());
        type(a, R.id.et_repair_phone, U1);
        a.findViewById(R.id.btn_submit).performClick();
        // With contact and phone set, the only field still missing is the repair item.
        assertEquals("请选择报修选项", toast());

        pick(a, R.id.rl_property_select_item, 1, 0);
        StubServer.reset(); // the server restarted: the session is gone
        a.findViewById(R.id.btn_submit).performClick();
        // The reset drops the session, so the submit fails: a toast says so and the form stays
        // open.
        toast("提交失败");
        assertFalse(a.isFinishing());
    }
}
