/*
 * Walks the estate group-buy flow end to end under Robolectric with the stub server. The home
 * page's function grid opens the community list, BuyActivity takes spec and quantity, and
 * OrderActivity takes receiver and address. OrderDetailActivity applies the red packet and points
 * and hands off to payment, and OrderWatchActivity shows the outcome. Robolectric does not chain
 * screens, so the helpers read the intent each screen started for a result and start the next
 * screen from it, and receiveResult plays back what that screen would return. The shared state is
 * on the stub server: order() and direct posts create orders in a chosen status to trigger the
 * buying rules, and serverOrder() reads back what a screen stored.
 */
package com.pelretor.homeLife.modules.community;

import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.popup;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.press;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.Bonus;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductParam;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.address.AddressOrderListActivity;
import com.pelretor.homeLife.modules.home.BonusGetActivity;
import com.pelretor.homeLife.modules.home.BonusUseActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.modules.me.ActivitiesListActivity;
import com.pelretor.homeLife.modules.me.BonusActivity;
import com.pelretor.homeLife.modules.property.PayHistoryActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.homeLife.wxapi.WXEntryActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;
import com.pelretor.util.GsonUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

import stubserver.StubServer;

/** Issue 15: the estate's group buys from the home page to a paid order, red packets and my activities. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {
    /** The next screen the activity starts for a result, once it has. */
    private static IntentForResult next(Activity a) {
        // A lambda can't assign a local, so the one-element array keeps the intent the poll found.
        // getNextStartedActivityForResult removes the entry it returns, so each call yields the
        // next unread screen.
        IntentForResult[] next = new IntentForResult[1];
        Looping.until(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    private static String screen(IntentForResult next) {
        // Screens are compared by the class name of the intent's component, which avoids having to
        // start them.
        return next.intent.getComponent().getClassName();
    }

    /** An order of the user for the product made on the server and left in the status; returns its id. */
    private static String order(String product, String status) {
        // The order is created through the server's API and then moved to the given status. FINISH
        // stands for an earlier completed order and NEW for an unpaid one. The id is returned so
        // an unpaid order can be finished later.
        String id = post("/s/productOrder/create", "{\"payObjectId\":\"" + product + "\"}")
                .getAsJsonObject("orderInfo").get("id").getAsString();
        post("/s/productOrder/update?id=" + id, "{\"status\":\"" + status + "\"}");
        return id;
    }

    private static Map<String, Object> serverOrder(String product) {
        // This returns the first server order whose payObjectId matches, or null when none exists,
        // so it is used only after a screen has placed an order.
        return StubServer.table("orders").stream().filter(o -> product.equals(o.get("payObjectId"))).findFirst().orElse(null);
    }

    /** BuyActivity of a product as CommunityActivity opens it. */
    private static BuyActivity buy(String product) {
        // The product is loaded through the same search the app uses and the first result is
        // deserialized, so BuyActivity gets a full server Product rather than a hand-built one.
        Product p = GsonUtil.fromJson(post("/product/search", "{\"id\":\"" + product + "\"}")
                .getAsJsonArray("productList").get(0).toString(), Product.class);
        Activity community = App.start(Activity.class);
        BuyActivity.launchMe(community, null, p);
        return App.start(BuyActivity.class, shadowOf(community).getNextStartedActivityForResult().intent);
    }

    /** 立即购买, then the popup's 确定. */
    private static void submit(BuyActivity buy) {
        // No spec is chosen here, so the popup's submit exercises the checks made before the spec
        // rule: sign-in, lottery, free and limit rules. Otherwise it hits the spec rule itself.
        buy.findViewById(R.id.btn_buy).performClick();
        popup().findViewById(R.id.btn_submit).performClick();
    }

    /** The signed-in user u1 in 阳光花园 on OrderActivity, as BuyActivity opens it for the product's first spec. */
    private static OrderActivity orderForm(String product) {
        App.login("13800138000");
        App.home();
        BuyActivity buy = buy(product);
        buy.findViewById(R.id.btn_buy).performClick();
        ((ViewGroup) popup().findViewById(R.id.flow_layout)).getChildAt(0).performClick();
        popup().findViewById(R.id.btn_submit).performClick();
        IntentForResult next = next(buy);
        // This is the request code the test expects OrderActivity to be started with.
        assertEquals(33802, next.requestCode);
        return App.start(OrderActivity.class, next.intent);
    }

    /** OrderDetailActivity as OrderActivity opens it with the default address. */
    private static OrderDetailActivity detail(String product) {
        OrderActivity form = orderForm(product);
        // The default address loads asynchronously. Submitting before it appears is refused with
        // the empty-address toast, as the validation test shows.
        Looping.until(() -> text(form, R.id.et_address).length() > 0);
        form.findViewById(R.id.btn_submit).performClick();
        return App.start(OrderDetailActivity.class, next(form).intent);
    }

    @Test
    public void theHomePageOpensTheEstatesGroupBuysAndActivities() {
        App.fresh();
        RecyclerView functions = (RecyclerView) App.home().findViewById(R.id.rv_home_func);
        // The function grid fills asynchronously with six entries, and the fifth, index 4, is the
        // group-buy entry.
        Looping.until(() -> functions.getChildCount() == 6);
        functions.getChildAt(4).performClick(); // 社区团购
        CommunityActivity community = (CommunityActivity) App.follow();
        ListView list = (ListView) community.findViewById(R.id.lv_play);
        // The five group buys load, and the last one shows as ended.
        Looping.until(() -> list.getAdapter().getCount() == 5);
        assertEquals("五常大米", text(list, 0, R.id.tv_goods_name));
        assertEquals("已结束", text(list, 4, R.id.tv_time));
        ((SwipeRefreshLayout) community.findViewById(R.id.swipe)).setRefreshing(true); // pulled down
        community.onRefresh();
        toast("刷新完成");

        // The activities tab holds one activity, and tapping it opens a page with id act1.
        // Switching back to the buy tab and tapping the first row opens BuyActivity for gp1.
        community.findViewById(R.id.tv_play).performClick();
        Looping.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("亲子运动会", text(list, 0, R.id.tv_title));
        list.performItemClick(null, 0, 0);
        assertEquals("act1", next(community).intent.getStringExtra("id"));
        community.findViewById(R.id.tv_buy).performClick();
        list.performItemClick(null, 0, 0);
        IntentForResult buy = next(community);
        assertEquals(BuyActivity.class.getName(), screen(buy));
        assertEquals("gp1", ((Product) buy.intent.getSerializableExtra("intent_product")).getId());
    }

    @Test
    public void aGroupBuyIsOrderedInTheChosenSpecAndQuantityAndSharedToWeChat() {
        App.fresh();
        App.login("13800138000");
        BuyActivity buy = buy("gp1");
        assertEquals("五常大米 10kg", text(buy, R.id.tv_title));
        assertEquals("59.0", text(buy, R.id.tv_price));
        assertTrue(text(buy, R.id.time_count).endsWith("秒"));
        // Quantity trace: the typed "007" becomes 7, plus makes 8, and two minuses make 6. The
        // order intent carries it as the string "6".
        buy.findViewById(R.id.tv_num).performClick();
        ((EditText) dialog().findViewById(R.id.et_input_number)).setText("007");
        confirm();
        buy.findViewById(R.id.btn_plus).performClick();
        buy.findViewById(R.id.btn_minus).performClick();
        buy.findViewById(R.id.btn_minus).performClick();
        assertEquals("6", text(buy, R.id.tv_num));

        submit(buy);
        // Submitting without a spec is refused and the popup stays open for a chip to be chosen.
        toast("请选择一种规格");
        ((ViewGroup) popup().findViewById(R.id.flow_layout)).getChildAt(0).performClick();
        popup().findViewById(R.id.btn_submit).performClick();
        Intent order = next(buy).intent;
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("6", order.getStringExtra("count"));
        assertEquals("10kg装", ((ProductParam) order.getSerializableExtra("param")).getName());

        ((ViewGroup) buy.findViewById(R.id.pattern_header_right)).getChildAt(0).performClick();
        popup().findViewById(R.id.ll_share_wx).performClick();
        SendMessageToWX.Req req = WXAPIFactory.lastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("五常大米 10kg", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("groupByDetail?id=gp1"));
    }

    @Test
    public void buyingNeedsASignInAnOpenSaleAndPassesTheLotteryFreeAndLimitRules() {
        App.fresh();
        BuyActivity buy = buy("gp1");
        submit(buy);
        // Signed out, submitting leads to LoginActivity. gp5 has ended, so its buy button is
        // disabled and shows the ended text.
        assertEquals(LoginActivity.class.getName(), screen(next(buy)));
        buy = buy("gp5");
        assertFalse(buy.findViewById(R.id.btn_buy).isEnabled());
        assertEquals("已结束", text(buy, R.id.btn_buy));

        App.login("13800138000");
        // The same BuyActivity is submitted again after order() changes the server. The rules are
        // therefore checked on each submit, not when the screen opened. A finished gp4 order
        // blocks a second lottery entry, and a finished gp3 order blocks the free item.
        buy = buy("gp4"); // the lottery
        submit(buy);
        assertEquals(OrderActivity.class.getName(), screen(next(buy)));
        order("gp4", "FINISH");
        submit(buy);
        toast("您已参与抽奖，不能重复报名");
        order("gp3", "FINISH");
        submit(buy("gp3")); // free
        toast("非新注册或已领取过的用户不可重复领取");

        // For the one-a-week item, an unpaid NEW order sends the user to PayHistoryActivity to pay
        // it. Once that order is FINISH, the seven-day limit refuses the purchase.
        buy = buy("gp2"); // one a week
        submit(buy);
        assertEquals(OrderActivity.class.getName(), screen(next(buy)));
        String id = order("gp2", "NEW");
        submit(buy);
        toast("此产品已提交订单，请及时支付");
        assertEquals(PayHistoryActivity.class.getName(), screen(next(buy)));
        post("/s/productOrder/update?id=" + id, "{\"status\":\"FINISH\"}");
        submit(buy);
        toast("限购商品七天内只限购买一件！");
    }

    @Test
    public void anOrderTakesTheDefaultAddressAndTheQuantityToTheCheckout() {
        App.fresh();
        OrderActivity form = orderForm("gp1");
        // Receiver, phone and address come from the user's default address, which is polled
        // because it loads after the form opens.
        Looping.until(() -> text(form, R.id.et_address).endsWith("阳光花园1号楼101"));
        assertEquals("张三", text(form, R.id.et_name));
        assertEquals("13800138000", text(form, R.id.et_phone));
        assertEquals("10kg装", text(form, R.id.tv_param));
        form.findViewById(R.id.btn_plus).performClick();
        form.findViewById(R.id.btn_plus).performClick();
        // Two plus clicks take the quantity from 1 to 3, and 3 × 59.0 gives the total of 177.0.
        assertEquals("共3件,总金额¥177.0", text(form, R.id.tv_price_and_count));
        form.findViewById(R.id.et_address).performClick();
        IntentForResult pick = next(form);
        assertEquals(AddressOrderListActivity.class.getName(), screen(pick));
        form.findViewById(R.id.iv).performClick();
        // An OK result with no data makes the form reload the default address, so the test waits
        // for the address field to refill.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, null); // another default was picked
        Looping.until(() -> text(form, R.id.et_address).length() > 0);
        type(form, R.id.et_name, "王五");

        form.findViewById(R.id.btn_submit).performClick();
        IntentForResult detail = next(form);
        // This is the request code the test expects OrderDetailActivity to be started with. The
        // OrderInfo it carries holds the edited receiver, quantity 3 and the 177.0 total.
        assertEquals(33902, detail.requestCode);
        OrderInfo order = (OrderInfo) detail.intent.getSerializableExtra("intent_orderinfo");
        assertEquals("王五", order.getReceiver());
        assertEquals(3, order.getOrderProductList().get(0).getCnt());
        assertEquals(177.0, order.getProductTotalCost(), 0.001);
        // An OK result from the detail screen means the order was paid, and the form finishes.
        shadowOf(form).receiveResult(detail.intent, Activity.RESULT_OK, null); // paid: the form closes
        assertTrue(form.isFinishing());
    }

    @Test
    public void anOrderNeedsAName11DigitsAndAnAddressAndOffersToAddOne() {
        App.fresh();
        App.login("13800138000");
        // With address a1 deleted the user has no default. The form shows the add-address hint,
        // and tapping the address opens AddressAddActivity instead of the address list.
        post("/s/userAddress/delete?id=a1", "{}");
        OrderActivity form = orderForm("gp1");
        Looping.until(() -> form.findViewById(R.id.iv).getVisibility() == View.VISIBLE);
        assertEquals("添加默认地址", ((TextView) form.findViewById(R.id.et_address)).getHint().toString());
        assertEquals("张三", text(form, R.id.et_name));
        form.findViewById(R.id.et_address).performClick();
        assertEquals(AddressAddActivity.class.getName(), screen(next(form)));

        // Validation runs in order: the name must not be empty, the phone must have 11 digits (a
        // ten-digit number is refused), and the address must not be empty.
        form.findViewById(R.id.iv_name_clean).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        toast("姓名不能为空");
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_phone, "1380013800");
        form.findViewById(R.id.btn_submit).performClick();
        toast("手机号不正确");
        type(form, R.id.et_phone, "13800138000");
        form.findViewById(R.id.btn_submit).performClick();
        toast("地址不能为空");
    }

    @Test
    public void aPaidOrderTakesTheBiggestRedPacketAndPointsThenPaysAndOffersTheGroupBuysBonus() {
        App.fresh();
        OrderDetailActivity detail = detail("gp1");
        // The 10 red packet is applied on its own once loaded, so 59.00 − 10.00 gives a total of
        // 49.00.
        Looping.until(() -> text(detail, R.id.tv_bonus).equals("¥10.00"));
        assertEquals("¥49.00", text(detail, R.id.tv_price_total));
        View points = detail.findViewById(R.id.toggle_btn);
        // The toggle is clicked until the points text reads 4.9. A click made while the points are
        // still loading can leave it off. With points on, 49.00 − 4.9 gives 44.1.
        Looping.until(() -> { // switched on (off again while the user's points are still on their way)
            points.performClick();
            return text(detail, R.id.tv_pay_user_points).equals("可抵用4.9元");
        });
        assertEquals("¥ 44.1", text(detail, R.id.tv_price_total));

        detail.findViewById(R.id.rl_bonus).performClick();
        IntentForResult use = next(detail);
        assertEquals(BonusUseActivity.class.getName(), screen(use));
        // The red-packet screen gets the price before any discount, 59.0.
        assertEquals(59.0, use.intent.getDoubleExtra("money", 0), 0.001);
        // Returning with no packet shows 59.00, and returning bo1 shows 49.00 rather than 44.10. A
        // choice made on this screen therefore leaves the points deduction out.
        shadowOf(detail).receiveResult(use.intent, Activity.RESULT_OK, null); // no red packet
        assertEquals("未使用", text(detail, R.id.tv_bonus));
        assertEquals("¥59.00", text(detail, R.id.tv_price_total));
        Bonus bo1 = (Bonus) use.intent.getSerializableExtra("bonus_from");
        shadowOf(detail).receiveResult(use.intent, Activity.RESULT_OK, new Intent().putExtra("bonus", bo1));
        assertEquals("¥49.00", text(detail, R.id.tv_price_total));

        detail.findViewById(R.id.btn_submit).performClick();
        IntentForResult pay = next(detail);
        assertEquals(PayEnterActivity.class.getName(), screen(pay));
        OrderInfo order = (OrderInfo) pay.intent.getSerializableExtra("order");
        // The payment screen gets the order at the discounted 49.0.
        assertEquals(49.0, order.getProductTotalCost(), 0.001);
        // A successful payment first offers the group buy's bonus through BonusGetActivity. Only
        // after that returns does the detail screen open OrderWatchActivity.
        shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("order", order).putExtra("pay_result", "success"));
        IntentForResult bonus = next(detail);
        assertEquals(BonusGetActivity.class.getName(), screen(bonus));
        shadowOf(detail).receiveResult(bonus.intent, Activity.RESULT_OK, null);
        assertEquals(OrderWatchActivity.class.getName(), screen(next(detail)));
    }

    @Test
    public void freeAndLotteryOrdersAreTakenOnceByTheServer() {
        App.fresh();
        OrderDetailActivity detail = detail("gp3");
        // The free item shows a claim button and no red-packet row. Submitting marks the server
        // order FINISH at once and shows the success dialog.
        assertEquals("免费领取", text(detail, R.id.btn_submit));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bonus).getVisibility());
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals("恭喜您领取成功，好东西要分享给朋友哦！", shadowOf(dialog()).getMessage().toString());
        assertEquals("FINISH", serverOrder("gp3").get("status"));
        press(AlertDialog.BUTTON_POSITIVE); // 取消
        IntentForResult watch = next(detail);
        // OrderWatchActivity gets FREEPRODUCT 1 and shows the claimed status. A second claim on
        // the same screen is refused.
        assertEquals(1, watch.intent.getIntExtra("FREEPRODUCT", -1));
        OrderWatchActivity done = App.start(OrderWatchActivity.class, watch.intent);
        Looping.until(() -> text(done, R.id.tv_status).equals("领取成功"));
        detail.findViewById(R.id.btn_submit).performClick();
        toast("非新注册或已领取过的用户不可重复领取");

        // The lottery's submit offers a share. Choosing the timeline scene sends the request, and
        // App.next() gives the intent WeChat returns, which starts WXEntryActivity.
        OrderDetailActivity lottery = detail("gp4");
        assertEquals("参与抽奖", text(lottery, R.id.btn_submit));
        lottery.findViewById(R.id.btn_submit).performClick();
        assertEquals("分享此活动到微信，可增加中奖几率哦！", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE); // 分享
        popup().findViewById(R.id.ll_share_friend).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq().scene);
        Intent answer = App.next(); // WeChat answers the share
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        App.start(WXEntryActivity.class, answer);
        // After the share answer, the lottery screen opens OrderWatchActivity and the server
        // records a GroupBuyOrder share. A second entry is refused.
        assertEquals(OrderWatchActivity.class.getName(), screen(next(lottery)));
        Looping.until(() -> !StubServer.table("shares").isEmpty());
        assertEquals("GroupBuyOrder", StubServer.table("shares").get(0).get("type"));
        lottery.findViewById(R.id.btn_submit).performClick();
        toast("您已参加过该抽奖，不能重复参与");
    }

    @Test
    public void anUnpaidOrderShowsItsStateAndIsPaidFromIt() {
        App.fresh();
        OrderDetailActivity detail = detail("gp1");
        Looping.until(() -> text(detail, R.id.tv_bonus).equals("¥10.00"));
        detail.findViewById(R.id.btn_submit).performClick();
        IntentForResult pay = next(detail);
        // PayEnterActivity makes the order on the server; the user cancels the payment
        OrderInfo order = GsonUtil.fromJson(post("/s/netpay?PayType=UnionPay",
                GsonUtil.toJson(pay.intent.getSerializableExtra("order"))).get("orderInfo").toString(), OrderInfo.class);
        shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("order", order).putExtra("pay_result", "cancel"));
        IntentForResult opened = next(detail);
        OrderWatchActivity watch = App.start(OrderWatchActivity.class, opened.intent);
        Looping.until(() -> text(watch, R.id.tv_status).equals("未支付"));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("¥49.00", text(watch, R.id.tv_price_total));

        watch.findViewById(R.id.btn_pay).performClick();
        IntentForResult again = next(watch);
        assertEquals(PayEnterActivity.class.getName(), screen(again));
        // Paying again from the watch screen with success turns the status to done, hides the pay
        // button and finishes the server order.
        shadowOf(watch).receiveResult(again.intent, Activity.RESULT_OK,
                new Intent().putExtra("order", order).putExtra("pay_result", "success"));
        Looping.until(() -> text(watch, R.id.tv_status).equals("交易成功"));
        assertEquals(View.GONE, watch.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("FINISH", serverOrder("gp1").get("status"));
        // Back on the watch screen sets RESULT_OK. Feeding that result to the detail screen closes
        // it.
        watch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());
        shadowOf(detail).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theUserSeesTheirRedPacketsAndTheActivitiesTheyJoined() {
        App.fresh();
        App.login("13800138000");
        BonusActivity bonus = App.start(BonusActivity.class);
        ListView bonuses = (ListView) bonus.findViewById(R.id.lv_bonus);
        // The user's two red packets load: the 10 packet with its 50.00 minimum first, then a used
        // one.
        Looping.until(() -> bonuses.getAdapter().getCount() == 2);
        assertEquals("10元红包", text(bonuses, 0, R.id.tv_money_text));
        assertEquals("使用说明：满50.00元可使用", text(bonuses, 0, R.id.tv_notice));
        assertEquals("已使用", text(bonuses, 1, R.id.tv_status));

        ActivitiesListActivity joined = App.start(ActivitiesListActivity.class);
        ListView list = (ListView) joined.findViewById(R.id.lv_activity);
        Looping.until(() -> list.getAdapter() != null);
        assertEquals("亲子运动会", text(list, 0, R.id.tv_title));
        list.performItemClick(null, 0, 0);
        Intent page = next(joined).intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("act1", page.getStringExtra("id"));

        // A second user with no packets and no joined activities gets a hidden packet title and
        // the empty activities background.
        App.login("13900139000");
        Activity none = App.start(BonusActivity.class);
        Looping.until(() -> none.findViewById(R.id.tv_title).getVisibility() == View.GONE);
        Activity noActivity = App.start(ActivitiesListActivity.class);
        Looping.until(() -> noActivity.findViewById(R.id.iv_bg).getVisibility() == View.VISIBLE);
    }
}
