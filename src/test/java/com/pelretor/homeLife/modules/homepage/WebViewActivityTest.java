/*
 * Checks the URL WebViewActivity loads for each form of launchMe, and what it shares to WeChat.
 * Each test starts a plain Activity, calls launchMe from it, and starts WebViewActivity with the
 * intent launchMe recorded. loaded() reads the last URL the WebView shadow saw.
 */
package com.pelretor.homeLife.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.pelretor.homeLife.Constants;
import com.pelretor.homeLife.R;
import com.pelretor.testutil.App;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Uses the most recently started intent, so it must follow a launchMe call.
     */
    private static WebViewActivity opened() {
        return App.start(WebViewActivity.class, App.started());
    }

    private static String loaded(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void opensAnAddressOrABulletinNewsOrActivityByItsId() {
        Activity from = App.start(Activity.class);
        WebViewActivity.launchMe(from, null, "http://shop.example/m-wap/home/apphome");
        assertEquals("http://shop.example/m-wap/home/apphome", loaded(opened()));
        // With an id, the int picks the page: 0 a bulletin, 1 news, 2 an activity, each a view URL
        // plus ?id= and the id.
        WebViewActivity.launchMe(from, null, "b1", null, 0);
        WebViewActivity bulletin = opened();
        assertEquals(Constants.API_BULLETIN_VIEW + "?id=b1", loaded(bulletin));
        assertEquals(View.GONE, bulletin.findViewById(R.id.pattern_header_right).getVisibility()); // no sharing
        WebViewActivity.launchMe(from, null, "n1", null, 1);
        assertEquals(Constants.API_NEWS_VIEW + "?id=n1", loaded(opened()));
    }

    @Test
    public void anActivityIsSharedToWeChatWithItsTitleAndContent() {
        Activity from = App.start(Activity.class);
        // The two trailing strings are the title and description the share uses.
        WebViewActivity.launchMe(from, null, "act1", null, 2, "亲子运动会", "周六上午在中心花园");
        WebViewActivity page = opened();
        assertEquals(Constants.API_ACTIVITY_VIEW + "?id=act1", loaded(page));

        page.findViewById(R.id.pattern_header_right).performClick();
        // Item 1 of the share dialog is the timeline, as the scene check confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 朋友圈
        SendMessageToWX.Req req = WXAPIFactory.lastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("亲子运动会", req.message.title);
        assertEquals("周六上午在中心花园", req.message.description);
        // The shared link is SHARE_PLAY_URL with the id appended directly, unlike the ?id= form of
        // the loaded page.
        assertEquals(Constants.SHARE_PLAY_URL + "act1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
