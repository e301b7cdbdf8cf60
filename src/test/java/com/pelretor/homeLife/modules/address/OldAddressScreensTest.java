/*
 * Drives the profile-based address list and address editor under Robolectric against the stub
 * server, checking rows, authentication icons, the selection result, deletion, and two ways of
 * adding an address. Helpers build each test's state in the order the app needs it. profile()
 * seeds the server user's estates, list() and add() open the screens from a caller as the app
 * would, and room() picks from the building wheel. villageInfos() reads back what the screens
 * saved on the server. Every test starts from App.fresh() and builds its own user, so the indices
 * the assertions read (row 0, estate entry 0 or 1) hold only for the state that test set up.
 */
package com.pelretor.homeLife.modules.address;

import static com.pelretor.testutil.App.back;
import static com.pelretor.testutil.App.confirm;
import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.image;
import static com.pelretor.testutil.App.next;
import static com.pelretor.testutil.App.post;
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
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.homepage.SelectCommunityActivity;
import com.pelretor.homeLife.modules.me.AddressListActivity;
import com.pelretor.homeLife.modules.me.AddressManageActivity;
import com.pelretor.homeLife.modules.me.VillageAddressInfo;
import com.pelretor.homeLife.service.LocationService;
import com.pelretor.pickaddress.wheel.widget.views.WheelView;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The older address screens, profile based: AddressListActivity and AddressManageActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldAddressScreensTest {
    /** u1 in the home estate 阳光花园, with room 101 there and a typed address in 田林新村 in the profile. */
    private static void profile() {
        // The user must be signed in and on the home page before the profile save below, because
        // the post is made as that user.
        App.login("13800138000");
        App.home();
        // The saved profile puts the home estate first, holding a structured room with an id. The
        // second estate has only a free-text addressList, which is why villageInfos().get(1) is
        // the typed-address estate in the deletion test.
        post("13800138000", "/s/user/save", "{\"propertyUserProfile\":{\"villageInfoList\":["
                + "{\"villageId\":\"v1\",\"villageName\":\"阳光花园\",\"villageAddressList\":[{\"id\":\"v1-b1-101\","
                + "\"villageId\":\"v1\",\"building\":\"1号楼\",\"room\":\"101\"}]},"
                + "{\"villageId\":\"v3\",\"villageName\":\"田林新村\",\"addressList\":[\"8号楼303室\"]}]}}");
    }

    /**
     * A bare Activity stands in as the caller so launchMe builds the real launch intent. With
     * select true, the list returns the tapped address as its result, as anAddressIsSelected
     * checks.
     */
    private static AddressListActivity list(boolean select) {
        Activity from = App.start(Activity.class);
        AddressListActivity.launchMe(from, null, select, false);
        // next() takes the intent the caller started and brings the list up from it, since
        // Robolectric does not start the target screen by itself.
        return next(from, AddressListActivity.class);
    }

    private static AddressManageActivity add(AddressListActivity list) {
        // The editor is reached only through the list's add button, so it gets whatever extras the
        // list passes.
        list.findViewById(R.id.btn_add_address).performClick();
        return next(list, AddressManageActivity.class);
    }

    /** Opens the building/room wheel once the rooms are loaded and picks a room of the first building. */
    private static void room(AddressManageActivity add, int room) {
        // The rooms load asynchronously and a ProgressDialog shows meanwhile. The click is
        // therefore repeated on every poll until a shown dialog that is not the progress one, the
        // wheel dialog, is up.
        Looping.until(() -> {
            add.findViewById(R.id.rl_choose_building).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        ((WheelView) dialog().findViewById(R.id.wheel_room)).setCurrentItem(room);
        // Confirming writes the pick into the editor. Index 1 gives room 102 of the first building
        // and index 0 gives room 101, the one profile() already saved.
        confirm();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> villageInfos() {
        // This reads the server's first user row directly, so checks see what the screen stored,
        // not what it displays.
        Map<String, Object> u1 = StubServer.table("users").get(0);
        return (List<Map<String, Object>>) ((Map<String, Object>) u1.get("propertyUserProfile")).get("villageInfoList");
    }

    @Test
    public void listsTheAddressesWithTheirAuthenticationAndDeletesOneOnceConfirmed() {
        App.fresh();
        profile();
        AddressListActivity list = list(false);
        View current = row(list, R.id.lv_address_current, 0);
        assertEquals("阳光花园 1号楼 101", text(current, R.id.tv_address));
        // The authentication icon of the room arrives after the row text, so it is polled. The
        // typed address is read at once with the failed icon.
        Looping.until(() -> image(row(list, R.id.lv_address_current, 0), R.id.iv_status) == R.drawable.auth_done);
        View other = row(list, R.id.lv_address_other, 0);
        assertEquals("8号楼303室", text(other, R.id.tv_address));
        assertEquals(R.drawable.auth_failed, image(other, R.id.iv_status));

        ListView lv = (ListView) list.findViewById(R.id.lv_address_other);
        // The long-click listener is called directly with the row and position 0; a long press is
        // what brings up the delete confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, other, 0, 0);
        AlertDialog confirm = dialog();
        assertEquals("是否删除该地址？", shadowOf(confirm).getMessage().toString());
        confirm();
        // The test waits until the other-addresses header hides, which happens once that list is
        // empty after the deletion. The server copy of the second estate must then have an empty
        // addressList.
        Looping.until(() -> list.findViewById(R.id.tv_other).getVisibility() == View.GONE);
        assertEquals(0, ((List<?>) villageInfos().get(1).get("addressList")).size());
    }

    @Test
    public void anAddressIsSelected() {
        App.fresh();
        profile();
        AddressListActivity list = list(true);
        ((ListView) list.findViewById(R.id.lv_address_current)).performItemClick(row(list, R.id.lv_address_current, 0), 0, 0);
        // In select mode, a tap finishes the list with RESULT_OK and the chosen VillageAddressInfo
        // under "intent_address". Its id is the one profile() seeded.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        VillageAddressInfo picked = (VillageAddressInfo) shadowOf(list).getResultIntent().getSerializableExtra("intent_address");
        assertEquals("v1-b1-101", picked.getVillageAddress().getId());
    }

    @Test
    public void aRoomOfTheCurrentEstateIsAddedAndListed() {
        App.fresh();
        App.login("13800138000");
        App.home();
        AddressListActivity list = list(false);
        // With no profile saved, the list shows its empty background. The test waits for it so
        // loading is over before the editor opens.
        Looping.until(() -> list.findViewById(R.id.iv_bg).getVisibility() == View.VISIBLE);
        AddressManageActivity add = add(list);
        // The editor starts on the home estate.
        assertEquals("阳光花园", text(add, R.id.tv_current_village));
        room(add, 1);
        // The editor joins building and room with two spaces, while the list row below uses single
        // spaces and prefixes the estate.
        assertEquals("1号楼  102", ((EditText) add.findViewById(R.id.et_building)).getText().toString());
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        assertEquals("地址添加成功！", toast());
        // back() hands the editor's result to the list, which then shows the new room as its first
        // current row.
        back(list, add);
        assertEquals("阳光花园 1号楼 102", text(row(list, R.id.lv_address_current, 0), R.id.tv_address));
    }

    @Test
    public void anotherEstateIsPickedAndATypedAddressAdded() {
        App.fresh();
        App.login("13800138000");
        App.home();
        AddressManageActivity add = add(list(false));
        // Changing the estate starts SelectCommunityActivity for a result, with type 2. The test
        // starts that screen itself from the same intent.
        add.findViewById(R.id.tv_change_village).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("type", 0));
        SelectCommunityActivity select = App.start(SelectCommunityActivity.class, pick);
        Application app = RuntimeEnvironment.getApplication();
        // The selection screen starts LocationService. Robolectric does not run started services,
        // so the test builds the service and runs its start command by hand. Then it waits for the
        // three estates.
        Looping.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ListView found = (ListView) select.findViewById(R.id.lv_sel_community);
        Looping.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
        // Searching narrows the three estates to the single matching one, which is picked by
        // position with no row view.
        search(select, "田林");
        Looping.until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        back(add, select);
        assertEquals("田林新村", text(add, R.id.tv_current_village));
        type(add, R.id.et_address, "8号楼303室");
        add.findViewById(R.id.btn_save).performClick();
        Looping.until(add::isFinishing);
        assertEquals("地址添加成功！", toast());
        // This user had no saved profile, so the new estate is entry 0. A typed address is stored
        // under "address", not under addressList as in profile().
        assertEquals("v3", villageInfos().get(0).get("villageId"));
        assertEquals("8号楼303室", villageInfos().get(0).get("address"));
    }

    @Test
    public void addingChecksForAnEmptyAndAnExistingAddress() {
        App.fresh();
        profile();
        AddressListActivity list = list(false);
        // The first current row is fetched before the editor opens. The duplicate check below is
        // made against room 101 from profile().
        row(list, R.id.lv_address_current, 0);
        AddressManageActivity add = add(list);
        // Saving with neither a room nor a typed address is refused with the empty-address toast.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("地址信息不能为空", toast());
        // Index 0 picks room 101, which the profile already holds. The save is refused as existing
        // and the editor stays open.
        room(add, 0);
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("该地址已存在", toast());
        assertFalse(add.isFinishing());
    }
}
