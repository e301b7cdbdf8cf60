/*
 * Covers the merchant flows reached from the Me tab: applying for a shop as a company or a person,
 * how review outcomes show on SellerActivity, editing and closing an existing shop, and
 * publishing, listing, taking down and deleting offers. The helpers seller, form, fill, date and
 * photo walk the UI as a user would. Each test then checks both the screen (toast or view
 * visibility) and the record StubServer stored. One test account starts without a shop and has
 * user record u1; the other owns org1, with the published offer bp1 and the draft bp2.
 * Camera.ready() in setUp lets every test shoot photos.
 */
package com.pelretor.homeLife.modules.me;

import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.record;
import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TagFlowLayout;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.property.PhotoActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Camera;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SellerTest {
    @Before
    public void setUp() {
        App.fresh();
        Camera.ready();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Me → 我是商家, once the shop's state is read. */
    static SellerActivity seller() {
        MeActivity me = App.start(MeActivity.class);
        me.findViewById(R.id.rl_seller).performClick();
        SellerActivity seller = (SellerActivity) App.follow();
        // Waits for the loading indicator to hide, so callers see the rows chosen from the shop's
        // status rather than the initial layout.
        Looping.until(() -> !shown(seller, R.id.progress_loading));
        return seller;
    }

    static Map<String, Object> orgOf(String user) {
        // Takes the first organization whose applicantId equals the user id, or null if there is
        // none. A user with several records yields only the first.
        return StubServer.table("organizations").stream().filter(r -> user.equals(r.get("applicantId"))).findFirst().orElse(null);
    }

    /** Fills the shop form. */
    static void fill(Activity apply, String name) {
        // All six text fields are filled but no photo is added, so a submit right after stops at
        // the photo check.
        type(apply, R.id.et_shop_name, name);
        type(apply, R.id.et_shop_address, "花木路1号");
        type(apply, R.id.et_service_tel, "021-50002222");
        type(apply, R.id.et_contact_name, "张三");
        type(apply, R.id.et_contact_tel, "13800138000");
        type(apply, R.id.et_shop_desc, "上门保洁");
    }

    /** The application form for a company (rl_company) or a person (rl_single), as WhoAmIActivity opens it. */
    static SellerApplyActivity form(int row) {
        // Each call starts a new WhoAmIActivity and so a new form, which lets one test hold
        // several forms at once.
        App.start(WhoAmIActivity.class).findViewById(row).performClick();
        return (SellerApplyActivity) App.follow();
    }

    @Test
    public void aUserWithoutAShopAppliesAsACompanyAndTheApplicationIsInReview() throws Exception {
        App.login("13800138000");
        SellerActivity seller = seller();
        // Without a shop only the apply row shows; the publish row stays hidden.
        assertTrue(shown(seller, R.id.rl_seller_apply));
        assertFalse(shown(seller, R.id.rl_seller_publish));

        seller.findViewById(R.id.rl_seller_apply).performClick();
        WhoAmIActivity who = (WhoAmIActivity) App.follow();
        who.findViewById(R.id.rl_company).performClick();
        SellerApplyActivity apply = (SellerApplyActivity) App.follow();
        // The company form hides the ID card rows.
        assertFalse(shown(apply, R.id.rl_single_front));
        fill(apply, "阳光家政");
        Camera.shoot(apply, R.id.iv_add_photo_company);
        assertEquals("申请成功", toast(apply, R.id.btn_submit));
        Looping.until(apply::isFinishing);

        // The stored application starts as NEW in the company category. A uri on businessLicPic
        // shows that the licence photo was uploaded, not just picked.
        Map<String, Object> org = orgOf("u1");
        assertEquals("NEW", org.get("status"));
        assertEquals("EFamily_Business_Company", org.get("category"));
        Map<?, ?> business = (Map<?, ?>) org.get("business");
        assertEquals("花木路1号", business.get("address"));
        assertNotNull(((Map<?, ?>) business.get("businessLicPic")).get("uri"));

        // Results are not delivered automatically here, so they are passed by hand from the form
        // to WhoAmIActivity, and from there to SellerActivity. WhoAmIActivity finishes on receipt,
        // and the seller screen then shows the review notice tv_alert in place of the apply row.
        shadowOf(who).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), null);
        assertTrue(who.isFinishing());
        shadowOf(seller).receiveResult(who.getIntent(), shadowOf(who).getResultCode(), null);
        assertTrue(shown(seller, R.id.tv_alert));
        assertFalse(shown(seller, R.id.rl_seller_apply));
    }

    @Test
    public void aPersonAppliesWithIdPhotosAndARejectionShowsItsReasonOnce() throws Exception {
        App.login("13800138000");
        SellerApplyActivity apply = form(R.id.rl_single);
        assertFalse(shown(apply, R.id.rl_company));
        fill(apply, "张三家电维修");
        Camera.shoot(apply, R.id.iv_add_photo_front);
        Camera.shoot(apply, R.id.iv_add_photo_back);
        assertEquals("申请成功", toast(apply, R.id.btn_submit));
        // For a person the ID card photos are stored on the user's profile, while the organization
        // record carries the person category.
        Map<?, ?> profile = (Map<?, ?>) record("users", "u1").get("userProfile");
        assertNotNull(profile.get("frontIdCardPic"));
        assertNotNull(profile.get("backIdCardPic"));
        Map<String, Object> org = orgOf("u1");
        assertEquals("EFamily_Business_Person", org.get("category"));

        // Marks the application REJECT with a reason on the stub server, as a reviewer would.
        StubServer.review("organizations", (String) org.get("id"), "REJECT", "证件照片不清晰");
        SellerActivity seller = seller();
        assertTrue(shown(seller, R.id.rl_seller_apply));
        // Opening the seller screen after a rejection starts SellerFailedActivity by itself,
        // showing the reviewer's reason.
        SellerFailedActivity failed = (SellerFailedActivity) App.follow();
        assertEquals("证件照片不清晰", text(failed, R.id.tv_wrong));
        failed.findViewById(R.id.btn_return).performClick();
        assertTrue(failed.isFinishing());
        // Opening the seller screen a second time starts nothing, so the reason is shown once
        // only.
        seller();
        assertNull(App.started());
    }

    @Test
    public void theFormWantsEachFieldAndPhotoAndTheServerRefusesASecondApplicationOrATakenName() throws Exception {
        App.login("13800138000");
        SellerApplyActivity apply = form(R.id.rl_company);
        // On an empty form the contact name is the first field checked.
        assertEquals("联系人姓名不能为空", toast(apply, R.id.btn_submit));
        // Each step fills the field the previous toast named and expects the next message. The
        // checks therefore run contact name, contact phone, shop address, shop name and finally
        // the licence photo. The same text goes into every field, because at this stage only
        // emptiness is checked.
        Object[][] steps = {{R.id.et_contact_name, "联系人电话不能为空"}, {R.id.et_contact_tel, "店铺地址不能为空"},
                {R.id.et_shop_address, "店铺名称不能为空"}, {R.id.et_shop_name, "请上传营业执照"}};
        for (Object[] step : steps) {
            type(apply, (Integer) step[0], "好邻居生鲜");
            assertEquals(step[1], toast(apply, R.id.btn_submit));
        }
        // A person form with every text field filled but no ID photos stops at the ID card check.
        SellerApplyActivity person = form(R.id.rl_single);
        fill(person, "张三家电维修");
        assertEquals("请上传身份证", toast(person, R.id.btn_submit));

        // With the licence added, every local check passes, but the server refuses the name
        // because org1 already uses it.
        Camera.shoot(apply, R.id.iv_add_photo_company);
        assertEquals("店铺已存在", toast(apply, R.id.btn_submit));
        // Renaming on the same form is enough; the photo already taken is kept.
        type(apply, R.id.et_shop_name, "阳光家政");
        assertEquals("申请成功", toast(apply, R.id.btn_submit));
        // A second application from the same user, while the first is still in review, is refused
        // by the server.
        SellerApplyActivity again = form(R.id.rl_company);
        fill(again, "阳光家政二店");
        Camera.shoot(again, R.id.iv_add_photo_company);
        assertEquals("正在审核中，请勿重复提交", toast(again, R.id.btn_submit));
    }

    @Test
    public void aShopkeeperEditsTheShopsContactButNotItsName() {
        App.login("13900139000");
        SellerActivity seller = seller();
        assertFalse(shown(seller, R.id.rl_seller_apply));
        seller.findViewById(R.id.rl_seller_data_manage).performClick();
        SellerApplyActivity edit = (SellerApplyActivity) App.follow();
        EditText name = (EditText) edit.findViewById(R.id.et_shop_name);
        assertEquals("好邻居生鲜", name.getText().toString());
        // In edit mode the shop name is prefilled and disabled, so only the contact and other
        // fields can change.
        assertFalse(name.isEnabled());
        type(edit, R.id.et_contact_name, "");
        // The edit form reports an empty contact with its own combined message, unlike the
        // application form.
        assertEquals("联系人或联系电话不能为空", toast(edit, R.id.btn_submit));
        type(edit, R.id.et_contact_name, "王五");
        assertEquals("申请成功", toast(edit, R.id.btn_submit));
        assertTrue(edit.isFinishing());
        // The new contact is written into org1's business map under contectPeople.
        assertEquals("王五", ((Map<?, ?>) record("organizations", "org1").get("business")).get("contectPeople"));
    }

    @Test
    public void aShopkeeperClosesTheShop() {
        App.login("13900139000");
        SellerActivity seller = seller();
        seller.findViewById(R.id.rl_seller_close).performClick();
        // confirm() accepts the confirmation dialog that the close row opens.
        confirm();
        // After closing, the apply row returns, the close row hides and org1 is stored as
        // DISABLED.
        Looping.until(() -> shown(seller, R.id.rl_seller_apply));
        assertEquals("商户关闭成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(seller, R.id.rl_seller_close));
        assertEquals("DISABLED", record("organizations", "org1").get("status"));
    }

    /** Picks the day that is the given number of days from today in the date field's picker. */
    static String date(ProductPublishActivity publish, int field, int days) {
        // The target day is today plus days; for example, -1 gives yesterday, which the screen
        // must reject.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Clearing toasts first means any toast seen afterwards comes from this pick only.
        ShadowToast.reset();
        publish.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback and any toast before the caller checks
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the picked day as yyyy-MM-dd, the format the date fields display once a pick is
        // accepted.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Adds a camera photo through the grid's last cell. */
    static void photo(ProductPublishActivity publish) throws Exception {
        GridView grid = (GridView) publish.findViewById(R.id.gridview_photo);
        // Waits until the grid has laid out every adapter item, so its last child is the add cell.
        Looping.until(() -> grid.getChildCount() == grid.getAdapter().getCount());
        // The last cell adds a photo; photos already taken sit before it.
        Camera.shoot(publish, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_repair_gridview_item));
    }

    @Test
    public void aShopkeeperPublishesAnOfferWithATagDatesAndAPhoto() throws Exception {
        App.login("13900139000");
        SellerActivity seller = seller();
        seller.findViewById(R.id.rl_seller_publish).performClick();
        ProductPublishActivity publish = (ProductPublishActivity) App.follow();
        TagFlowLayout tags = (TagFlowLayout) publish.findViewById(R.id.flowlayout);
        // The three tags load from the server; the second one is then picked, and it appears as
        // the first entry of the stored offer's preferentialList.
        Looping.until(() -> tags.getChildCount() == 3);
        tags.getChildAt(1).performClick();
        type(publish, R.id.et_title, "上门保洁");
        type(publish, R.id.et_detail, "两小时起");
        // A start date of tomorrow and an end date 30 days out pass every date-order rule.
        String start = date(publish, R.id.tv_start_hint, 1);
        String end = date(publish, R.id.tv_end_hint, 30);
        assertEquals(start, text(publish, R.id.tv_start_hint));
        assertEquals(end, text(publish, R.id.tv_end_hint));
        photo(publish);
        assertEquals("发布成功", toast(publish, R.id.btn_publish));

        List<Map<String, Object>> products = StubServer.table("products");
        // The newly published offer is the last row of the products table.
        Map<String, Object> offer = products.get(products.size() - 1);
        assertEquals("上门保洁", offer.get("name"));
        assertEquals("ACTIVE", offer.get("status"));
        assertEquals("org1", offer.get("organizationId"));
        assertEquals("新店特惠", ((Map<?, ?>) ((List<?>) offer.get("preferentialList")).get(0)).get("name"));
        assertNotNull(((Map<?, ?>) offer.get("topPic")).get("uri"));
    }

    @Test
    public void aPhotoIsPreviewedAndALongPressDeletesIt() throws Exception {
        App.login("13900139000");
        ProductPublishActivity publish = App.start(ProductPublishActivity.class);
        photo(publish);
        GridView grid = (GridView) publish.findViewById(R.id.gridview_photo);
        // After one photo the grid holds two cells: the photo at index 0 and the add cell after
        // it.
        Looping.until(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.iv_repair_gridview_item).performClick();
        PhotoActivity preview = (PhotoActivity) App.follow();
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());
        grid.getChildAt(0).findViewById(R.id.iv_repair_gridview_item).performLongClick();
        confirm();
        // Only the add cell remains once the long press is confirmed.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theManagedListShowsThePublishedOfferWhichIsTakenDown() {
        App.login("13900139000");
        SellerActivity seller = seller();
        seller.findViewById(R.id.rl_seller_publish_manage).performClick();
        ProductListActivity2 list = (ProductListActivity2) App.follow();
        RecyclerView offers = (RecyclerView) list.findViewById(R.id.lv_door);
        Looping.until(() -> offers.getChildCount() > 0);
        // The managed list shows just bp1, so the first tv_title found belongs to it.
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("有机蔬菜套餐", text(list, R.id.tv_title));
        list.findViewById(R.id.rl).performClick();
        ProductPublishActivity publish = (ProductPublishActivity) App.follow();
        assertEquals("有机蔬菜套餐", text(publish, R.id.et_title));
        // A published offer's button reads 下架 and archives the offer: bp1 stays stored with status
        // ARCHIVE.
        assertEquals("下架", text(publish, R.id.btn_del));
        publish.findViewById(R.id.btn_del).performClick();
        confirm();
        Looping.until(publish::isFinishing);
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ARCHIVE", record("products", "bp1").get("status"));
    }

    @Test
    public void theTabbedListShowsPublishedOffersAndDraftsAndADraftIsDeleted() {
        App.login("13900139000");
        ProductListActivity list = App.start(ProductListActivity.class);
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        // Page 0 of the pager holds published offers and page 1 holds drafts, each with its own
        // lv_door list.
        RecyclerView published = (RecyclerView) pager.getChildAt(0).findViewById(R.id.lv_door);
        RecyclerView drafts = (RecyclerView) pager.getChildAt(1).findViewById(R.id.lv_door);
        Looping.until(() -> published.getChildCount() > 0 && drafts.getChildCount() > 0);
        assertEquals("有机蔬菜套餐", text(published.getChildAt(0), R.id.tv_title));
        assertEquals(1, drafts.getAdapter().getItemCount());
        drafts.getChildAt(0).performClick();
        ProductPublishActivity draft = (ProductPublishActivity) App.follow();
        // A draft's button reads 删除 and removes the record entirely instead of archiving it.
        assertEquals("删除", text(draft, R.id.btn_del));
        draft.findViewById(R.id.btn_del).performClick();
        confirm();
        Looping.until(draft::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(record("products", "bp2"));
    }

    @Test
    public void publishingWantsATitleDatesInOrderFromTodayAndAPhoto() {
        App.login("13900139000");
        ProductPublishActivity publish = App.start(ProductPublishActivity.class);
        // The title is checked before the dates, and the dates before the photos.
        assertEquals("请填写标题", toast(publish, R.id.btn_publish));
        type(publish, R.id.et_title, "上门保洁");
        assertEquals("请选择日期", toast(publish, R.id.btn_publish));

        // Each rejected pick must raise a toast naming the broken rule. Because date() clears
        // toasts first, that toast can only come from the pick just made. Picks run today,
        // yesterday for the start, five days out for the end, then ten days out for the start,
        // past the end date.
        String today = date(publish, R.id.tv_start_hint, 0);
        date(publish, R.id.tv_start_hint, -1);
        assertEquals("起始日期不得小于当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(publish, R.id.tv_start_hint));
        String end = date(publish, R.id.tv_end_hint, 5);
        date(publish, R.id.tv_start_hint, 10);
        assertEquals("结束日期不得小于起始日期", ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(publish, R.id.tv_start_hint));
        date(publish, R.id.tv_end_hint, 2);
        assertEquals("结束时间不得小于起始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(end, text(publish, R.id.tv_end_hint));
        date(publish, R.id.tv_end_hint, -1);
        assertEquals("结束日期不得小于当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(publish, R.id.tv_end_hint));
        // With a title and valid dates in place, the missing photo is the last check left.
        assertEquals("请上传至少一张图片", toast(publish, R.id.btn_publish));
    }
}
