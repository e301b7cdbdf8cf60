/*
 * Tests the property and parking fee screens against the stub server: which bills a chosen period
 * covers, how red packets and points change the total, and what happens with no bills, no address
 * or an uncertified estate. It also covers how another user's order or an owner check blocks
 * payment. The open helpers reset the app, log a user in, run the home step and wait until the
 * PropertyPay bonus rule is stored before starting a screen. run builds whichever screen was last
 * started, from its own intent, so a test can continue into it.
 */
package com.pelretor.homeLife.modules.property;

import static com.pelretor.testutil.App.addressAdded;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.pay;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.record;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.location.LocationClient;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.home.BonusGetActivity;
import com.pelretor.homeLife.modules.home.BonusUseActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Takes the next started intent and checks its target. It then builds that activity from the
     * intent and brings it to the resumed state with setup().
     */
    static <T extends Activity> T run(Class<T> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(String phone, Class<T> screen) {
        App.fresh();
        App.login(phone);
        return open(screen);
    }

    static <T extends Activity> T open(Class<T> screen) {
        App.home();
        // Waits until home has stored the PropertyPay bonus rule as 1, so the screen starts only
        // after the rule is there.
        Looping.until(() -> App.prefs().getBonusAllow("PropertyPay") == 1);
        return App.start(screen);
    }

    @Test
    public void propertyFeeIsPaidUntilTheChosenPeriodThenUnpaidParkingIsOffered() {
        PayActivity pay = open("13800138000", PayActivity.class);
        // 440 is the first bill of 450 less the 10.00 red packet; 450 is the amount the red-packet
        // screen is given in a later test.
        Looping.until(() -> text(pay, R.id.tv_pay_red_packets).equals("10.00元红包"));
        assertEquals("阳光花园 1号楼 101", text(pay, R.id.et_pay_address));
        assertEquals("¥ 440.0", text(pay, R.id.tv_pay_all));

        pay.findViewById(R.id.et_pay_end).performClick();
        // Option 2 covers the three bills pb1 to pb3: 3 × 450 = 1350, less the 10 red packet,
        // gives 1340.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("¥ 1340.0", text(pay, R.id.tv_pay_all));
        App.answered();
        // A successful payment marks all three bills Finish and uses red packet bo1.
        pay.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("success", pay(pay, true).getStringExtra("pay_result"));

        for (String bill : new String[] {"pb1", "pb2", "pb3"}) {
            assertEquals("Finish", record("propertyPayInfos", bill).get("status"));
        }
        assertEquals("Used", record("bonuses", "bo1").get("status"));
        // The success dialog's positive button leads on to paying unpaid parking.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ParkingPayActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pointsLeftOffByAnotherPeriodAreNotChargedAndTheBillLeftShowsAfterPaying() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_red_packets).equals("10.00元红包"));
        // Turning points on offers 5.0 off the current total.
        pay.findViewById(R.id.toggle_btn).performClick();
        assertEquals("可抵用5.0元", text(pay, R.id.tv_pay_user_points));
        pay.findViewById(R.id.et_pay_end).performClick();
        // Option 1 covers two bills and turns points off again, so the total is 2 × 450 − 10 =
        // 890, with no points.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("未使用", text(pay, R.id.tv_pay_user_points));
        assertEquals("¥ 890.0", text(pay, R.id.tv_pay_all));
        App.answered();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        OrderInfo order = (OrderInfo) pay(pay, true).getSerializableExtra("order");
        assertEquals(890.0, order.getProductTotalCost(), 0);
        // The order confirms that no points were charged.
        assertEquals(0.0, order.getPointsTotalAmount(), 0);
        assertEquals("New", record("propertyPayInfos", "pb3").get("status"));
        // pb3 stays unpaid, and the screen reloads to show it as the next bill of 450.
        Looping.until(() -> text(pay, R.id.tv_pay_item_money).equals("¥ 450.0"));
    }

    @Test
    public void aRedPacketIsOfferedWhereItsRulesAllowCanBeLeftOffOrThereIsNone() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_red_packets).equals("10.00元红包"));
        pay.findViewById(R.id.rl_red_packets).performClick();
        Intent request = next();
        // The red-packet screen is given the total before any red packet, 450.
        assertEquals(450.0, request.getDoubleExtra("money", 0), 0);
        BonusUseActivity use = Robolectric.buildActivity(BonusUseActivity.class, request).setup().get();
        Looping.until(() -> text(use, R.id.tv_can_use).equals("可用红包(1)"));
        // Choosing no red packet and confirming sets a result for the pay screen.
        use.findViewById(R.id.tv_no_bonus).performClick();
        use.findViewById(R.id.btn_sure).performClick();
        assertTrue(use.isFinishing());
        // The use screen was built separately, so its result is handed to the pay screen through
        // the shadow.
        shadowOf(pay).receiveResult(request, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        assertEquals("未使用", text(pay, R.id.tv_pay_red_packets));
        // Without the red packet, the total is the full 450.
        assertEquals("¥ 450.0", text(pay, R.id.tv_pay_all));

        // At 30 the one red packet is listed but disabled, with its notice shown, and the usable
        // count is 0.
        BonusUseActivity.launchMe(pay, null, 30, null);
        BonusUseActivity small = run(BonusUseActivity.class);
        Looping.until(() -> text(small, R.id.tv_can_use).equals("可用红包(0)"));
        ListView list = (ListView) small.findViewById(R.id.lv_bonus);
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_toast).getVisibility());

        // The other user has no red packets, so the screen hides the count and shows the empty
        // view.
        App.login("13900139000");
        BonusUseActivity.launchMe(pay, null, 450, null);
        BonusUseActivity none = run(BonusUseActivity.class);
        Looping.until(() -> none.findViewById(R.id.tv_can_use).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void aHouseWithoutBillsOrNoHouseAtAllIsToldSo() {
        // This user has an address but no property bills, so the screen says so and submitting
        // finds nothing to pay.
        PayActivity paid = open("13900139000", PayActivity.class);
        toast("暂无物业费信息");
        App.answered();
        paid.findViewById(R.id.btn_pay_submit).performClick();
        toast("暂无支付信息");

        // Deleting that address on the server leaves the user with none, so a fresh screen asks
        // for an address before a period can be chosen.
        post("13900139000", "/s/userAddress/delete?id=a2", "{}");
        PayActivity pay = App.start(PayActivity.class);
        pay.findViewById(R.id.et_pay_end).performClick();
        toast("请先选择地址");
        pay.findViewById(R.id.et_pay_address).performClick();
        dialog("暂无地址,是否前去设置?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent add = next();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        // The address screen is told it was opened from payment.
        assertEquals("formPay", add.getStringExtra("FormType"));

        // An address in v1 is refused as uncertified; one in v3 offers a separate payment service
        // instead.
        addressAdded(pay, add, "{\"villageId\":\"v1\"}");
        toast("该小区尚未认证 无法进行缴费");
        addressAdded(pay, add, "{\"villageId\":\"v3\"}");
        dialog("是否进入付费通物业缴费?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FuFeiTongActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anOrderOfAnotherUserForTheHouseStopsThePayment() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_all).equals("¥ 440.0"));
        // The other user creates an unpaid order for pb1 through the pay endpoint, so that bill is
        // already held by an order.
        post("13900139000", "/s/netpay?PayType=UnionPay", "{\"type\":\"Property\",\"propertyPayInfoList\":[{\"id\":\"pb1\"}]}");
        App.answered();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        PayEnterActivity enter = run(PayEnterActivity.class);
        // The clash shows at the pay step: the pay screen toasts, finishes and returns
        // RESULT_CANCELED.
        enter.findViewById(R.id.btn_pay_enter).performClick();
        toast("该房间已有未支付的订单");
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(enter).getResultCode());

        // Reopening the fee screen now reports the other user's order at once.
        App.start(PayActivity.class);
        dialog("其他用户已创建该房间物业费订单  您不能支付");
    }

    @Test
    public void anEstateThatAsksForTheOwnerChecksNameAndPhoneFirst() {
        App.fresh();
        App.login("13800138000");
        // Gives the user a room in estate v2, whose bills appear only after an owner check.
        post("13800138000", "/s/userAddress/add", "{\"villageId\":\"v2\",\"villageAddress\":{\"id\":\"v2-b1-101\"}}");
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.203,121.59");
        PayActivity pay;
        try {
            // The location is set while home runs and cleared in finally, even if opening fails,
            // so no later test inherits it.
            pay = open(PayActivity.class);
        } finally {
            System.clearProperty(LocationClient.LOCATION_PROPERTY);
        }
        Looping.until(() -> text(pay, R.id.et_pay_address).equals("沙田苑 A栋 101"));
        // Until the check passes, the submit button reads as a check button rather than a pay
        // button.
        assertEquals("认 证", text(pay, R.id.btn_pay_submit));
        // The first name fails the check and shows a failure toast. The second passes, after which
        // the bill of 200 loads and the button changes to pay.
        for (String name : new String[] {"王五", "张三"}) {
            App.answered();
            pay.findViewById(R.id.btn_pay_submit).performClick();
            AlertDialog check = dialog();
            ((EditText) check.findViewById(R.id.et_name)).setText(name);
            ((EditText) check.findViewById(R.id.et_tel)).setText("13800138000");
            // The check is sent with the dialog's negative button.
            check.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            if (name.equals("王五")) {
                toast("认证失败");
            }
        }
        Looping.until(() -> text(pay, R.id.tv_pay_item_money).equals("¥ 200.0"));
        assertEquals("立即付费", text(pay, R.id.btn_pay_submit));
    }

    @Test
    public void parkingFeeIsPaidAfterAFailedTryThenARedPacketIsOffered() {
        ParkingPayActivity parking = open("13900139000", ParkingPayActivity.class);
        // 300 is the parking total shown for this user's car.
        Looping.until(() -> text(parking, R.id.tv_pay_all).equals("¥ 300.0"));
        assertEquals("沪B67890", text(parking, R.id.tv_parking_car_num));
        App.answered();
        parking.findViewById(R.id.btn_pay_submit).performClick();
        // A failed payment returns the result fall; the server marks the order FAILED afterwards,
        // hence the wait.
        assertEquals("fall", pay(parking, false).getStringExtra("pay_result"));
        Looping.until(() -> "FAILED".equals(StubServer.table("orders").get(0).get("status")));
        App.answered();
        // The screen's check on resuming may have found the order before it was marked failed: the user comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(parking);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parking);
        App.answered();

        // The retry succeeds, finishes bill kb2 and then starts the screen that grants a red
        // packet.
        parking.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("success", pay(parking, true).getStringExtra("pay_result"));
        assertEquals("Finish", record("parkingPayInfos", "kb2").get("status"));
        assertEquals(BonusGetActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void parkingAsksForThePropertyFeeFirst() {
        open("13800138000", ParkingPayActivity.class);
        // The first user still owes property fees, so the parking screen sends them to the
        // property fee screen first.
        dialog("您的物业费尚未缴纳，请先缴纳物业费").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
    }
}
