/*
 * Shows a community web page in a WebView and lets the user share the current page to WeChat. Each
 * onResume reloads the page. With no stored user token it loads a URL carrying the current
 * village's longitude and latitude; otherwise it hands the WebView to Util.encryptCommunityPlay.
 * The chrome client copies every page title into tempWebTitle, which the share button reads as
 * comma-separated share data: field 0 is the title, 1 the description and 3 the link. A usable
 * title dims the parent window and opens a bottom popup whose two buttons send the page to a chat
 * or the timeline.
 */
package com.pelretor.homeLife.modules.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * NewPlayActivity 城会玩
 */
public class NewPlayActivity extends AppCompatActivity {
    private WebView mWebView;
    private ProgressBar mBar;
    /**
     * WeChat SDK handle, created and registered in initView; shareWeb sends every request through
     * it.
     */
    private IWXAPI api;
    /**
     * The only share type; showShareDialog is always passed this value, so the popup buttons' type
     * check always passes.
     */
    private int webType = 1;//网页分享
    /**
     * Null until the first title arrives, which the share button treats as nothing to share.
     */
    private String tempWebTitle;//网页标题，以逗号分隔的分享信息

    /**
     * Assigned at the end of initView; initUrl depends on it, which holds because onResume always
     * follows onCreate.
     */
    private AppPreferenceCenter m_preferenceCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buy);
        // initView must run first, because initWebViewConfig uses the mWebView it finds.
        initView();
        initWebViewConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning to this screen reloads the page
        // with the current token and village.
        initUrl();
    }

    private void initUrl() {
        // An empty or null token means no signed-in user, so the URL carries only the stored
        // village centre coordinates as the lng and lat path segments.
        if (TextUtils.isEmpty(m_preferenceCenter.getUserTokenFromSharePre())) {
            mWebView.loadUrl("http://play.homelife.example/index.php/Home/Ababy/playIndex/lng/"
                    + AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().
                    getCenterLongitude() + "/lat/" + AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLatitude());
        } else {
            Util.encryptCommunityPlay(this,mWebView);
        }
    }
    private void initView() {

        // The handle is created with signature checking off and registered under the same app id,
        // before any share can send through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

// 将该app注册到微信

        api.registerApp("YOUR_WECHAT_APP_ID");

        mWebView = (WebView) findViewById(R.id.webView);
        mBar = (ProgressBar) findViewById(R.id.progress_loading);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_community_play);
        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempWebTitle != null) {
                    // The split happens before the token/sign rewrite below, so the length check
                    // sees the original fields; shareWeb later re-splits the rewritten string.
                    String[] arrTitle = tempWebTitle.split(",");
                    // Titles mentioning account, order, cart, admin, buy or payment keywords are
                    // refused. The match is case-sensitive, so only the listed lower- and
                    // upper-case forms are caught.
                    if (!tempWebTitle.contains("member") && !tempWebTitle.contains("order") && !tempWebTitle.contains("vadmin") &&
                            !tempWebTitle.contains("cart") && !tempWebTitle.contains("Member") && !tempWebTitle.contains("Order") &&
                            !tempWebTitle.contains("Vadmin") && !tempWebTitle.contains("Cart") && !tempWebTitle.contains("buy") &&
                            !tempWebTitle.contains("chengBuy") &&!tempWebTitle.contains("mobilepayelse")&&!tempWebTitle.contains("mineManage")) {
                        // Only the first matching branch runs: in a title containing both words,
                        // token becomes stoken and sign is left alone; replace changes every
                        // occurrence.
                        if(tempWebTitle.contains("token")){
                            tempWebTitle = tempWebTitle.replace("token","stoken");
                        }else if(tempWebTitle.contains("sign")){
                            tempWebTitle = tempWebTitle.replace("sign","ssign");
                        }
                        // shareWeb reads index 3, so at least four fields are needed. String.split
                        // drops trailing empty strings, so "a,b,c," gives 3 and is refused, while
                        // "a,b,,d" gives 4.
                        if (arrTitle.length >= 4) {
                            showShareDialog(webType);
                        } else {
                            Toast.makeText(NewPlayActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewPlayActivity.this, "此网页不能进行分享", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewPlayActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
    }

    /**
     * 初始化WebView配置
     */
    private void initWebViewConfig() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // The bridge is exposed to page script as WebViewJBridge only on API 17 and up, where the
        // page can call only methods annotated @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, "WebViewJBridge");
        }
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new HelloChromeClient());
    }

    /**
     * Reads and writes the parent activity's window, so it only works while this activity is
     * embedded in a parent (getParent() non-null); alpha 0.5 makes that window half transparent.
     */
    private void setScreenBgDarken() {
        WindowManager.LayoutParams lp = getParent().getWindow().getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        getParent().getWindow().setAttributes(lp);
    }

    /**
     * Reverses setScreenBgDarken by setting alpha and dimAmount back to 1; it runs from the
     * popup's dismiss listener.
     */
    private void setScreenBgLight() {
        WindowManager.LayoutParams lp = getParent().getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        getParent().getWindow().setAttributes(lp);
    }

    private void showShareDialog(int type) {
        // Dimming comes first, so the popup appears over the darkened window.
        setScreenBgDarken();
        showPhotoSelectPopupwindow(type);
    }

    /**
     * 弹出分享选择框
     */
    protected void showPhotoSelectPopupwindow(final int type) {
        View bottomView = LayoutInflater.from(this).inflate(
                R.layout.share_popup_view, null);
        LinearLayout shareWx = (LinearLayout) bottomView.findViewById(R.id.ll_share_wx);
        LinearLayout shareFriend = (LinearLayout) bottomView.findViewById(R.id.ll_share_friend);
        final PopupWindow popupWindow = new PopupWindow(bottomView,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type always equals webType here, so this button shares to a chat session (0) and
                // the one below to the timeline (1).
                if (type == webType) shareWeb(0);
                popupWindow.dismiss();
            }
        });
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == webType) shareWeb(1);
                popupWindow.dismiss();
            }
        });
        // Runs on every dismissal, whether by either button, an outside touch or back, so the
        // window brightness is always restored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setScreenBgLight();
            }
        });
        // Focusable and outside-touchable, together with a background drawable, let an outside tap
        // or back close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 微信分享
     */

    private void shareWeb(int which) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Re-splits the possibly rewritten title and relies on the share button having already
        // checked for at least four fields.
        String[] arrTitle = tempWebTitle.split(",");
        String url = arrTitle[3];
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);
        // Scales the logo to a 100x100 thumbnail; the source bitmap is recycled because only the
        // scaled copy is used afterwards.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        msg.title = arrTitle[0];
        msg.description = arrTitle[1];
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 targets a single chat session; any other value targets the timeline.
        if (which == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
// 调用api接口发送数据到微信
        api.sendReq(req);

    }

    /**
     * 处理WebView事件
     */
    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; false lets it load in
            // place.
            boolean override = true;
            if (url != null && url.contains("play.homelife.example")) {
                // Links on the play host open in a separate WebViewActivity, so this page stays
                // where it is.
                WebViewActivity.launchMe(NewPlayActivity.this, null, url);
            } else {
                // Web links to other hosts load in this WebView; any other scheme goes to an
                // ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    override = false;
                } else {
                    // If no app handles the intent, the exception is dropped and the WebView still
                    // skips the load.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar stays visible from page start until onPageFinished hides it.
            mBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mBar.setVisibility(View.GONE);
        }

    }

    /**
     * 监听网页相关变化
     */
    private class HelloChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e("111", "城会玩网页:" + title);
            // Each new title replaces the last one, so the share button always works on the latest
            // page's data.
            tempWebTitle = title;
        }

    }

}
