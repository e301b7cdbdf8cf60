package com.pelretor.homeLife.modules.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    static final String U1 = "13800138000", U2 = "13900139000";

    /** Logs the user in and opens Me → addresses, as a user does, with the list shown. */
    static AddressNewManageActivity manage(String phone) {
        login(phone);
        MeActivity me = App.start(MeActivity.class);
        while (App.started() != null) {
        }
        me.findViewById(R.id.rl_address_manage).performClick();
        AddressNewManageActivity manage = (AddressNewManageActivity) App.follow();
        while (shadowOf(manage).getNextStartedActivityForResult() != null) {
        }
        row(manage, R.id.lv_address, 0);
        return manage;
    }

    static void login(String phone) {
        App.login(phone, "123456");
        ShadowToast.reset();
    }

    static View row(Activity a, int list, int i) {
        ListView lv = (ListView) a.findViewById(list);
        Looping.until(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The screen `from` started for a result, run. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps the row of a place list (province, city, district, street) showing name, once it is loaded. */
    static void pick(Activity a, int list, String name) {
        ListView lv = (ListView) a.findViewById(list);
        int[] at = {-1};
        Looping.until(() -> {
            Adapter ad = lv.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (name.equals(text(ad.getView(i, null, lv), R.id.tv_province))) at[0] = i;
            }
            return at[0] >= 0;
        });
        lv.performItemClick(null, at[0], at[0]);
    }

    static AlertDialog dialog() {
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void toast(String expected) {
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    static void search(Activity add, String name) {
        EditText et = (EditText) add.findViewById(R.id.et_sel_community_search);
        et.setText(name);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Picks the room `room` of the first building on the wheel of an authenticated estate. */
    static void wheel(Activity a, int room) {
        a.findViewById(R.id.tv_address_floor).performClick();
        AlertDialog d = dialog();
        ((WheelView) d.findViewById(R.id.wheel_room)).setCurrentItem(room);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** A dialog button tells its listener through the main looper. */
    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/efamilySvc/gwn" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A second address of u1, in the unauthenticated estate 田林新村. */
    static void addVillageAddress() throws Exception {
        post("/s/userAddress/add?token=" + StubServer.token(U1), "{\"type\":\"VILLAGE\",\"villageId\":\"v3\","
                + "\"address\":\"5号楼202室\",\"contactPeople\":\"张三\",\"contactTel\":\"13800138000\",\"isDefault\":0}");
    }

    static Map<String, Object> address(String id) {
        for (Map<String, Object> a : StubServer.table("addresses")) {
            if (id.equals(a.get("id"))) return a;
        }
        return null;
    }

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
        assertEquals(R.drawable.key_open, image(row, R.id.tv_apply));
        Door door = new Door();
        EventBus.getDefault().register(door);
        row.findViewById(R.id.tv_apply).performClick();
        EventBus.getDefault().unregister(door);
        assertEquals(EventManager.TYPE_OPEN_DOOR_CLICK, door.event.getType());
        assertEquals("v1-b1-101", door.event.getAddress().getId());
    }

    @Test
    public void aKeyIsAppliedForAndARejectionShowsItsReasonAndAppliesAgain() throws Exception {
        App.fresh();
        AddressNewManageActivity manage = manage(U2);
        assertEquals(R.drawable.key_apply, image(row(manage, R.id.lv_address, 0), R.id.tv_apply));
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_apply).performClick();
        Intent apply = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(KeyApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("v1-b1-102", ((UserAddress) apply.getSerializableExtra("address")).getVillageAddress().getId());

        JsonObject sent = post("/s/opendoor/key/apply?token=" + StubServer.token(U2),
                "{\"villageId\":\"v1\",\"building\":\"1号楼\",\"room\":\"102\"}");
        StubServer.review("doorValidates", sent.getAsJsonObject("villageDoorValidate").get("id").getAsString(), "REJECT", "照片不清晰");
        shadowOf(manage).receiveResult(apply, Activity.RESULT_OK, null);
        Looping.until(() -> image(row(manage, R.id.lv_address, 0), R.id.tv_apply) == R.drawable.key_apply_fail);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_apply).performClick();
        AlertDialog reason = dialog();
        assertEquals("照片不清晰", shadowOf(reason).getMessage().toString());
        click(reason, DialogInterface.BUTTON_NEGATIVE); // 再次申请
        assertEquals(KeyApplyActivity.class.getName(), shadowOf(manage).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anAddressIsDeletedOnceConfirmed() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = dialog();
        assertEquals("确定要删除该地址吗？", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        toast("删除地址成功");
        assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_bg).getVisibility());
        assertEquals(null, address("a1"));
    }

    @Test
    public void anotherAddressIsMadeTheDefault() throws Exception {
        App.fresh();
        addVillageAddress();
        AddressNewManageActivity manage = manage(U1);
        View second = row(manage, R.id.lv_address, 1);
        assertEquals("设为默认", text(second, R.id.cb_default_address));
        second.findViewById(R.id.cb_default_address).performClick();
        toast("设置默认地址成功");
        assertEquals(0.0, address("a1").get("isDefault"));
        assertEquals(1, StubServer.table("addresses").stream().filter(a -> Double.valueOf(1).equals(a.get("isDefault"))
                && "VILLAGE".equals(a.get("type"))).count());
    }

    @Test
    public void anAuthenticatedAddressIsEditedWithAnotherRoom() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 0).findViewById(R.id.tv_edit).performClick();
        AddressUpdateActivity update = next(manage, AddressUpdateActivity.class);
        assertEquals("上海市 上海市 浦东新区", text(update.getWindow().getDecorView(), R.id.tv_address_district));
        ((EditText) update.findViewById(R.id.et_address_user_name)).setText("张小三");
        wheel(update, 2);
        assertEquals("1号楼  201", text(update.getWindow().getDecorView(), R.id.tv_address_floor));
        update.findViewById(R.id.btn_save).performClick();
        Looping.until(update::isFinishing);
        toast("地址修改成功");
        assertEquals("张小三", address("a1").get("contactPeople"));
        assertEquals("v1-b1-201", ((Map<?, ?>) address("a1").get("villageAddress")).get("id"));
        back(manage, update);
        Looping.until(() -> "张小三".equals(text(row(manage, R.id.lv_address, 0), R.id.tv_user_name)));
    }

    @Test
    public void editingChecksNamePhoneAndDetail() throws Exception {
        App.fresh();
        addVillageAddress();
        AddressNewManageActivity manage = manage(U1);
        row(manage, R.id.lv_address, 1).findViewById(R.id.tv_edit).performClick();
        AddressUpdateActivity update = next(manage, AddressUpdateActivity.class);
        EditText name = (EditText) update.findViewById(R.id.et_address_user_name);
        EditText tel = (EditText) update.findViewById(R.id.et_address_user_tel);
        EditText detail = (EditText) update.findViewById(R.id.et_address_floor);
        assertEquals("5号楼202室", detail.getText().toString());
        String[][] cases = {{"", "1", "12345", "请输入收货人姓名"}, {"张三", "", "12345", "请输入收货人电话"},
                {"张三", "1", "", "请填写详细地址,不少于5个字"}, {"张三", "1", "1234", "请填写详细地址,不少于5个字"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            tel.setText(c[1]);
            detail.setText(c[2]);
            update.findViewById(R.id.btn_save).performClick();
            toast(c[3]);
        }
        assertFalse(update.isFinishing());
    }

    @Test
    public void anAddressInAnAuthenticatedEstateIsAddedWithItsRoom() {
        App.fresh();
        AddressNewManageActivity manage = manage(U1);
        manage.findViewById(R.id.btn_add_address).performClick();
        AddressAddActivity add = next(manage, AddressAddActivity.class);
        View screen = add.getWindow().getDecorView();
        assertEquals("张三", text(screen, R.id.et_address_user_name));
        assertEquals(U1, text(screen, R.id.et_address_user_tel));
        Looping.until(() -> add.findViewById(R.id.rl_address_default).getVisibility() == View.GONE); // u1 has a default
        search(add, "阳光");
        row(add, R.id.lv_sel_community, 0);
        ((ListView) add.findViewById(R.id.lv_sel_community)).performItemClick(null, 0, 0);
        assertEquals("上海市 上海市 浦东新区", text(screen, R.id.tv_address_district));
        assertEquals("花木街道", text(screen, R.id.tv_address_street));
        wheel(add, 1);
        assertEquals("1号楼  102", text(screen, R.id.tv_address_floor));
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        toast("地址保存成功");
        Map<String, Object> saved = address(shadowOf(add).getResultIntent().getStringExtra("userAddressId"));
        assertEquals("AUTH", saved.get("type"));
        assertEquals("v1-b1-102", ((Map<?, ?>) saved.get("villageAddress")).get("id"));
        assertEquals(0.0, saved.get("isDefault"));
        back(manage, add);
        row(manage, R.id.lv_address, 1);
    }

    @Test
    public void aTypedAddressIsAddedWithItsRegionAndStreetFromTheOrderAddressList() {
        App.fresh();
        login(U1);
        AddressOrderListActivity list = App.start(AddressOrderListActivity.class);
        row(list, R.id.lv_address, 0);
        list.findViewById(R.id.tv_manage).performClick();
        AddressAddActivity add = next(list, AddressAddActivity.class);
        search(add, "幸福小区");
        toast("暂无小区信息");
        add.findViewById(R.id.ll_address_district).performClick();
        AddressProvinceActivity province = next(add, AddressProvinceActivity.class);
        pick(province, R.id.lv_province, "江苏省");
        pick(province, R.id.lv_province, "南京市");
        AddressDistrictActivity district = next(province, AddressDistrictActivity.class);
        pick(district, R.id.lv_district, "玄武区");
        back(province, district);
        back(add, province);
        assertEquals("江苏省 南京市 玄武区", text(add.getWindow().getDecorView(), R.id.tv_address_district));
        add.findViewById(R.id.ll_address_street).performClick();
        AddressStreetActivity street = next(add, AddressStreetActivity.class);
        pick(street, R.id.lv_street, "玄武门街道");
        back(add, street);
        ((EditText) add.findViewById(R.id.et_address_floor)).setText("玄武门路8号2楼");
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        toast("地址保存成功");
        back(list, add);
        assertEquals("江苏省南京市玄武区玄武门街道玄武门路8号2楼", text(row(list, R.id.lv_address, 1), R.id.tv_user_address));
        assertEquals("幸福小区", address(shadowOf(add).getResultIntent().getStringExtra("userAddressId")).get("villageName"));
    }

    @Test
    public void addingChecksEachFieldInTurn() {
        App.fresh();
        login(U1);
        AddressAddActivity add = App.start(AddressAddActivity.class);
        EditText name = (EditText) add.findViewById(R.id.et_address_user_name);
        EditText tel = (EditText) add.findViewById(R.id.et_address_user_tel);
        View save = add.findViewById(R.id.btn_save);
        name.setText("");
        save.performClick();
        toast("请输入收货人姓名");
        name.setText("张三");
        tel.setText("");
        save.performClick();
        toast("请输入收货人电话");
        tel.setText(U1);
        save.performClick();
        toast("请输入小区名");
        search(add, "幸福小区");
        toast("暂无小区信息");
        add.findViewById(R.id.ll_address_street).performClick();
        toast("请先选择地区");
        save.performClick();
        toast("请选择地区");
        add.findViewById(R.id.ll_address_district).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("districtName", "上海市 上海市 浦东新区").putExtra("districtId", "d1"));
        save.performClick();
        toast("请选择街道");
        add.findViewById(R.id.ll_address_street).performClick();
        AddressStreetActivity street = next(add, AddressStreetActivity.class);
        pick(street, R.id.lv_street, "花木街道");
        back(add, street);
        save.performClick();
        toast("请填写详细地址,不少于5个字");
        ((EditText) add.findViewById(R.id.et_address_floor)).setText("花木路5号");
        save.performClick();
        toast("请填写详细地址,不少于5个字");
        assertFalse(add.isFinishing());
    }

    @Test
    public void anEstateAddressNeedsItsRoomAndMustNotExistAlready() {
        App.fresh();
        login(U1);
        AddressAddActivity add = App.start(AddressAddActivity.class);
        search(add, "阳光");
        row(add, R.id.lv_sel_community, 0);
        ((ListView) add.findViewById(R.id.lv_sel_community)).performItemClick(null, 0, 0);
        add.findViewById(R.id.btn_save).performClick();
        toast("请选择详细地址");
        wheel(add, 0);
        add.findViewById(R.id.btn_save).performClick();
        toast("该认证地址已存在,请重新编辑");
        assertFalse(add.isFinishing());
        assertEquals(1, StubServer.table("addresses").stream().filter(a -> "u1".equals(a.get("userId"))).count());
    }

    @Test
    public void anAddressPickedForAnOrderBecomesTheDefault() throws Exception {
        App.fresh();
        addVillageAddress();
        login(U1);
        AddressOrderListActivity list = App.start(AddressOrderListActivity.class);
        assertEquals("田林新村", text(row(list, R.id.lv_address, 1), R.id.tv_user_community));
        ((ListView) list.findViewById(R.id.lv_address)).performItemClick(null, 1, 1);
        Looping.until(list::isFinishing);
        toast("设置地址成功");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(0.0, address("a1").get("isDefault"));
    }
}
