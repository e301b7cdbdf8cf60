/*
 * Sends broadcasts to the app's receivers under Robolectric and checks their effects.
 * PushDemoReceiver should post a notification and a badge count, and the connectivity receiver
 * should set MiscHelpers.NETWORK_CONNECT. Each broadcast is followed by idling the main looper,
 * since Robolectric delivers broadcasts there and nothing is received until the looper runs.
 */
package com.pelretor.homeLife.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelretor.homeLife.MiscHelpers;
import com.pelretor.homeLife.modules.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The action used to pick the badge broadcast out of all the broadcasts the app sent.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void aPushShowsANotificationThatOpensTheAppAndSetsTheBadge() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager()); // a launcher that shows badges
        // A home activity with the MAIN, HOME and DEFAULT filter a launcher declares, plus a
        // receiver of BADGE in the same package, give the badge update a launcher to address.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        pm.addActivityIfNotPresent(home);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, main);
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter(BADGE));

        // An explicit intent to PushDemoReceiver, carrying action 10001 and the message as UTF-8
        // bytes in payload.
        app.sendBroadcast(new Intent(app, PushDemoReceiver.class).putExtra("action", 10001)
                .putExtra("payload", "您的报修已受理".getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted with id 0, titled with the app's name and carrying the
        // payload as its text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("城生活", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的报修已受理", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // get fails the test when no BADGE broadcast was sent; one push gives a count of 1.
        Intent badge = shadowOf(app).getBroadcastIntents().stream().filter(i -> BADGE.equals(i.getAction())).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));
    }

    @Test
    public void theConnectivityFlagFollowsTheNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default network is active, so the flag becomes true.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MiscHelpers.NETWORK_CONNECT);

        // With the default network inactive, the next broadcast sets the flag to false.
        shadowOf(cm).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MiscHelpers.NETWORK_CONNECT);
    }
}
