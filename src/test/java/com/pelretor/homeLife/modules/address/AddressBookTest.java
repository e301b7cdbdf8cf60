/*
 * Robolectric tests of the address book screens, run against a stub server. They cover listing
 * addresses with their key state, applying for a door key, deleting, choosing another default,
 * editing and adding estate and typed addresses, and the field checks made on save. Each test
 * begins with App.fresh() and drives the screens with clicks, typing, list rows and dialogs. It
 * then checks the toasts shown and the records StubServer holds.
 */
package com.pelretor.homeLife.modules.address;

import static com.pelretor.testutil.App.back;
import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.image;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.post;
import static com.pelretor.testutil.App.press;
import static com.pelretor.testutil.App.record;
import static com.pelretor.testutil.App.row;
import static com.pelretor.testutil.App.search;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.modules.me.KeyApplyActivity;
import com.pelretor.homeLife.modules.me.MeActivity;
import com.pelretor.pickaddress.wheel.widget.views.WheelView;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;
import com.pelretor.util.EventManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * The two phone numbers the tests log in with. In the stub data the first has an address with
     * an active key, and the second an address with no key yet.
     */
    static final String U1 = "13800138000", U2 = "13900139000";

    /** Logs the user in and opens Me → addresses, as a user does, with the list shown. */
    static AddressNewManageActivity manage(String phone) {
        App.login(phone);
        MeActivity me = App.start(MeActivity.class);
        // Loops until App.started() returns null, so nothing Me started while opening is left
        // before the click below.
        while (App.started() != null) {
        }
        me.findViewById(R.id.rl_address_manage).performClick();
        AddressNewManageActivity manage = (AddressNewManageActivity) App.follow();
        // Drains the intents the manage screen started for a result while opening. Tests that then
        // read getNextStartedActivityForResult() see only what their own clicks start.
        while (shadowOf(manage).getNextStartedActivityForResult() != null) {
        }
        // Called only so that the list's first row exists before the screen is returned.
        row(manage, R.id.lv_address, 0);
        return manage;
    }

    /** Taps the row of a place list (province, city, district, street) showing name, once it is loaded. */
    static void pick(Activity a, int list, String name) {
        ListView lv = (ListView) a.findViewById(list);
        // A one-element array, because the lambda cannot assign a local variable. It holds the
        // index of the last matching row, or -1 while none matches.
        int[] at = {-1};
        // The check runs again until the adapter has a row whose tv_province shows the name.
        Looping.until(() -> {
            Adapter ad = lv.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (name.equals(text(ad.getView(i, null, lv), R.id.tv_province))) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The row index serves as both the position and the id of the simulated item click.
        lv.performItemClick(null, at[0], at[0]);
    }

    /** Picks the room `room` of the first building on the wheel of an authenticated estate. */
    static void wheel(Activity a, int room) {
        a.findViewById(R.id.tv_address_floor).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_room)).setCurrentItem(room);
        confirm();
    }

    /** A second address of u1, in the unauthenticated estate 田林新村. */
    static void addVillageAddress() {
        // Posts straight to the stub server as U1 with isDefault 0, so the list gains a second row
        // that is not the default.
        post(U1, "/s/userAddress/add", "{\"type\":\"VILLAGE\",\"villageId\":\"v3\","
                + "\"address\":\"5号楼202室\",\"contactPeople\":\"张三\",\"contactTel\":\"13800138000\",\"isDefault\":0}");
    }

    /**
     * EventBus subscriber that keeps the last EventManager event. The class and its onEvent() are
     * public because that is how this EventBus finds handlers.
     */
    public static class Door {
        EventManager event;

        public void onEvent(EventManager e) {
            event = e;
        }
    }

    @Test
    public void listsTheAddressesAndAnActiveKeyOpensTheDoorThroughMain() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        View row = row(manage, R.id.lv_address, 0);
        assertEquals("张三", text(row, R.id.tv_user_name));
        assertEquals("阳光花园", text(row, R.id.tv_user_community));
        assertEquals("上海市上海市浦东新区花木街道上海市浦东新区花木路100弄阳光花园1号楼101", text(row, R.id.tv_user_address));
        assertEquals("默认地址", text(row, R.id.cb_default_address));
        // An active key shows key_open. Tapping it posts an open-door event on EventBus, which
        // reaches the door during the click, so the door can be unregistered right after.
        assertEquals(R.drawable.key_open, image(row, R.id.tv_apply));
        Door door = new Door();
        EventBus.getDefault().register(door);
        row.findViewById(R.id.tv_apply).performClick();
        EventBus.getDefault().unregister(door);
        assertEquals(EventManager.TYPE_OPEN_DOOR_CLICK, door.event.getType());
        assertEquals("v1-b1-101", door.event.getAddress().getId());
    }

    @Test
    public void aKeyIsAppliedForAndARejectionShowsItsReasonAndAppliesAgain() {
        App.fresh();
        AddressNewManageActivity manage = manage(U2);
        // U2's address has no key yet, so the row shows key_apply, and a tap starts
        // KeyApplyActivity for a result with that address.
        assertEquals(R.drawable.key_apply, image(row(manage, R.id.lv_address, 0), R.id.tv_apply));
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_apply).performClick();
        Intent apply = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(KeyApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("v1-b1-102", ((UserAddress) apply.getSerializableExtra("address")).getVillageAddress().getId());

        // Instead of filling in KeyApplyActivity, the test posts the application itself and
        // rejects it in the stub server with a reason. It then returns RESULT_OK as a finished
        // apply screen would.
        JsonObject sent = post(U2, "/s/opendoor/key/apply",
                "{\"villageId\":\"v1\",\"building\":\"1号楼\",\"room\":\"102\"}");
        StubServer.review("doorValidates", sent.getAsJsonObject("villageDoorValidate").get("id").getAsString(), "REJECT", "照片不清晰");
        shadowOf(manage).receiveResult(apply, Activity.RESULT_OK, null);
        // After that result, the row switches to key_apply_fail once the list has loaded again.
        Looping.until(() -> image(row(manage, R.id.lv_address, 0), R.id.tv_apply) == R.drawable.key_apply_fail);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_apply).performClick();
        // Tapping a rejected key shows the rejection text, and the dialog's negative button starts
        // a new application.
        AlertDialog reason = dialog();
        assertEquals("照片不清晰", shadowOf(reason).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE); // 再次申请
        assertEquals(KeyApplyActivity.class.getName(), shadowOf(manage).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anAddressIsDeletedOnceConfirmed() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        // Deleting asks first, and only confirm() sends the delete. U1's only address is then
        // gone, record a1 no longer exists, and iv_bg shows.
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = dialog();
        assertEquals("确定要删除该地址吗？", shadowOf(confirm).getMessage().toString());
        confirm();
        assertEquals("删除地址成功", toast());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_bg).getVisibility());
        assertEquals(null, record("addresses", "a1"));
    }

    @Test
    public void anotherAddressIsMadeTheDefault() {
        App.fresh();
        addVillageAddress();
        AddressNewManageActivity manage = manage(U1);
        // Row 1 is the address added by addVillageAddress(), which is not yet the default.
        View second = row(manage, R.id.lv_address, 1);
        assertEquals("设为默认", text(second, R.id.cb_default_address));
        second.findViewById(R.id.cb_default_address).performClick();
        assertEquals("设置默认地址成功", toast());
        // a1 drops to isDefault 0.0, and exactly one VILLAGE record, the new one, has isDefault 1.
        // The records hold numbers as Double, hence 0.0 and Double.valueOf(1).
        assertEquals(0.0, record("addresses", "a1").get("isDefault"));
        assertEquals(1, StubServer.table("addresses").stream().filter(a -> Double.valueOf(1).equals(a.get("isDefault"))
                && "VILLAGE".equals(a.get("type"))).count());
    }

    @Test
    public void anAuthenticatedAddressIsEditedWithAnotherRoom() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_edit).performClick();
        AddressUpdateActivity update = next(manage, AddressUpdateActivity.class);
        // The edit screen opens with the saved region already filled in.
        assertEquals("上海市 上海市 浦东新区", text(update, R.id.tv_address_district));
        type(update, R.id.et_address_user_name, "张小三");
        // Index 2 picks room 201 of building 1, so the saved villageAddress changes along with the
        // contact name.
        wheel(update, 2);
        assertEquals("1号楼  201", text(update, R.id.tv_address_floor));
        update.findViewById(R.id.btn_save).performClick();
        Looping.until(update::isFinishing);
        assertEquals("地址修改成功", toast());
        assertEquals("张小三", record("addresses", "a1").get("contactPeople"));
        assertEquals("v1-b1-201", ((Map<?, ?>) record("addresses", "a1").get("villageAddress")).get("id"));
        // After going back, the list row shows the new name once it has loaded again.
        back(manage, update);
        Looping.until(() -> "张小三".equals(text(row(manage, R.id.lv_address, 0), R.id.tv_user_name)));
    }

    @Test
    public void aRoomScrolledToInTheCancelledPickerIsNotSaved() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_edit).performClick();
        AddressUpdateActivity update = next(manage, AddressUpdateActivity.class);
        update.findViewById(R.id.tv_address_floor).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_room)).setCurrentItem(2);
        // The wheel is scrolled to index 2 but the dialog is closed with its negative button. The
        // save must therefore keep a1's original villageAddress id.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        update.findViewById(R.id.btn_save).performClick();
        Looping.until(update::isFinishing);
        assertEquals("v1-b1-101", ((Map<?, ?>) record("addresses", "a1").get("villageAddress")).get("id"));
    }

    @Test
    public void editingChecksNamePhoneAndDetail() {
        App.fresh();
        addVillageAddress();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 1).findViewById(R.id.tv_edit).performClick();
        AddressUpdateActivity update = next(manage, AddressUpdateActivity.class);
        EditText name = (EditText) update.findViewById(R.id.et_address_user_name);
        EditText tel = (EditText) update.findViewById(R.id.et_address_user_tel);
        EditText detail = (EditText) update.findViewById(R.id.et_address_floor);
        // Row 1 is the typed village address, so its detail field holds the saved text.
        assertEquals("5号楼202室", detail.getText().toString());
        // Each case gives name, phone, detail and the expected toast. One field is empty at a
        // time, and the last case has a 4-character detail that gets the same toast as an empty
        // one.
        String[][] cases = {{"", "1", "12345", "请输入收货人姓名"}, {"张三", "", "12345", "请输入收货人电话"},
                {"张三", "1", "", "请填写详细地址,不少于5个字"}, {"张三", "1", "1234", "请填写详细地址,不少于5个字"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            tel.setText(c[1]);
            detail.setText(c[2]);
            update.findViewById(R.id.btn_save).performClick();
            assertEquals(c[3], toast());
        }
        // None of the attempts saved, so the screen is still open.
        assertFalse(update.isFinishing());
    }

    @Test
    public void anAddressInAnAuthenticatedEstateIsAddedWithItsRoom() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        manage.findViewById(R.id.btn_add_address).performClick();
        AddressAddActivity add = next(manage, AddressAddActivity.class);
        // The add screen starts with the logged-in user's name and phone filled in.
        assertEquals("张三", text(add, R.id.et_address_user_name));
        assertEquals(U1, text(add, R.id.et_address_user_tel));
        Looping.until(() -> add.findViewById(R.id.rl_address_default).getVisibility() == View.GONE); // u1 has a default
        search(add, "阳光");
        // The row call makes sure the search results are listed. Clicking the first estate then
        // fills in its region and street.
        row(add, R.id.lv_sel_community, 0);
        ((ListView) add.findViewById(R.id.lv_sel_community)).performItemClick(null, 0, 0);
        assertEquals("上海市 上海市 浦东新区", text(add, R.id.tv_address_district));
        assertEquals("花木街道", text(add, R.id.tv_address_street));
        // Index 1 gives room 102, for which U1 has no address yet.
        wheel(add, 1);
        assertEquals("1号楼  102", text(add, R.id.tv_address_floor));
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        assertEquals("地址保存成功", toast());
        Map<String, Object> saved = record("addresses", shadowOf(add).getResultIntent().getStringExtra("userAddressId"));
        assertEquals("AUTH", saved.get("type"));
        assertEquals("v1-b1-102", ((Map<?, ?>) saved.get("villageAddress")).get("id"));
        // Saved as type AUTH and not as the default, matching the hidden default switch while U1
        // keeps its existing default.
        assertEquals(0.0, saved.get("isDefault"));
        back(manage, add);
        // Back on the list, a second row now exists.
        row(manage, R.id.lv_address, 1);
    }

    @Test
    public void aTypedAddressIsAddedWithItsRegionAndStreetFromTheOrderAddressList() {
        App.fresh();
        App.login(U1);
        AddressOrderListActivity list = App.start(AddressOrderListActivity.class);
        // Starts from the order address list, whose manage link opens the same add screen.
        row(list, R.id.lv_address, 0);
        list.findViewById(R.id.tv_manage).performClick();
        AddressAddActivity add = next(list, AddressAddActivity.class);
        search(add, "幸福小区");
        // The stub does not know this estate name, so the search shows a toast. The name is still
        // saved as villageName, as the last assertion shows.
        assertEquals("暂无小区信息", toast());
        add.findViewById(R.id.ll_address_district).performClick();
        AddressProvinceActivity province = next(add, AddressProvinceActivity.class);
        // Province and city are both picked on the one province list, which then opens the
        // district screen. Each screen is closed with back() in turn.
        pick(province, R.id.lv_province, "江苏省");
        pick(province, R.id.lv_province, "南京市");
        AddressDistrictActivity district = next(province, AddressDistrictActivity.class);
        pick(district, R.id.lv_district, "玄武区");
        back(province, district);
        back(add, province);
        assertEquals("江苏省 南京市 玄武区", text(add, R.id.tv_address_district));
        add.findViewById(R.id.ll_address_street).performClick();
        AddressStreetActivity street = next(add, AddressStreetActivity.class);
        pick(street, R.id.lv_street, "玄武门街道");
        back(add, street);
        type(add, R.id.et_address_floor, "玄武门路8号2楼");
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        assertEquals("地址保存成功", toast());
        back(list, add);
        // The row text joins the picks without spaces, in the order province, city, district,
        // street, then the typed detail.
        assertEquals("江苏省南京市玄武区玄武门街道玄武门路8号2楼", text(row(list, R.id.lv_address, 1), R.id.tv_user_address));
        assertEquals("幸福小区", record("addresses", shadowOf(add).getResultIntent().getStringExtra("userAddressId")).get("villageName"));
    }

    @Test
    public void addingChecksEachFieldInTurn() {
        App.fresh();
        App.login(U1);
        AddressAddActivity add = App.start(AddressAddActivity.class);
        EditText name = (EditText) add.findViewById(R.id.et_address_user_name);
        EditText tel = (EditText) add.findViewById(R.id.et_address_user_tel);
        View save = add.findViewById(R.id.btn_save);
        // Clearing the prefilled name makes the first check fail. Each later step fixes one field
        // and expects the next message.
        name.setText("");
        save.performClick();
        assertEquals("请输入收货人姓名", toast());
        name.setText("张三");
        tel.setText("");
        save.performClick();
        assertEquals("请输入收货人电话", toast());
        tel.setText(U1);
        save.performClick();
        assertEquals("请输入小区名", toast());
        search(add, "幸福小区");
        assertEquals("暂无小区信息", toast());
        // Tapping the street row before a region is set only shows a toast and starts no screen.
        add.findViewById(R.id.ll_address_street).performClick();
        assertEquals("请先选择地区", toast());
        save.performClick();
        assertEquals("请选择地区", toast());
        add.findViewById(R.id.ll_address_district).performClick();
        // The district screen's answer is faked by returning districtName and districtId extras to
        // the add screen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("districtName", "上海市 上海市 浦东新区").putExtra("districtId", "d1"));
        save.performClick();
        assertEquals("请选择街道", toast());
        add.findViewById(R.id.ll_address_street).performClick();
        AddressStreetActivity street = next(add, AddressStreetActivity.class);
        pick(street, R.id.lv_street, "花木街道");
        back(add, street);
        save.performClick();
        assertEquals("请填写详细地址,不少于5个字", toast());
        type(add, R.id.et_address_floor, "花木路5号");
        // The detail typed here is still refused with the same toast, and nothing is saved.
        save.performClick();
        assertEquals("请填写详细地址,不少于5个字", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void anEstateAddressNeedsItsRoomAndMustNotExistAlready() {
        App.fresh();
        App.login(U1);
        AddressAddActivity add = App.start(AddressAddActivity.class);
        search(add, "阳光");
        row(add, R.id.lv_sel_community, 0);
        ((ListView) add.findViewById(R.id.lv_sel_community)).performItemClick(null, 0, 0);
        add.findViewById(R.id.btn_save).performClick();
        // An estate picked without a room is refused first.
        assertEquals("请选择详细地址", toast());
        // The room at index 0 matches U1's existing authenticated address. The save is refused and
        // U1 keeps a single record.
        wheel(add, 0);
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("该认证地址已存在,请重新编辑", toast());
        assertFalse(add.isFinishing());
        assertEquals(1, StubServer.table("addresses").stream().filter(a -> "u1".equals(a.get("userId"))).count());
    }

    @Test
    public void anAddressPickedForAnOrderBecomesTheDefault() {
        App.fresh();
        addVillageAddress();
        App.login(U1);
        AddressOrderListActivity list = App.start(AddressOrderListActivity.class);
        assertEquals("田林新村", text(row(list, R.id.lv_address, 1), R.id.tv_user_community));
        ((ListView) list.findViewById(R.id.lv_address)).performItemClick(null, 1, 1);
        Looping.until(list::isFinishing);
        assertEquals("设置地址成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(0.0, record("addresses", "a1").get("isDefault"));
    }
}
