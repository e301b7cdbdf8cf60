/*
 * Tests screens reached from the home tab: picking an estate in SelectCommunityActivity, and the
 * message list of MsgActivity with where each message leads. select() opens the picker, runs the
 * LocationService it asks for by hand and waits for the three nearby estates of the stub server.
 * listed() reads the estate names from the picker's adapter. messages() stores cached messages for
 * u1 before MsgActivity starts, and opened() taps a row and reports what it started.
 */
package com.pelretor.homeLife.modules.homepage;

import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.search;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.UserMessage;
import com.pelretor.homeLife.data.UserMessageType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.homeLife.modules.community.OrderWatchActivity;
import com.pelretor.homeLife.modules.me.AuthenticationActivity;
import com.pelretor.homeLife.modules.me.BonusActivity;
import com.pelretor.homeLife.modules.me.SellerActivity;
import com.pelretor.homeLife.service.LocationService;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /** SelectCommunityActivity as its caller opens it: located through LocationService, the nearby estates listed. */
    private static SelectCommunityActivity select(Intent intent) {
        SelectCommunityActivity select = App.start(SelectCommunityActivity.class, intent);
        // Peeking leaves the request queued, so getNextStartedService below can still take it.
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Android runs the service the screen starts; Robolectric only records it
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Looping.until(() -> listed(select).size() == 3);
        return select;
    }

    /**
     * Reads names through the adapter, not child views, so rows off screen count too; with no
     * adapter yet it yields an empty list, which lets waits poll before loading ends.
     */
    private static List<String> listed(Activity select) {
        ListView list = (ListView) select.findViewById(R.id.lv_sel_community);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Village) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void fromTheHomePageAPickedEstateBecomesCurrentAndTheHomeTabReloads() {
        App.fresh();
        NewHomePageActivity home = App.home();
        home.findViewById(R.id.pattern_header_title).performClick();
        // The same intent is used to start the picker and later to hand its result back to home.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        SelectCommunityActivity select = select(opened);
        assertEquals(Arrays.asList("阳光花园", "沙田苑", "田林新村"), listed(select));

        ((ListView) select.findViewById(R.id.lv_sel_community)).performItemClick(null, 1, 1);
        // Position 1 is 沙田苑, id v2; picked from the home page, the estate is saved and the picker
        // finishes.
        assertTrue(select.isFinishing());
        assertEquals("v2", App.prefs().getVillageIdFromSharePre());
        // Robolectric does not deliver results by itself, so the picker's result code is given to
        // home by hand, with no data.
        shadowOf(home).receiveResult(opened, shadowOf(select).getResultCode(), null);
        RecyclerView functions = (RecyclerView) home.findViewById(R.id.rv_home_func);
        Looping.until(() -> functions.getAdapter().getItemCount() == 2); // 沙田苑's functions
        // The title text is the first child of the header view group.
        TextView title = (TextView) ((ViewGroup) home.findViewById(R.id.pattern_header_title)).getChildAt(0);
        assertEquals("沙田苑", title.getText().toString());
    }

    @Test
    public void fromAnAddressThePickedEstateIsReturnedAndAnEmptySearchListsTheNearbyOnesAgain() {
        App.fresh();
        Activity address = App.start(Activity.class);
        // A plain Activity acts as the caller; type 2 makes the picker return the estate instead
        // of saving it, as the checks below show.
        SelectCommunityActivity.launchMe(address, null, 2);
        SelectCommunityActivity select = select(shadowOf(address).getNextStartedActivityForResult().intent);
        search(select, "田林");
        Looping.until(() -> listed(select).equals(Arrays.asList("田林新村")));
        // An empty search brings back the three nearby estates rather than an empty list.
        search(select, "");
        Looping.until(() -> listed(select).equals(Arrays.asList("阳光花园", "沙田苑", "田林新村")));

        ((ListView) select.findViewById(R.id.lv_sel_community)).performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picked Village travels as the serializable extra named data; position 2 is v3.
        assertEquals("v3", ((Village) shadowOf(select).getResultIntent().getSerializableExtra("data")).getId());

        Intent opened = new Intent(address, SelectCommunityActivity.class).putExtra("type", 2);
        // A second picker, started straight with the type extra, checks that cancel finishes it
        // with RESULT_CANCELED.
        SelectCommunityActivity cancelled = App.start(SelectCommunityActivity.class, opened);
        cancelled.findViewById(R.id.tv_sel_community_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /**
     * The content is the kind's name, and with no numbers given the phone list is empty.
     */
    private static UserMessage message(UserMessageType type, String objectId, String... tels) {
        UserMessage m = new UserMessage();
        m.setType(type);
        m.setObjectId(objectId);
        m.setContent(type.name());
        m.setTelList(Arrays.asList(tels));
        return m;
    }

    /** MsgActivity for u1, logged in, with these messages kept from before. */
    private static MsgActivity messages(UserMessage... cached) {
        // Stored under u1, so the screen shows them on open; this assumes the logged-in user is
        // u1.
        App.prefs().setMsgToSharePre("u1", Arrays.asList(cached));
        return App.start(MsgActivity.class);
    }

    private static String opened(MsgActivity msgs, int position) {
        ((ListView) msgs.findViewById(R.id.lv_msg)).performItemClick(null, position, 0);
        Intent next = App.started();
        // Returns null when the tap started no activity, e.g. when it showed a dialog or a toast
        // instead.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pullingShowsTheUsersNewMessagesFromTheServer() {
        App.fresh();
        App.login("13800138000");
        MsgActivity msgs = App.start(MsgActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.lv_msg);
        // With nothing loaded iv_msg is visible; once a message arrives it is gone.
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.iv_msg).getVisibility());

        // Calls the refresh callback directly instead of a swipe.
        msgs.onRefresh();
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, msgs.findViewById(R.id.iv_msg).getVisibility());
        assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
        // Builds row 0 through the adapter, so the check does not depend on layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("公告", text(row, R.id.tv_tag));
        assertEquals("电梯检修公告", text(row, R.id.tv_title));

        msgs.finish();
        StubServer.review("authUsers", "au1", "ACTIVE", null); // the server tells of a new one
        MsgActivity again = App.start(MsgActivity.class); // the read ones are kept
        // The message read earlier shows at once from the cache, before any refresh.
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_msg)).getAdapter().getCount());
        again.onRefresh();
        ListView list2 = (ListView) again.findViewById(R.id.lv_msg);
        Looping.until(() -> list2.getAdapter().getCount() == 2);
        // The new Authentication message is stored first, so newer messages go on top.
        assertEquals(UserMessageType.Authentication, App.prefs().getMsgFromSharePre("u1").get(0).getType());
    }

    @Test
    public void eachMessageOpensTheScreenOfItsKind() {
        App.fresh();
        App.login("13800138000");
        // Positions 0 to 6 follow this order; the two DoorKeyDisable messages differ only in
        // having an office phone.
        MsgActivity msgs = messages(message(UserMessageType.Bulletin, "bl1"), message(UserMessageType.Bonus, "bo1"),
                message(UserMessageType.Authentication, "au1"), message(UserMessageType.BusinessAuthentication, "org1"),
                message(UserMessageType.DoorKey, "dv1"), message(UserMessageType.DoorKeyDisable, "dv1", "021-58880001"),
                message(UserMessageType.DoorKeyDisable, "dv1"));
        assertEquals(WebViewActivity.class.getName(), opened(msgs, 0));
        assertEquals(BonusActivity.class.getName(), opened(msgs, 1));
        assertEquals(AuthenticationActivity.class.getName(), opened(msgs, 2));
        assertEquals(SellerActivity.class.getName(), opened(msgs, 3));
        assertEquals(AddressNewManageActivity.class.getName(), opened(msgs, 4));

        // A DoorKeyDisable message with a phone starts nothing and asks whether to call; the
        // negative button is the one that dials, giving a tel: intent with that number.
        assertEquals(null, opened(msgs, 5));
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否需要拨打物业管理处电话?", shadowOf(call).getMessage().toString());
        call.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("tel:021-58880001", App.next().getData().toString());
        // Without a phone the tap starts nothing and only shows 暂无电话.
        opened(msgs, 6);
        assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderMessageOpensTheOrderUnlessItHasExpiredOrIsGone() {
        App.fresh();
        App.login("13800138000");
        // Both orders are made on the stub server; one stays NEW and one is set to Expire.
        String open = order("NEW"), expired = order("Expire");
        // o404 names an order the server does not have.
        MsgActivity msgs = messages(message(UserMessageType.Order, open), message(UserMessageType.FreeGroupBuy, expired),
                message(UserMessageType.Order, "o404"));

        ((ListView) msgs.findViewById(R.id.lv_msg)).performItemClick(null, 0, 0);
        // Only the NEW order opens OrderWatchActivity; the expired one and o404 are tapped for
        // their toasts.
        assertEquals(OrderWatchActivity.class.getName(), App.next().getComponent().getClassName());
        ((ListView) msgs.findViewById(R.id.lv_msg)).performItemClick(null, 1, 0);
        toast("订单已过期");
        ((ListView) msgs.findViewById(R.id.lv_msg)).performItemClick(null, 2, 0);
        toast("订单不存在");
    }

    /** An order of the user made on the server (as a group buy does), left in the given status; returns its id. */
    private static String order(String status) {
        // The id comes from orderInfo of the create reply, then a second request sets the status.
        String id = post("/s/productOrder/create", "{\"type\":\"GroupBuy\"}").getAsJsonObject("orderInfo").get("id").getAsString();
        post("/s/productOrder/update?id=" + id, "{\"status\":\"" + status + "\"}");
        return id;
    }
}
