/*
 * Shared steps for the repair-form tests: log in at a chosen location, open the repair screen,
 * pick options from dialogs filled by the server, attach a photo from the album, submit, and read
 * the resulting timeline. The album photo is one temp file stamped with a known modification time.
 * submitWithPhoto checks that time after the next screen runs, to catch an upload that rewrote the
 * file.
 */
package com.pelretor.testutil;

import static com.pelretor.testutil.App.dialog;
import static com.pelretor.testutil.App.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.property.RepairApplyActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The repair forms of both kinds of estate (物业报修, 沙田报修): what their tests share. */
public final class Repairs {
    /**
     * One fixed path shared by every test; addPhoto rewrites it each time.
     */
    private static final File PHOTO = new File(System.getProperty("java.io.tmpdir"), "repair-leak.png");

    private Repairs() {
    }

    /** A fresh start with u1 logged in, located at "lat,lng" (the home tab takes the nearest estate). */
    public static void loggedIn(String location) {
        App.fresh();
        // Set after fresh() and before login, since the LocationClient stub reads this property
        // each time start() runs.
        System.setProperty("homelife.location", location);
        App.login("13800138000");
        // Spins until App.started() gives null, so intents the login started are not taken by
        // later App.started() or App.next() calls.
        while (App.started() != null) {
            // what the login left
        }
    }

    /** 物业报修 at 阳光花园, once it shows the user's address. */
    public static RepairApplyActivity repair() {
        // Same coordinates as LocationClient.DEFAULT_LOCATION.
        loggedIn("31.216,121.544");
        RepairApplyActivity a = (RepairApplyActivity) App.fromHome(2);
        Looping.until(() -> text(a, R.id.tv_repair_address).length() > 0);
        return a;
    }

    /** Clicks a row (a picker's, once the server's options are in) and picks the items of the lists it opens. */
    public static void pick(Activity a, int row, int... items) {
        // The row is clicked again on every poll, because until the server's options arrive the
        // click shows no dialog.
        Looping.until(() -> {
            a.findViewById(row).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Items go to successive dialogs. For example, pick(a, row, 2, 0) clicks item 2 of the
        // first list, waits for that dialog to close, then clicks item 0 of the list that opened
        // next.
        for (int item : items) {
            AlertDialog d = dialog();
            shadowOf(d).clickOnItem(item);
            Looping.until(() -> !d.isShowing());
        }
    }

    /** Picks a photo from the album: the add cell, the popup's album button, the gallery's answer. */
    public static void addPhoto(Activity a) throws Exception {
        GridView grid = (GridView) a.findViewById(R.id.gridview_repair);
        // The add cell is the adapter's last position: with two photos the count is 3 and add is
        // 2.
        int add = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(add, null, grid).findViewById(R.id.iv_repair_gridview_item).performClick();
        App.popup().findViewById(R.id.btn_select_by_album).performClick();
        Intent gallery = App.next();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", PHOTO);
        // A known timestamp of 1000 ms, which submitWithPhoto compares afterwards.
        PHOTO.setLastModified(1000);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
    }

    /** Submits, runs the screen that follows, and checks that the upload left the picked photo as it was. */
    public static Activity submitWithPhoto(Activity a, int submit) {
        a.findViewById(submit).performClick();
        Activity next = App.follow();
        assertEquals("the picked photo was written over", 1000, PHOTO.lastModified());
        return next;
    }

    /** Touches the nth star (from 1) of a RatingView. */
    public static void stars(Activity a, int n) {
        View star = ((RatingView) a.findViewById(R.id.rating_view)).getChildAt(n - 1);
        // Only an ACTION_DOWN at (0,0) is sent, with no ACTION_UP.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The step of a repair's timeline at this position, as its row shows it. */
    public static String step(Activity detail, int position) {
        return text((ListView) detail.findViewById(R.id.lv_repair_detail), position, R.id.tv_list_repair_detail_status);
    }
}
