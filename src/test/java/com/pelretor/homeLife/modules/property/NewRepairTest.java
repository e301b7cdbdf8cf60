/*
 * Exercises the repair flow of the second property company's estates against the stub server: the
 * new repair form, its validations, the hand-over between the old and new forms, the history list,
 * and a repair's detail with calls, payment and comments. newRepair logs the user in at that
 * estate's location and opens the form from home, with or without first giving the user a room.
 * detail builds on it: it creates a repair on the server, optionally sets its state, and opens it
 * through the history with opened. Tests read the stored rows back to check what the screens sent.
 */
package com.pelretor.homeLife.modules.property;

import static com.pelretor.testutil.App.addressAdded;
import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.only;
import static com.pelretor.testutil.App.pay;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.record;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

/** The repair screens of the estates of 沙田物业. */
@RunWith(RobolectricTestRunner.class)
public class NewRepairTest {
    /**
     * Posted as the user's address in estate v2. Besides the room id, it carries a contact name
     * and phone.
     */
    static final String ROOM = "{\"villageId\":\"v2\",\"villageAddress\":{\"id\":\"v2-b1-101\"},\"contactPeople\":\"张三\","
            + "\"contactTel\":\"13800138000\"}";

    @After
    public void atTheFirstEstate() {
        // Runs after every test, so a location left in this system property does not carry into
        // the next test.
        System.clearProperty("homelife.location");
    }

    /** 沙田报修 at 沙田苑, where u1 has a room (with it once it shows the room). */
    static NewRepairApplyActivity newRepair(boolean withRoom) throws Exception {
        // Places the user at the estate whose home entry 0 opens the new repair form, which the
        // cast below relies on.
        loggedIn("31.203,121.59");
        if (withRoom) {
            // Added before the form is opened, so the form can find the room when it loads.
            post("/s/userAddress/add", ROOM);
        }
        NewRepairApplyActivity a = (NewRepairApplyActivity) App.fromHome(0);
        // With a room, waits until the address line is filled. Without one, the condition is true
        // at once and nothing is awaited.
        Looping.until(() -> !withRoom || text(a, R.id.tv_repair_address).length() > 0);
        return a;
    }

    /** A repair of the room, made on the server, in the state an admin gave it; its detail as the history opens it. */
    static Activity detail(String status) throws Exception {
        NewRepairApplyActivity a = newRepair(true);
        // Creates the repair directly on the server and reads its id from the repairInfoExt object
        // of the response, so its state can be changed next.
        String id = post("/s/repairInfoExt/create", "{\"villageId\":\"v2\",\"type\":\"Private\",\"building\":\"A栋\","
                + "\"room\":\"101\",\"category\":{\"name\":\"室内维修\"},\"subCategory\":{\"name\":\"水电\"},\"desc\":\"漏水\"}")
                .getAsJsonObject("repairInfoExt").get("id").getAsString();
        if (status != null) {
            // A null status leaves the repair as created; otherwise the stub server moves it to
            // the given state, such as Accept or Finish.
            StubServer.review("repairExts", id, status, null);
        }
        a.findViewById(R.id.btn_history_search).performClick();
        // The history holds only this repair, so row 0 is the one just created.
        return opened(App.follow(), 0);
    }

    static Activity opened(Activity history, int position) {
        ListView list = (ListView) history.findViewById(R.id.lv_repair_history);
        // Waits until the list has more than position rows, so the clicked row exists once the
        // history has loaded.
        Looping.until(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
        return App.follow();
    }

    @Test
    public void aRoomRepairWithItsAppointmentIsSubmittedAndItsDetailOpensFromTheSuccessPage() throws Exception {
        NewRepairApplyActivity a = newRepair(true);
        assertEquals("沙田苑 A栋 101", text(a, R.id.tv_repair_address));
        // Position 1 of the type list is 室内维修 and position 1 of its item list is 墙面, as the next
        // two checks confirm.
        pick(a, R.id.rl_property_item, 1);
        pick(a, R.id.rl_property_select_item, 1);
        assertEquals("室内维修", text(a, R.id.tv_repair_property));
        assertEquals("墙面", text(a, R.id.tv_repair_select_item));
        a.findViewById(R.id.rl_appointment_time).performClick();
        AlertDialog time = dialog();
        ((DatePicker) time.findViewById(R.id.dp_date)).updateDate(2030, 4, 6);
        ((TimePicker) time.findViewById(R.id.tp_time)).setHour(9);
        ((TimePicker) time.findViewById(R.id.tp_time)).setMinute(30);
        // DatePicker months count from zero, so month 4 shows as 5 in the hint, and the hour is
        // padded to two digits.
        confirm();
        assertEquals("2030-5-6 09:30", text(a, R.id.tv_repair_appointment_hint));
        type(a, R.id.et_repair_what, "墙皮脱落");
        addPhoto(a);

        // Submitting with a photo finishes the form and returns the success screen.
        Activity success = submitWithPhoto(a, R.id.btn_submit_online);
        assertTrue(a.isFinishing());
        // The stored repair carries the private type and the building taken from the room, plus
        // one uploaded picture.
        Map<String, Object> saved = only("repairExts");
        assertEquals("Private", saved.get("type"));
        assertEquals("A栋", saved.get("building"));
        assertEquals("墙面", ((Map<?, ?>) saved.get("subCategory")).get("name"));
        assertEquals(1, ((java.util.List<?>) saved.get("descPics")).size());
        // The appointment is stored as epoch milliseconds; parsing the same wall time in the
        // default time zone gives the expected value.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-06 09:30").getTime(),
                ((Number) saved.get("workTime")).longValue());
        assertEquals("沙田苑", text(success, R.id.tv_village));
        success.findViewById(R.id.btn_detail).performClick();
        Activity detail = App.follow();
        // The detail joins estate, building and room with no spaces, unlike the spaced address on
        // the form.
        assertEquals("报修地址：    沙田苑A栋101", text(detail, R.id.tv_repair_address));
        assertEquals("报修选项：    墙面", text(detail, R.id.tv_repair_select_category));
    }

    @Test
    public void theFormAsksForTypeItemAddressContactAndAppointmentAndSaysWhenTheServerRefuses() throws Exception {
        // Without a room nothing is filled in, so each required field can be found missing.
        NewRepairApplyActivity a = newRepair(false);
        // Each submit reports only the first missing field, so the checks follow the order
        // address, type, item, appointment, contact, phone.
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请添加报修地址", toast());
        a.findViewById(R.id.btn_repair_call).performClick();
        assertEquals("请添加保修地址", toast());
        // The item row needs a type first, even before any address is set.
        a.findViewById(R.id.rl_property_select_item).performClick();
        assertEquals("请先选择报修类型", toast());

        a.findViewById(R.id.rl_address).performClick();
        // With no address, the row offers to set one; confirming starts the address screen.
        confirm(); // 暂无地址,是否前去设置?
        Intent add = next();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        // Feeds ROOM back as the address screen's result.
        addressAdded(a, add, ROOM);
        Looping.until(() -> text(a, R.id.tv_repair_address).length() > 0);
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请选择报修类型", toast());
        pick(a, R.id.rl_property_item, 1); // 室内维修
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请选择报修选项", toast());
        // The public-area type needs no item and no room, so both rows hide and their checks are
        // skipped.
        pick(a, R.id.rl_property_item, 0); // 公共区域: no item, no room
        assertEquals(View.GONE, a.findViewById(R.id.rl_property_select_item).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_address).getVisibility());
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请添加预约", toast());
        // Tapping the icon leaves the contact field empty, which the next submit reports; the
        // phone icon below works the same way.
        a.findViewById(R.id.iv_repair_user).performClick();
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请添加联系用户", toast());
        type(a, R.id.et_repair_user, "张三");
        a.findViewById(R.id.iv_repair_phone).performClick();
        a.findViewById(R.id.btn_submit_online).performClick();
        assertEquals("请添加联系电话", toast());

        type(a, R.id.et_repair_phone, "13800138000");
        a.findViewById(R.id.rl_appointment_time).performClick();
        confirm();
        // After the reset the stub server no longer knows the session, so the submit is refused
        // and the form shows the failure.
        StubServer.reset(); // the server restarted: the session is gone
        a.findViewById(R.id.btn_submit_online).performClick();
        toast("提交失败");
    }

    @Test
    public void eachFormLeadsToTheOtherForARoomOfTheOtherPropertyCompany() throws Exception {
        // The old form comes from repair(); option 1 of the address dialog adds a new address.
        RepairApplyActivity old = repair();
        old.findViewById(R.id.rl_address).performClick();
        shadowOf(dialog()).clickOnItem(1); // 是否设置新的物业报修地址
        // An address in estate v2 belongs to the other company, so the old form offers the new
        // form and finishes once it opens.
        addressAdded(old, next(), ROOM);
        confirm(); // 是否进入沙田物业报修?
        NewRepairApplyActivity a = (NewRepairApplyActivity) App.follow();
        assertTrue(old.isFinishing());

        Looping.until(() -> text(a, R.id.tv_repair_address).length() > 0);
        a.findViewById(R.id.rl_address).performClick();
        shadowOf(dialog()).clickOnItem(1); // 是否设置新的物业报修地址
        // Back in the new form, an address in estate v1 leads the other way, to the old form.
        addressAdded(a, next(), "{\"villageId\":\"v1\",\"villageAddress\":{\"id\":\"v1-b2-101\"}}");
        confirm(); // 是否进入物业呼叫?
        assertEquals(RepairApplyActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theHistoryListsTheUsersRepairsNewestFirst() throws Exception {
        NewRepairApplyActivity a = newRepair(true);
        post("/s/repairInfoExt/create", "{\"villageId\":\"v2\",\"desc\":\"旧\"}");
        // Pauses so the two repairs get different creation times and the newest-first order is
        // decided.
        Thread.sleep(5);
        post("/s/repairInfoExt/create", "{\"villageId\":\"v2\",\"desc\":\"新\"}");
        a.findViewById(R.id.btn_history_search).performClick();
        Activity detail = opened(App.follow(), 0);
        assertEquals("新", text(detail, R.id.tv_repair_des));
        // A repair created on the server with no type shows as a phone repair.
        assertEquals("电话报修", text(detail, R.id.tv_repair_type));
    }

    @Test
    public void theWorkerAndThePropertyAreCalledFromTheDetail() throws Exception {
        // An accepted repair shows the assigned worker, and its steps run oldest first.
        Activity detail = detail("Accept");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_repair_work).getVisibility());
        assertEquals("王师傅", text(detail, R.id.tv_repair_worker));
        assertEquals("用户已提交", step(detail, 0)); // oldest first
        assertEquals("物业已派单", step(detail, 1));
        // The worker's tel icon starts a dial intent with the worker's number.
        detail.findViewById(R.id.iv_repair_worker_tel).performClick();
        assertEquals("tel:13700137000", next().getData().toString());
        detail.findViewById(R.id.btn_connect_property).performClick();
        // Item 0 of the property dialog dials the property office.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("tel:021-50880088", next().getData().toString());
    }

    @Test
    public void theRepairFeeIsPaidThroughThePayScreenOnceAnAmountIsGiven() throws Exception {
        // A repair left as created still allows paying a fee.
        Activity detail = detail(null);
        EditText money = (EditText) detail.findViewById(R.id.et_repair_money);
        // Empty and zero amounts are refused with toasts before any pay screen opens.
        detail.findViewById(R.id.btn_pay_repair).performClick();
        assertEquals("请输入您的维修金额", toast());
        money.setText("0");
        detail.findViewById(R.id.btn_pay_repair).performClick();
        assertEquals("您的维修金额不能为0元", toast());

        money.setText("80");
        detail.findViewById(R.id.btn_pay_repair).performClick();
        // peekNextStartedActivity reads the started intent without removing it.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(PayEnterActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets from_type 3 and an order whose total is the typed 80.
        assertEquals(3, pay.getIntExtra("from_type", 0));
        assertEquals(80.0, ((OrderInfo) pay.getSerializableExtra("order")).getProductTotalCost(), 0);
        // A failed payment shows a toast and keeps the detail open, so the fee can be paid again.
        pay(detail, false);
        assertEquals("未成功支付", toast());
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.btn_pay_repair).performClick();
        // After a successful payment, the detail finishes and the order is stored as FINISH; the
        // finish comes later, hence the wait.
        OrderInfo paid = (OrderInfo) pay(detail, true).getSerializableExtra("order");
        Looping.until(detail::isFinishing);
        assertEquals("FINISH", record("orders", paid.getId()).get("status"));
    }

    @Test
    public void aFinishedRepairIsCommentedWithStarsAndTheCommentIsReadLater() throws Exception {
        // The comment button appears for a finished repair, and opening the comment screen
        // finishes the detail.
        Activity detail = detail("Finish");
        detail.findViewById(R.id.btn_comments).performClick();
        Activity comment = App.follow();
        assertTrue(detail.isFinishing());
        stars(comment, 5);
        type(comment, R.id.et_comment, "师傅很专业");
        comment.findViewById(R.id.btn_comment).performClick();
        toast("提交成功");
        // The rating bar keeps the five stars after submitting.
        assertEquals(5.0, ((RatingBar) comment.findViewById(R.id.ratingbar_detail)).getRating(), 0);
        Map<String, Object> saved = only("repairExts");
        assertEquals("Comment", saved.get("status"));
        // The points change after the comment is saved, so the test polls the stub user's points
        // rather than reading them once.
        Looping.until(() -> ((Number) StubServer.table("users").get(0).get("points")).intValue() == 510);

        // A fresh history screen shows the commented status on the first row.
        Activity history = App.start(NewRepairHistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.lv_repair_history);
        Looping.until(() -> rows.getAdapter().getCount() > 0);
        assertEquals("已评论", text(rows, 0, R.id.tv_repair_history_status));
        Activity again = opened(history, 0);
        // The reopened detail leads to a read-only view that shows the stored comment.
        again.findViewById(R.id.tv_watch_repair).performClick();
        Activity read = App.follow();
        assertEquals(View.VISIBLE, read.findViewById(R.id.ll_detail_review).getVisibility());
        assertEquals("师傅很专业", text(read, R.id.tv_detail_reviews));
    }
}
