/*
 * Robolectric tests of the nearby-offers list (DoorActivity) and an offer's detail
 * (DoorDetailActivity). offers polls until every fragment tab has finished loading, then maps each
 * tab's "args" argument to its row count. firstTab waits for rows in the first tab, and
 * detailOfFirstOffer chains the two to open the first offer. The tests cover the listing, dialling
 * the merchant after a confirmation, the merchant's other offers, and star rating, which needs a
 * login.
 */
package com.pelretor.homeLife.modules.door;

import static com.pelretor.testutil.App.text;
import static com.pelretor.testutil.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** 家门口: the offers of the merchants near the current estate (home tab → 周边商户). */
@RunWith(RobolectricTestRunner.class)
public class DoorActivityTest {
    @Before
    public void setUp() {
        App.fresh();
    }

    private static DoorActivity nearby() {
        return (DoorActivity) App.fromHome(3); // 周边商户
    }

    /** The number of offers each tab lists, by tab title, once every tab has its list. */
    private static Map<String, Integer> offers(DoorActivity door) {
        Map<String, Integer> offers = new HashMap<>();
        // The map is cleared on each poll, so counts from an unfinished pass never survive into
        // the result.
        Looping.until(() -> {
            offers.clear();
            for (Fragment tab : door.getSupportFragmentManager().getFragments()) {
                // A tab with no view yet, or with its spinner still showing, ends this pass with
                // false, and the test polls again.
                if (tab.getView() == null || tab.getView().findViewById(R.id.progress_loading).getVisibility() == View.VISIBLE) {
                    return false;
                }
                RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.lv_door);
                offers.put(tab.getArguments().getString("args"), list.getAdapter().getItemCount());
            }
            // An empty fragment list gives an empty map, so the wait goes on instead of passing
            // with nothing.
            return !offers.isEmpty();
        });
        return offers;
    }

    private static RecyclerView firstTab(DoorActivity door) {
        // Takes the fragment at index 0 in getFragments order as the first tab.
        RecyclerView list = (RecyclerView) door.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.lv_door);
        // Rows exist only after layout, so the test waits for at least one child.
        Looping.until(() -> list.getChildCount() > 0);
        return list;
    }

    private static DoorDetailActivity detailOfFirstOffer() {
        DoorActivity door = nearby();
        // Called only to wait until every tab has loaded; the map is discarded.
        offers(door);
        firstTab(door).getChildAt(0).findViewById(R.id.rl).performClick();
        return (DoorDetailActivity) App.follow();
    }

    @Test
    public void theOffersNearTheEstateAreListedByPreferentialCategory() {
        DoorActivity door = nearby();
        Map<String, Integer> offers = offers(door);
        // An empty tab still appears with 0, as 新店特惠 shows, rather than being left out of the map.
        assertEquals(4, offers.size());
        assertEquals(1, (int) offers.get("全部"));
        assertEquals(1, (int) offers.get("满减"));
        assertEquals(0, (int) offers.get("新店特惠"));
        // The back arrow is hidden on the list opened from home; it is shown on one merchant's
        // list, as checked further down.
        assertEquals(View.GONE, door.findViewById(R.id.iv_nav).getVisibility());
        View offer = firstTab(door).getChildAt(0);
        assertEquals("有机蔬菜套餐", text(offer, R.id.tv_title));
        assertEquals("上海好邻居生鲜有限公司", text(offer, R.id.tv_door_shop));
    }

    @Test
    public void anOfferShowsItsMerchantsOtherOffersAndCallsTheMerchant() {
        DoorDetailActivity detail = detailOfFirstOffer();
        assertEquals("有机蔬菜套餐", text(detail, R.id.tv_title));
        assertEquals("花木路102号", text(detail, R.id.tv_door_shop_address));

        detail.findViewById(R.id.iv_phone_call).performClick();
        // The call needs a confirmation first; the dial intent comes only after the positive
        // button, so the test polls for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = App.started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:021-50001111", call.getDataString());

        detail.findViewById(R.id.rl_more_pre).performClick();
        DoorActivity shop = (DoorActivity) App.follow();
        assertEquals(1, (int) offers(shop).get("全部")); // its draft is not offered
        assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_nav).getVisibility());
        firstTab(shop).getChildAt(0).findViewById(R.id.rl).performClick();
        DoorDetailActivity again = (DoorDetailActivity) App.follow();
        // A detail opened from the merchant's own list hides the more-offers row.
        assertEquals(View.GONE, again.findViewById(R.id.rl_more_pre).getVisibility());
        shop.findViewById(R.id.iv_nav).performClick();
        // On the merchant's list, the back arrow finishes the screen.
        assertTrue(shop.isFinishing());
    }

    private static String rate(DoorDetailActivity detail, int stars) {
        // Reset so that toast() returns this rating's toast and no earlier one.
        ShadowToast.reset();
        detail.findViewById(R.id.rl_rating).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        // Confirms the dialog with the stars set on its RatingBar.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    @Test
    public void ratingAnOfferNeedsALoginAndAtLeastOneStar() {
        DoorDetailActivity detail = detailOfFirstOffer();
        detail.findViewById(R.id.rl_rating).performClick();
        // Without a login, tapping the rating row starts LoginActivity instead of opening the
        // dialog.
        assertEquals(LoginActivity.class.getName(), App.started().getComponent().getClassName());

        App.login("13800138000");
        // Zero stars are refused; three are accepted and shown both as "3星" and on the detail's
        // rating bar.
        assertEquals("评分失败", rate(detail, 0));
        assertEquals("评分成功", rate(detail, 3));
        assertEquals("3星", text(detail, R.id.tv_rate));
        assertEquals(3f, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0.01);
    }
}
