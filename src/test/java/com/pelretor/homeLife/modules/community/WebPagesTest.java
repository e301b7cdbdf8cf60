/*
 * Robolectric tests of the app's web screens: the Buy, Play and Shop tabs of MainActivity,
 * NewCommunityActivity and NewFinanceActivity. Every check goes through the page's WebView shadow.
 * loaded reads the address last passed to loadUrl, link asks the page's WebViewClient whether it
 * keeps a link or starts another screen, and share feeds a title through the WebChromeClient
 * before tapping the share button. tab builds a tab with MainActivity as its parent, and relogin
 * logs in and resumes the page so that it loads its signed address. Each test begins with
 * App.fresh.
 */
package com.pelretor.homeLife.modules.community;

import static com.pelretor.testutil.App.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.test.platform.app.InstrumentationRegistry;
import android.webkit.WebView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.home.MainActivity;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.testutil.App;
import com.pelretor.testutil.Looping;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web tabs and pages: the address each builds, where its links go, what it shares. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Suffix a logged-in address must end with: a 32 hex-digit token, then a 14-digit time stamp.
     * It is appended after the mobile parameter, so the pattern also pins the order of the three
     * parameters.
     */
    private static final String SIGNED = "&token=[0-9a-f]{32}&timeStamp=\\d{14}";

    /**
     * The cast assumes R.id.webView is a WebView in every screen tested; any other view type fails
     * the test with a ClassCastException.
     */
    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    private static String loaded(Activity page) {
        // The shadow records loadUrl calls instead of fetching anything, and returns null until
        // the first load; the finance tests poll for that reason.
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** Where a link of the page goes: "here" when the page's WebView loads it, else the screen or action it starts. */
    private static String link(Activity page, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as WebView would on a link tap. A
        // false result means the WebView keeps the link itself.
        if (!shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url)) {
            return "here";
        }
        Intent next = App.started();
        // An intent without a component is reported as action plus data. For example, tel:10086
        // gives "android.intent.action.VIEW tel:10086".
        if (next.getComponent() == null) {
            return next.getAction() + " " + next.getData();
        }
        // An explicit screen must carry the link unchanged in its "url" extra.
        assertEquals(url, next.getStringExtra("url"));
        // Strips everything up to the last dot, so ".modules.homepage.WebViewActivity" becomes
        // "WebViewActivity".
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** A tab of MainActivity, run inside it as its tabs are. */
    private static Activity tab(String tag) {
        MainActivity main = App.start(MainActivity.class);
        Activity tab = App.tab(main, tag);
        // Makes getParent return MainActivity, as it does for a tab hosted inside it.
        shadowOf(tab).setParent(main);
        return tab;
    }

    private static void relogin(Activity page) {
        App.login("13800138000");
        // Calling onResume by hand replays the return to the tab; the page then reloads with the
        // mobile and signed parameters.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page); // back on the tab after logging in
    }

    @Test
    public void theMallTabOpensTheMallHomeWithTheUsersParametersAndItsLinksInAWebScreen() {
        App.fresh();
        Activity buy = tab("Buy");
        // Without a login, the mall home carries no query string at all.
        assertEquals("http://shop.example/m-wap/home/apphome", loaded(buy));
        relogin(buy);
        assertTrue(loaded(buy), loaded(buy).matches("http://shop\\.example/m-wap/home/apphome\\?mobile=13800138000" + SIGNED));

        assertEquals("WebViewActivity", link(buy, "http://shop.example/m-wap/goods/12"));
        // A link on the mall's host opens WebViewActivity, while a link to any other host stays in
        // the tab.
        assertEquals("here", link(buy, "http://www.example.org/"));
        assertEquals(Intent.ACTION_VIEW + " tel:10086", link(buy, "tel:10086"));
    }

    @Test
    public void thePlayTabOpensTheEstatesPlayPageAndItsLinksInAWebScreen() {
        App.fresh();
        App.home();
        Activity play = tab("Play");
        assertEquals("http://play.homelife.example/index.php/Home/Ababy/playIndex/lng/121.544/lat/31.216", loaded(play));
        assertEquals("WebViewActivity", link(play, "http://play.homelife.example/index.php/Home/Ababy/detail/id/3"));
        assertEquals("here", link(play, "http://www.example.org/"));
        relogin(play);
        // Once logged in, the expected play address is on a different host than before, with the
        // same path plus the signed query.
        assertTrue(loaded(play), loaded(play).matches(
                "http://play\\.vendor\\.example/index\\.php/Home/Ababy/playIndex/lng/121\\.544/lat/31\\.216\\?mobile=13800138000" + SIGNED));
    }

    @Test
    public void theShopTabOpensTheShopAdminAndItsLinksButLoginAndUserCenterInAWebScreen() {
        App.fresh();
        Activity shop = tab("Shop");
        // Without a login, the shop admin address still has from=app and a time stamp, but no
        // mobile or token.
        assertTrue(loaded(shop), loaded(shop).matches("http://tmall\\.homelife\\.example/m-Wap/Vadmin\\?from=app&timeStamp=\\d{14}"));
        relogin(shop);
        assertTrue(loaded(shop), loaded(shop).matches("http://tmall\\.homelife\\.example/m-Wap/Vadmin\\?from=app&mobile=13800138000" + SIGNED));

        assertEquals("WebViewActivity", link(shop, "http://tmall.homelife.example/m-Wap/Goods/7"));
        // Login and UserCenter links are the exceptions on the shop host: they stay in the tab.
        assertEquals("here", link(shop, "http://tmall.homelife.example/m-Wap/Login/Entrance?back=1"));
        assertEquals("here", link(shop, "http://tmall.homelife.example/m-Wap/Vadmin/UserCenter"));
        assertEquals(Intent.ACTION_VIEW + " weixin://pay", link(shop, "weixin://pay"));
    }

    /** The toast the share button shows once the page has given this title (null: no title yet). */
    private static String share(Activity page, String title) {
        // Reset first so an earlier toast is not read as this one; a null result means no toast
        // was shown, which the tests take as the share going ahead.
        ShadowToast.reset();
        if (title != null) {
            // The title is a comma-separated list that carries the page's share data.
            shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), title);
        }
        page.findViewById(R.id.iv_share).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static SendMessageToWX.Req sharedTo(int button) {
        popup().findViewById(button).performClick();
        return WXAPIFactory.lastReq();
    }

    @Test
    public void aPageSharesTheTitleItGivesToWeChatUnlessItHasNoneOrIsAPrivatePage() {
        App.fresh();
        App.home();
        // The same share rules must hold on all three tabs; the tag is passed as the assertion
        // message so a failure names the tab.
        for (String tag : new String[] {"Buy", "Play", "Shop"}) {
            Activity page = tab(tag);
            assertEquals(tag, "此网页无分享内容", share(page, null));
            // A title of three fields, with no address, is treated the same as no title.
            assertEquals(tag, "此网页无分享内容", share(page, "中秋月饼,团购价,立减"));
            assertEquals(tag, "此网页不能进行分享", share(page, "我的订单,order,x,http://shop.example/order"));
            // Four fields ending in an address open the share popup, so no toast is shown.
            assertEquals(tag, null, share(page, "中秋月饼,团购价,立减,http://shop.example/goods/9"));
            SendMessageToWX.Req req = sharedTo(R.id.ll_share_friend);
            // The friends button sends to WXSceneTimeline; fields one, two and four become title,
            // description and webpageUrl.
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("中秋月饼", req.message.title);
            assertEquals("团购价", req.message.description);
            assertEquals("http://shop.example/goods/9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
    }

    @Test
    public void theCommunityPageTogglesBetweenTheMallAndThePlayPage() {
        App.fresh();
        App.home();
        Activity community = App.start(NewCommunityActivity.class);
        // The mall tab starts selected and its page is the first one loaded.
        assertTrue(community.findViewById(R.id.tv_buy).isSelected());
        assertEquals("http://shop.example/m-wap/home/apphome", loaded(community));
        community.findViewById(R.id.tv_play).performClick();
        assertTrue(community.findViewById(R.id.tv_play).isSelected());
        // The Play toggle here loads a different host than the Play tab does.
        assertEquals("http://games.example/index.php/Home/Ababy/playIndex/lng/121.544/lat/31.216", loaded(community));
        assertEquals("WebViewActivity", link(community, "http://games.example/index.php/Home/Ababy/detail/id/3"));
        community.findViewById(R.id.tv_buy).performClick();
        assertEquals("http://shop.example/m-wap/home/apphome", loaded(community));
        assertEquals("WebViewActivity", link(community, "http://shop.example/m-wap/goods/12"));
    }

    @Test
    public void theFinancePageComesFromTheServerSignedWithItsTimeForAUser() {
        App.fresh();
        Activity finance = App.start(NewFinanceActivity.class);
        // The finance address comes from the server asynchronously, so the test polls until a load
        // is recorded.
        Looping.until(() -> loaded(finance) != null);
        assertEquals("http://service.example/efamilySvc/web/finance.html?isApp=1", loaded(finance));
        // Finishing before login makes the second start a new activity, which must load the signed
        // address.
        finance.finish();

        App.login("13800138000");
        Activity signed = App.start(NewFinanceActivity.class);
        Looping.until(() -> loaded(signed) != null);
        // This signature differs from SIGNED: it carries appId, mobile, timeStamp, then a 32
        // hex-digit sign parameter.
        assertTrue(loaded(signed), loaded(signed).matches("http://service\\.example/efamilySvc/web/finance\\.html\\?isApp=1"
                + "&appId=YOUR_FINANCE_APP_ID&mobile=13800138000&timeStamp=\\d{14}&sign=[0-9a-f]{32}"));
        // The finance page keeps links to other hosts inside its own WebView.
        assertEquals("here", link(signed, "http://loan.example/apply"));
    }

    @Test
    public void theFinancePageSharesTheLastPageItOpenedButNotAPrivateOne() {
        App.fresh();
        Activity finance = App.start(NewFinanceActivity.class);
        Looping.until(() -> loaded(finance) != null);

        // Used only for its effect: the page records the last address it was asked to open, and
        // its "here" result is ignored.
        link(finance, "http://loan.example/myorder");
        // With no title given, the finance page shares the last opened address, and it refuses
        // this order page.
        assertEquals("此网页不能进行分享", share(finance, null));
        link(finance, "http://loan.example/product/5");
        assertEquals(null, share(finance, null));
        SendMessageToWX.Req req = sharedTo(R.id.ll_share_wx);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The title is the screen's fixed one, since no title was fed; the shared address is the
        // product page opened last.
        assertEquals("城咬金", req.message.title);
        assertEquals("http://loan.example/product/5", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
