/*
 * Shows a finance web page inside a WebView. Each time the activity resumes, it posts to a service
 * for a MoneyFinance record and takes the URI from its "more" entry. It then loads that URI in one
 * of three ways: as is, with the user's id, name and mobile added, or after fetching the server
 * time and adding a signed appId/mobile/timeStamp tail. The WebViewClient copies every navigated
 * URL into tempWebUrl, which the share icon sends to WeChat as a web page after a blocklist check.
 * Network and WebView callbacks both write the shared fields, and initView must run before
 * initWebViewConfig and onResume because it binds mWebView and m_preferenceCenter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.FinanceMore;
import com.pelretor.homeLife.data.MoneyFinance;
import com.pelretor.homeLife.datareturn.MoneyReturn;
import com.pelretor.homeLife.datareturn.SystemTimeReturn;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.util.MD5tool;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewFinanceActivity extends AppCompatActivity implements View.OnClickListener {

    private AppPreferenceCenter m_preferenceCenter;
    /**
     * Last URL built with user or sign parameters; it is written just before being loaded and
     * logged.
     */
    private String tempUrl;//临时返回请求到的url
    /**
     * URL offered for sharing: set to the base URL without user parameters, then replaced on every
     * overridden navigation.
     */
    private String tempWebUrl;//临时放置ULR，用来更改分享

    private int webType = 1;//1是默认网页，2是含有三方接口的网页

    /**
     * Passed to showShareDialog as the popup type; a popup button only shares when its type equals
     * this value.
     */
    private int webThirdType = 2;//含有三方接口的

    private ProgressBar mBar;
    private WebView mWebView;

    private RelativeLayout rlClose;

    /**
     * Replaced by each response in initFinance, so every resume refreshes it.
     */
    private MoneyFinance mFinance;

    /**
     * Created and registered in initView and used only by shareThirdWeb.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buy);

        initView();
        initWebViewConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the page is rebuilt and reloaded on every
        // return to the foreground; for example, after a token appears in preferences, the
        // user-parameter branches apply.
        initUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity ends.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private void initUrl() {
        initFinance();
    }

    /**
     * Posts an empty JSON body; onError does nothing, so a failed request leaves the WebView
     * blank.
     */
    private void initFinance() {
        //城咬金
        OkHttpClientManager.postAsyn("http://api.service.example/efamilySvc/home/cityFinanceInfo",
                "{}", new OkHttpClientManager.ResultCallback<MoneyReturn>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(MoneyReturn response) {
                        mFinance = response.getCityFinanceServiceList();

                        // With no finance record, nothing is loaded and tempWebUrl keeps its
                        // earlier value.
                        if (mFinance != null) {

                            FinanceMore more = mFinance.getMore();
                            String url = "";
                            if (more.getUri().contains("?")) {
                                url = more.getUri() + "&isApp=1";
                            } else {
                                url = more.getUri() + "?isApp=1";
                            }
                            tempWebUrl = url;

                            // With no stored token, the base URL loads no matter what the
                            // needUserParam and needEncodeUrl flags say.
                            if (TextUtils.isEmpty(m_preferenceCenter.getUserTokenFromSharePre())) { //还不需要添加用户信息
                                mWebView.loadUrl(url);
                            } else {
                                // needUserParam is checked first, so when both flags are 1 only
                                // the user parameters are added and no signing happens.
                                if (more.getNeedUserParam() == 1) { //组装用户信息
                                    String useId = m_preferenceCenter.getUserInfoFromSharePre().getId();
                                    // Stays empty when the profile or its real name is missing,
                                    // which gives "uname=" with no value.
                                    String uName = "";
                                    if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile() != null
                                            && m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname() != null) {
                                        uName = m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname();
                                    }
                                    String mobileName = m_preferenceCenter.getUserInfoFromSharePre().getMobile();
                                    if (url.contains("?")) { //有?
                                        tempUrl = url + "&uid=" + useId + "&uname=" + uName + "&umobile=" + mobileName;
                                        Log.e("111", "城咬金链接1：" + tempUrl);
                                    } else {
                                        tempUrl = url + "?uid=" + useId + "&uname=" + uName + "&umobile=" + mobileName;
                                        Log.e("111", "城咬金链接2：" + tempUrl);
                                    }
                                    mWebView.loadUrl(tempUrl);
                                } else if (more.getNeedEncodeUrl() == 1) {
                                    // Signing needs the server time first, so loading continues
                                    // asynchronously inside initEnCodeUrl.
                                    initEnCodeUrl(url);
                                } else {
                                    Log.e("111", "1112222222");
                                    mWebView.loadUrl(url);
                                }
                            }
                        }
                    }

                    // Fetches the server time so the signed timestamp comes from the server clock
                    // and not the device clock.
                    private void initEnCodeUrl(final String url) {
                        OkHttpClientManager.getAsyn("http://api.service.example/efamilySvc/gwn/systime", new OkHttpClientManager.ResultCallback<SystemTimeReturn>() {

                            @Override
                            public void onError(Request request, Exception e) {
                            }

                            @Override
                            public void onResponse(SystemTimeReturn response) {
                                // Only code 1 goes on to load; other codes and request errors
                                // leave the page unloaded.
                                if (response.getCode() == 1) {
                                    long time = response.getTime();
                                    // Fills the {1}/{2}/{3} placeholders in the URL before the
                                    // signature tail is added.
                                    tempUrl = replaceUrl(url);
                                    // The server milliseconds are formatted in the device's
                                    // default time zone into a 14-digit stamp such as
                                    // 20240101093000.
                                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                    String tempDate = sDateFormat.format(new Date(time));
                                    // Builds the sign as the lowercase MD5 hex of
                                    // "appId=…&mobile=…&timeStamp=…&key=…". The key goes only into
                                    // the hash, while the same appId, mobile and timeStamp values
                                    // also go into the query string.
                                    String token = MD5tool.MD5("appId=YOUR_FINANCE_APP_ID&mobile="
                                            + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getMobile()
                                            + "&timeStamp=" + tempDate
                                            + "&key=YOUR_FINANCE_SIGN_KEY").toLowerCase();
                                    // Starts with "&" because the isApp step already put a "?" in
                                    // the URL.
                                    tempUrl = tempUrl + "&appId=YOUR_FINANCE_APP_ID&mobile="
                                            + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getMobile()
                                            + "&timeStamp=" + tempDate + "&sign=" + token;
                                    Log.e("111", "城咬金链接3：" + tempUrl);
                                    mWebView.loadUrl(tempUrl);
                                }
                            }
                        });
                    }
                });

    }

    private void initView() {

        // Registers the app id with the WeChat API once per activity, before any share request is
        // sent.
        api = WXAPIFactory.createWXAPI(NewFinanceActivity.this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        mWebView = (WebView) findViewById(R.id.webView);
        mBar = (ProgressBar) findViewById(R.id.progress_loading);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("城咬金");

        rlClose = (RelativeLayout) findViewById(R.id.rl_close);
        // Shows the close control; its clicks go to onClick, which moves back in the WebView
        // history.
        rlClose.setVisibility(View.VISIBLE);
        rlClose.setOnClickListener(this);

        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tempWebUrl stays null until the finance response or a navigation sets it.
                if (TextUtils.isEmpty(tempWebUrl)) {//还没有链接时无内容可分享
                    Toast.makeText(NewFinanceActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks sharing for account, order, cart and payment pages. String.contains is
                // case-sensitive, so lowercase and capitalised forms are listed separately; for
                // example, ".../Order/list" is blocked.
                if (tempWebUrl.contains("member") || tempWebUrl.contains("order")
                        || tempWebUrl.contains("vadmin") || tempWebUrl.contains("cart")
                        || tempWebUrl.contains("Member") || tempWebUrl.contains("Order")
                        || tempWebUrl.contains("Vadmin") || tempWebUrl.contains("Cart")
                        || tempWebUrl.contains("buy") || tempWebUrl.contains("chengBuy")
                        || tempWebUrl.contains("mobilepayelse") || tempWebUrl.contains("mineManage")) {
                    Toast.makeText(NewFinanceActivity.this, "此网页不能进行分享", Toast.LENGTH_SHORT).show();
                } else {
                    // All occurrences of "token" are replaced, and "sign" is only checked when
                    // there is no "token". The field itself is rewritten, so a second press works
                    // on the already rewritten URL: "stoken" still contains "token" and becomes
                    // "sstoken".
                    if (tempWebUrl.contains("token")) {
                        tempWebUrl = tempWebUrl.replace("token", "stoken");
                    } else if (tempWebUrl.contains("sign")) {
                        tempWebUrl = tempWebUrl.replace("sign", "ssign");
                    }
                    if (!TextUtils.isEmpty(tempWebUrl)) {//链接不为空才可以分享
                        showShareDialog(webThirdType);
                    } else {
                        Toast.makeText(NewFinanceActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Set last in initView, but still before onResume calls initFinance, which reads it.
        m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
    }

    private void initWebViewConfig() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        // LOAD_DEFAULT uses cached content when it is valid and otherwise loads from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
        mWebView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        //js交互
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts as WebViewJBridge. On API 17 and above,
            // scripts can call only methods marked @JavascriptInterface.
            mWebView.addJavascriptInterface(this, "WebViewJBridge");
        }

        // The custom client keeps http/https navigation inside this WebView and tracks the share
        // URL.
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new HelloChromeClient());
    }

    /**
     * Replaces every occurrence of each placeholder: "p?u={1}&n={2}&m={3}" becomes
     * "p?u=42&n=&m=<mobile>" for user 42 with no real name.
     */
    private String replaceUrl(String url) //替换url的方法
    {
        String uName = "";
        if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile() != null
                && m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname() != null) {
            uName = m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname();
        }
        String newUrl = url.replace("{1}", m_preferenceCenter.getUserInfoFromSharePre().getId())
                .replace("{2}", uName).replace("{3}", m_preferenceCenter.getUserInfoFromSharePre().getMobile());
        return newUrl;
    }

    /**
     * Sets window alpha and dim to 0.5 while the share popup is open; setScreenBgLight sets both
     * back to 1 when the popup is dismissed.
     */
    private void setScreenBgDarken() {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
    }

    private void setScreenBgLight() {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        getWindow().setAttributes(lp);
    }

    private void showShareDialog(int type) {
        setScreenBgDarken();
        showPhotoSelectPopupwindow(type);
    }

    /**
     * Builds a new popup every time. Both buttons dismiss it, and the dismiss listener restores
     * brightness whether it closes by button, by outside touch or by back.
     */
    protected void showPhotoSelectPopupwindow(final int type) {
        View bottomView = LayoutInflater.from(
                this).inflate(
                R.layout.share_popup_view, null);
        LinearLayout shareWx = (LinearLayout) bottomView
                .findViewById(R.id.ll_share_wx);
        LinearLayout shareFriend = (LinearLayout) bottomView
                .findViewById(R.id.ll_share_friend);
        final PopupWindow popupWindow = new PopupWindow(
                bottomView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == webThirdType) {
                    shareThirdWeb(0);
                }
                popupWindow.dismiss();
            }
        });

        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == webThirdType) {
                    shareThirdWeb(1);
                }
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setScreenBgLight();
            }
        });

        // Making the popup focusable lets it take the back key and outside touches, so those close
        // it too.
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape)); //要为popupwindow设置一个背景才有效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Anchors the popup to the bottom edge of the window, at full width and the height of its
        // content.
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享含有三方接口的网页 0表示分享到微信，1表示分享到朋友圈
     */
    private void shareThirdWeb(int which) {
        // Shares whatever tempWebUrl holds now, which may include the token/sign renaming done in
        // the click handler.
        WXWebpageObject t = new WXWebpageObject();
        t.webpageUrl = tempWebUrl; //定义为临时的WebUrl
        Log.e("111", "城咬金分享的链接：" + tempWebUrl);
        WXMediaMessage msg = new WXMediaMessage(t);
        // The thumbnail is a screen capture from Util.takeShot, or the logo when that returns
        // null; either one is scaled to 100×100 before conversion to bytes.
        Bitmap bmp = Util.takeShot(this);
        Bitmap temp;
        if (bmp != null) {
            temp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        } else {
            temp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo72), 100, 100, true);
        }
        msg.thumbData = Util.bmpToByteArray(temp, true);
        msg.title = "城咬金";
        msg.description = "快来看看我分享给你的城生活:" + "城咬金服务";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 sends to a chat session; any other value posts to the timeline.
        if (which == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                // Only steps back in history; on the first page it does nothing and the activity
                // stays open.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Records the target as the share URL before deciding how to handle it; an empty URL
            // records a fixed site URL instead.
            if (!TextUtils.isEmpty(url)) {
                tempWebUrl = url;
            } else {
                tempWebUrl = "http://www.service.example/zy/";
            }
            Log.e("111", "城咬金链接11：" + tempWebUrl);
            // Returning true for null cancels the load, and returning false for http/https lets
            // the WebView load the page itself. Other schemes go to an ACTION_VIEW intent; if it
            // fails, for example because no app handles the scheme, the exception is ignored and
            // true is still returned.
            if (url == null) {
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("111", "城咬金链接22：" + url);
            // The progress bar is visible from page start until onPageFinished hides it.
            mBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("111", "城咬金链接33：" + tempWebUrl);
            mBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Only logs each received page title; the title bar text stays as set in initView.
     */
    private class HelloChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e("111", "城咬金title:" + title);
        }
    }
}
