/*
 * Checks that home-page tiles open their screens. A tile whose function needs a login sends a
 * logged-out user to LoginActivity, and goes on to its own screen once an OK login result comes
 * back.
 */
package com.pelretor.homeLife.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.door.DoorActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.property.PayActivity;
import com.pelretor.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewHomePageActivityTest {
    /**
     * Taps the tile at this child index and returns the class of the activity it started; it
     * assumes the tap started one.
     */
    private static String tapped(NewHomePageActivity home, int tile) {
        ((RecyclerView) home.findViewById(R.id.rv_home_func)).getChildAt(tile).performClick();
        return App.started().getComponent().getClassName();
    }

    @Test
    public void aTileOpensItsScreenAfterLoggingInWhereTheFunctionAsksForIt() {
        App.fresh();
        NewHomePageActivity home = App.home();

        assertEquals(DoorActivity.class.getName(), tapped(home, 3)); // 周边商户
        assertEquals(LoginActivity.class.getName(), tapped(home, 0)); // 物业缴费, needs a login
        App.login("13800138000");
        // The login result is delivered by hand; RESULT_OK makes home go on to PayActivity, the
        // screen tile 0 wanted.
        shadowOf(home).receiveResult(new Intent(home, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(PayActivity.class.getName(), App.started().getComponent().getClassName());
    }
}
