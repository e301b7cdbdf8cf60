/*
 * Drives PayHistoryActivity and FuFeiTongActivity through Robolectric against the in-process
 * StubServer, and checks what each screen lists, shows and stores. Every test begins with
 * App.fresh, which restores the seed data, and then logs in, because the screens and the
 * two-argument post read the session that login leaves. Orders are created beforehand through
 * order or paidOnAnotherPhone. show and tab then wait until the screen's four tabs exist and a tab
 * has finished loading before its rows are read. month and query fill FuFeiTongActivity's form the
 * way its fields and date dialog expect.
 */
package com.pelretor.homeLife.modules.property;

import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.pay;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.record;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.pelretor.homeLife.R;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayHistoryActivityTest {
    /** The bill rows of one tab (全部, 待付款, 支付失败, 已付款) once loaded. */
    static ListView tab(PayHistoryActivity history, int tab) {
        // Bill histories keep their rows in lv_detail; the group-buy history passes lv_order_list
        // to the overload instead.
        return tab(history, tab, R.id.lv_detail);
    }

    /**
     * Tab indexes 0 to 3 map through PayHistoryActivity.ICONS to the "args" each fragment was made
     * with. The wait ends only once that fragment has a view and its progress_loading is GONE, so
     * rows are read after the tab's answer is shown rather than while the list is still empty.
     */
    static ListView tab(PayHistoryActivity history, int tab, int list) {
        int[] ids = PayHistoryActivity.ICONS;
        // A one-element array lets the lambda keep the fragment it finds, since a lambda can only
        // read effectively final locals.
        Fragment[] f = new Fragment[1];
        Looping.until(() -> {
            for (Fragment x : history.getSupportFragmentManager().getFragments()) {
                // The last matching fragment with a view wins; a fragment without a view has not
                // been laid out and cannot be read yet.
                if (x.getArguments().getInt("args") == ids[tab] && x.getView() != null) {
                    f[0] = x;
                }
            }
            return f[0] != null && f[0].getView().findViewById(R.id.progress_loading).getVisibility() == View.GONE;
        });
        return (ListView) f[0].getView().findViewById(list);
    }

    /**
     * Shows the history as a device does: its four tabs laid out before the server's answer arrives (the in-process
     * server could answer before Robolectric's first layout, and the tabs would miss it).
     */
    static PayHistoryActivity show(Intent intent) {
        ActivityController<PayHistoryActivity> c = Robolectric.buildActivity(PayHistoryActivity.class, intent).create().start().visible();
        // The wait runs before resume, so all four tab fragments exist when the activity resumes.
        Looping.until(() -> c.get().getSupportFragmentManager().getFragments().size() == 4);
        return c.resume().get();
    }

    static PayHistoryActivity history(String phone, int type) {
        App.login(phone);
        // The type extra chooses the history: 3 gives the parking bills titled 车位缴费记录, 2 the
        // group-buy orders.
        return show(new Intent(RuntimeEnvironment.getApplication(), PayHistoryActivity.class).putExtra("type", type));
    }

    static String order(String phone, String body) {
        // The order is made in the phone's own session via StubServer.token, and its orderInfo.id
        // is returned for later updates or lookups.
        return post(phone, "/s/netpay?PayType=UnionPay", body).getAsJsonObject("orderInfo").get("id").getAsString();
    }

    @Test
    public void parkingOrdersAreShownByStateAndAnUnpaidOneIsCancelled() {
        App.fresh();
        String failed = order("13900139000", "{\"type\":\"Parking\",\"propertyPayInfoList\":[{\"id\":\"kb2\"}]}");
        // The first parking order is marked FAILED on the server; the second is left as created,
        // that is unpaid.
        post("13900139000", "/s/productOrder/update?id=" + failed, "{\"status\":\"FAILED\"}");
        String unpaid = order("13900139000", "{\"type\":\"Parking\",\"propertyPayInfoList\":[{\"id\":\"kb3\"}]}");
        PayHistoryActivity history = history("13900139000", 3);
        assertEquals("车位缴费记录", text(history, R.id.tv_title));
        // Expected rows per tab, in the order 全部, 待付款, 支付失败, 已付款: both orders, the unpaid one, the
        // failed one, and none paid.
        int[] counts = {2, 1, 1, 0};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], tab(history, i).getAdapter().getCount());
        }
        ListView failedTab = tab(history, 2);
        // A null convertView makes the adapter build a new row, so the check does not depend on
        // which rows the ListView has laid out.
        View again = failedTab.getAdapter().getView(0, null, failedTab);
        assertEquals("重新支付", text(again, R.id.tv_pay));
        assertEquals("车牌号码: 沪B67890", text(again, R.id.tv_pay_car_num));

        ListView waiting = tab(history, 1);
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.tv_del).performClick();
        dialog("是否确认删除?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each call of tab looks the fragment up again, so the wait sees the all-tab reload after
        // the deletion; one row remains, the failed order.
        Looping.until(() -> tab(history, 0).getAdapter().getCount() == 1);
        assertEquals("CANCEL", record("orders", unpaid).get("status"));
    }

    @Test
    public void myGroupBuyOrdersAreListed() {
        App.fresh();
        order("13800138000", "{\"type\":\"GroupBuy\",\"productTotalCost\":39.9,\"orderProductList\":[{\"cnt\":1,"
                + "\"product\":{\"id\":\"bp1\",\"name\":\"有机蔬菜套餐\",\"topPic\":{\"uri\":\"http://service.example/efamilySvc/files/R9004.png\"}}}]}");
        PayHistoryActivity history = history("13800138000", 2);
        ListView orders = tab(history, 1, R.id.lv_order_list);
        View order = orders.getAdapter().getView(0, null, orders);
        assertEquals("有机蔬菜套餐", text(order, R.id.tv_title));
        assertEquals("待付款", text(order, R.id.tv_status));
    }

    @Test
    public void anUnpaidPropertyOrderLeadsToTheHistoryWhereItIsPaidAgain() {
        App.fresh();
        App.login("13800138000");
        App.home();
        PayActivity pay = App.start(PayActivity.class);
        // Waiting for the total keeps the submit from acting before the amount is shown.
        Looping.until(() -> text(pay, R.id.tv_pay_all).startsWith("¥ 4"));
        // Every request of the screen is answered and handled before the first submit.
        App.answered();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        // A null paid leaves the payment with back, so the result reports cancel and the order
        // stays unpaid on the server.
        assertEquals("cancel", pay(pay, null).getStringExtra("pay_result"));

        // The requests that follow the cancelled payment are answered before the second submit,
        // which then finds the unpaid order.
        App.answered();

        pay.findViewById(R.id.btn_pay_submit).performClick();
        // With an unpaid order already on the server, submitting shows this dialog instead of
        // starting a new payment; its positive button opens the history.
        AlertDialog unpaid = dialog();
        unpaid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent shown = next();
        assertEquals(PayHistoryActivity.class.getName(), shown.getComponent().getClassName());
        PayHistoryActivity history = show(shown);
        ListView waiting = tab(history, 1);
        assertEquals(1, waiting.getAdapter().getCount());
        View order = waiting.getAdapter().getView(0, null, waiting);
        assertEquals("待付款", text(order, R.id.tv_status));
        order.findViewById(R.id.tv_pay).performClick();
        // Paying from the row goes through the same PayEnterActivity flow as PayActivity did, with
        // the history as the caller.
        assertEquals("success", pay(history, true).getStringExtra("pay_result"));

        // The paid tab, index 3, reloads after the result; the order becomes FINISH and its
        // property bill pb1 becomes Finish.
        Looping.until(() -> tab(history, 3).getAdapter().getCount() == 1);
        assertEquals("FINISH", StubServer.table("orders").get(0).get("status"));
        assertEquals("Finish", record("propertyPayInfos", "pb1").get("status"));
    }

    /** Picks a month on one of FuFeiTongActivity's date fields, as its date dialog offers. */
    static void month(FuFeiTongActivity fft, int id, int year, int month) {
        fft.findViewById(id).performClick();
        // DatePicker months count from 0, so month 3 is set as updateDate(2025, 2, 1); the day is
        // always 1.
        AlertDialog picker = dialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(year, month - 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the picker to close keeps the next dialog() call from returning this one
        // while it still shows.
        Looping.until(() -> !picker.isShowing());
    }

    static void query(FuFeiTongActivity fft, String account, String code) {
        type(fft, R.id.et_account, account);
        type(fft, R.id.et_code, code);
        fft.findViewById(R.id.btn_query).performClick();
    }

    @Test
    public void aFuFeiTongBillIsFoundPaidAndThenShownAsPaid() {
        App.fresh();
        App.login("13800138000");
        App.home();
        FuFeiTongActivity fft = App.start(FuFeiTongActivity.class);
        month(fft, R.id.tv_start, 2025, 1);
        month(fft, R.id.tv_end, 2025, 3);
        // The start field shows the chosen year and month as six digits: 2025 and 1 give 202501.
        assertEquals("202501", text(fft, R.id.tv_start));
        query(fft, "31000001", "8888");
        Intent found = next();
        FuFeiTongDetailActivity bill = Robolectric.buildActivity(FuFeiTongDetailActivity.class, found).setup().get();
        // The three bills of January to March, 360.0 in all, are found unpaid before payment.
        assertEquals("¥360.0", text(bill, R.id.tv_pay_money));
        assertEquals("3张", text(bill, R.id.tv_unpay_order));
        bill.findViewById(R.id.btn_submit).performClick();
        assertEquals("success", pay(bill, true).getStringExtra("pay_result"));
        assertEquals("FINISH", StubServer.table("orders").get(0).get("status"));

        // A new query for the same account and months after payment opens the bill as already
        // paid, with submit disabled.
        fft = App.start(FuFeiTongActivity.class);
        month(fft, R.id.tv_start, 2025, 1);
        month(fft, R.id.tv_end, 2025, 3);
        query(fft, "31000001", "8888");
        bill = Robolectric.buildActivity(FuFeiTongDetailActivity.class, next()).setup().get();
        assertEquals("已缴费", text(bill, R.id.btn_submit));
        assertFalse(bill.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void aFuFeiTongBillPaidBeforeAnotherAccountsBillIsStillFoundPaid() throws InterruptedException {
        App.fresh();
        App.login("13800138000");
        App.home();
        paidOnAnotherPhone("31000001");
        Thread.sleep(5); // the newer order comes first
        paidOnAnotherPhone("31000002");
        FuFeiTongActivity fft = App.start(FuFeiTongActivity.class);
        month(fft, R.id.tv_start, 2025, 1);
        month(fft, R.id.tv_end, 2025, 3);
        query(fft, "31000001", "8888");
        // The query of 31000001 still reports isPay, although the newer order, for 31000002, is
        // listed before it.
        assertTrue(next().getBooleanExtra("isPay", false));
    }

    /**
     * Creates a PropertyFFT order for the account over 202501~202503, the months the tests query,
     * and marks it FINISH. Both calls use the session of the user logged in on the app.
     */
    private static void paidOnAnotherPhone(String account) {
        String order = post("/s/productOrder/create", "{\"type\":\"PropertyFFT\",\"about\":\"202501~202503\","
                + "\"fftPropertyPayInfo\":{\"contractNo\":\"" + account + "\"}}").getAsJsonObject("orderInfo").get("id").getAsString();
        post("/s/productOrder/update?id=" + order, "{\"status\":\"FINISH\"}");
    }

    @Test
    public void fuFeiTongAsksForEachFieldAndSaysWhenNothingIsFound() {
        App.fresh();
        App.login("13800138000");
        App.home();
        FuFeiTongActivity fft = App.start(FuFeiTongActivity.class);
        String[] messages = {"请输入您的分户账号", "请输入您的三位查询码", "请输入您的费用起始日期", "请输入您的费用终止日期"};
        // Each step fills one more field than the step before: none, then the account, then
        // account and code, then the start month too (set when i is 3). So each toast names the
        // first field still missing.
        String[][] inputs = {{"", ""}, {"31000001", ""}, {"31000001", "8888"}, {"31000001", "8888"}};
        for (int i = 0; i < messages.length; i++) {
            if (i == 3) {
                month(fft, R.id.tv_start, 2025, 1);
            }
            query(fft, inputs[i][0], inputs[i][1]);
            assertEquals(messages[i], toast());
        }
        month(fft, R.id.tv_end, 2025, 3);
        // With every field set, the code 123 finds nothing: a toast says so and no screen is
        // started.
        query(fft, "31000001", "123");
        toast("未查询到相关信息");
        assertNull(App.started());
    }
}
