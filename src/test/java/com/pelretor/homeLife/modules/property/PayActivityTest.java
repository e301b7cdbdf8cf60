package com.pelretor.homeLife.modules.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonParser;
import com.pelretor.homeLife.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        Looping.until(() -> (next[0] = App.started()) != null);
        return next[0];
    }

    static <T extends Activity> T run(Class<T> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static AlertDialog dialog() {
        return dialog(null);
    }

    /** The dialog showing this message (any message when null), shown last; dialogs taken are forgotten. */
    static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        Looping.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && (message == null || message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        ShadowDialog.reset();
        return found[0];
    }

    static void toast(String text) {
        Looping.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Pays on the PayEnterActivity the caller started, through the UnionPay stand-in (paid, unpaid, or left with
     * back when paid is null), and hands the result back to the caller.
     */
    static Intent pay(Activity caller, Boolean paid) {
        Intent request = next();
        assertEquals(PayEnterActivity.class.getName(), request.getComponent().getClassName());
        PayEnterActivity enter = Robolectric.buildActivity(PayEnterActivity.class, request).setup().get();
        if (Boolean.TRUE.equals(paid)) {
            com.unionpay.uppay.PayActivity.payNext();
        }
        enter.findViewById(R.id.btn_pay_enter).performClick();
        Intent plugin = next();
        if (paid == null) {
            shadowOf(enter).receiveResult(plugin, Activity.RESULT_CANCELED, null);
        } else {
            Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin).setup().get();
            shadowOf(enter).receiveResult(plugin, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        }
        Looping.until(enter::isFinishing);
        Intent result = shadowOf(enter).getResultIntent();
        shadowOf(caller).receiveResult(request, shadowOf(enter).getResultCode(), result);
        return result;
    }

    static Map<String, Object> row(String table, String id) {
        return StubServer.table(table).stream().filter(r -> id.equals(r.get("id"))).findFirst().orElse(null);
    }

    /** What another session of a user does on the server meanwhile: a call with its own token. */
    static String post(String phone, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/efamilySvc/gwn" + path
                    + (path.contains("?") ? "&" : "?") + "token=" + StubServer.token(phone)).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String addressId(String answer) {
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("userAddress").get("id").getAsString();
    }

    static <T extends Activity> T open(String phone, Class<T> screen) {
        App.fresh();
        App.login(phone, "123456");
        return open(screen);
    }

    static <T extends Activity> T open(Class<T> screen) {
        App.home();
        Looping.until(() -> App.prefs().getBonusAllow("PropertyPay") == 1);
        return App.start(screen);
    }

    @Test
    public void propertyFeeIsPaidUntilTheChosenPeriodThenUnpaidParkingIsOffered() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_red_packets).equals("10.00元红包"));
        assertEquals("阳光花园 1号楼 101", text(pay, R.id.et_pay_address));
        assertEquals("¥ 440.0", text(pay, R.id.tv_pay_all));

        pay.findViewById(R.id.et_pay_end).performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("¥ 1340.0", text(pay, R.id.tv_pay_all));
        pay.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("success", pay(pay, true).getStringExtra("pay_result"));

        for (String bill : new String[] {"pb1", "pb2", "pb3"}) {
            assertEquals("Finish", row("propertyPayInfos", bill).get("status"));
        }
        assertEquals("Used", row("bonuses", "bo1").get("status"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ParkingPayActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aRedPacketIsOfferedWhereItsRulesAllowCanBeLeftOffOrThereIsNone() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_red_packets).equals("10.00元红包"));
        pay.findViewById(R.id.rl_red_packets).performClick();
        Intent request = next();
        assertEquals(450.0, request.getDoubleExtra("money", 0), 0);
        BonusUseActivity use = Robolectric.buildActivity(BonusUseActivity.class, request).setup().get();
        Looping.until(() -> text(use, R.id.tv_can_use).equals("可用红包(1)"));
        use.findViewById(R.id.tv_no_bonus).performClick();
        use.findViewById(R.id.btn_sure).performClick();
        assertTrue(use.isFinishing());
        shadowOf(pay).receiveResult(request, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        assertEquals("未使用", text(pay, R.id.tv_pay_red_packets));
        assertEquals("¥ 450.0", text(pay, R.id.tv_pay_all));

        BonusUseActivity.launchMe(pay, null, 30, null);
        BonusUseActivity small = run(BonusUseActivity.class);
        Looping.until(() -> text(small, R.id.tv_can_use).equals("可用红包(0)"));
        ListView list = (ListView) small.findViewById(R.id.lv_bonus);
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_toast).getVisibility());

        App.login("13900139000", "123456");
        BonusUseActivity.launchMe(pay, null, 450, null);
        BonusUseActivity none = run(BonusUseActivity.class);
        Looping.until(() -> none.findViewById(R.id.tv_can_use).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void aHouseWithoutBillsOrNoHouseAtAllIsToldSo() {
        PayActivity paid = open("13900139000", PayActivity.class);
        toast("暂无物业费信息");
        paid.findViewById(R.id.btn_pay_submit).performClick();
        toast("暂无支付信息");

        post("13900139000", "/s/userAddress/delete?id=a2", "{}");
        PayActivity pay = App.start(PayActivity.class);
        pay.findViewById(R.id.et_pay_end).performClick();
        toast("请先选择地址");
        pay.findViewById(R.id.et_pay_address).performClick();
        dialog("暂无地址,是否前去设置?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent add = next();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("formPay", add.getStringExtra("FormType"));

        String v1 = addressId(post("13900139000", "/s/userAddress/add", "{\"villageId\":\"v1\"}"));
        shadowOf(pay).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("userAddressId", v1));
        toast("该小区尚未认证 无法进行缴费");
        String v3 = addressId(post("13900139000", "/s/userAddress/add", "{\"villageId\":\"v3\"}"));
        shadowOf(pay).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("userAddressId", v3));
        dialog("是否进入付费通物业缴费?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FuFeiTongActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anOrderOfAnotherUserForTheHouseStopsThePayment() {
        PayActivity pay = open("13800138000", PayActivity.class);
        Looping.until(() -> text(pay, R.id.tv_pay_all).equals("¥ 440.0"));
        post("13900139000", "/s/netpay?PayType=UnionPay", "{\"type\":\"Property\",\"propertyPayInfoList\":[{\"id\":\"pb1\"}]}");
        pay.findViewById(R.id.btn_pay_submit).performClick();
        PayEnterActivity enter = run(PayEnterActivity.class);
        enter.findViewById(R.id.btn_pay_enter).performClick();
        toast("该房间已有未支付的订单");
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(enter).getResultCode());

        App.start(PayActivity.class);
        dialog("其他用户已创建该房间物业费订单  您不能支付");
    }

    @Test
    public void anEstateThatAsksForTheOwnerChecksNameAndPhoneFirst() {
        App.fresh();
        App.login("13800138000", "123456");
        post("13800138000", "/s/userAddress/add", "{\"villageId\":\"v2\",\"villageAddress\":{\"id\":\"v2-b1-101\"}}");
        System.setProperty(LocationClient.LOCATION_PROPERTY, "31.203,121.59");
        PayActivity pay;
        try {
            pay = open(PayActivity.class);
        } finally {
            System.clearProperty(LocationClient.LOCATION_PROPERTY);
        }
        Looping.until(() -> text(pay, R.id.et_pay_address).equals("沙田苑 A栋 101"));
        assertEquals("认 证", text(pay, R.id.btn_pay_submit));
        for (String name : new String[] {"王五", "张三"}) {
            pay.findViewById(R.id.btn_pay_submit).performClick();
            AlertDialog check = dialog();
            ((EditText) check.findViewById(R.id.et_name)).setText(name);
            ((EditText) check.findViewById(R.id.et_tel)).setText("13800138000");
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
        Looping.until(() -> text(parking, R.id.tv_pay_all).equals("¥ 300.0"));
        assertEquals("沪B67890", text(parking, R.id.tv_parking_car_num));
        parking.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("fall", pay(parking, false).getStringExtra("pay_result"));
        Looping.until(() -> "FAILED".equals(StubServer.table("orders").get(0).get("status")));

        parking.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("success", pay(parking, true).getStringExtra("pay_result"));
        assertEquals("Finish", row("parkingPayInfos", "kb2").get("status"));
        assertEquals(BonusGetActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void parkingAsksForThePropertyFeeFirst() {
        open("13800138000", ParkingPayActivity.class);
        dialog("您的物业费尚未缴纳，请先缴纳物业费").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
    }
}
