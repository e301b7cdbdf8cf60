/*
 * Shows a web page in a WebView whose URL comes from the launching intent. The launchMe overloads
 * either take a URL directly or build one from a type and an object id. Only activity pages also
 * carry an id, title and description, and the presence of that id is what adds a share button to
 * the title bar. Sharing sends a webpage message through the WeChat SDK to a chat or to the
 * timeline. Page titles reported by the WebView replace the title text, and a progress bar shows
 * while a page loads.
 */
package com.pelretor.homeLife.modules.homepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.Constants;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 网页: 任意链接, 或按 id 打开的通知(0)、资讯(1)、活动(2); 活动可分享到微信
 */
public class WebViewActivity extends NormalActivityBase<AppPatternLayoutInfo> {
    /**
     * The intent extra keys are shared by the launchMe overloads, the title bar and share.
     */
    private static final String INTENT_URL = "url";
    private static final String INTENT_ID = "id";
    private static final String INTENT_TITLE = "title";
    private static final String INTENT_CONTENT = "content";

    private WebView m_webView;
    private ProgressBar m_bar;
    private TextView m_tvTitle;

    /**
     * This overload stores only the URL, so the page never gets a share button. A null request
     * code defaults to 33403.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, String url) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33403 : requestCode);
    }

    /** url 为空时按 type 打开 id 对应的通知、资讯或活动页 */
    public static void launchMe(Activity fromActivity, Integer requestCode, String objectId, String url, int type) {
        // Passes null title and content, so an activity page opened this way shares with an empty
        // title and description.
        launchMe(fromActivity, requestCode, objectId, url, type, null, null);
    }

    /** 活动: title、content 为分享的标题和描述 */
    public static void launchMe(Activity fromActivity, Integer requestCode, String objectId, String url, int type,
                                String title, String content) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        // The URL is only built when none is given. For example, type WEBVIEW_URL_TYPE_NEWS with
        // id "7" gives API_NEWS_VIEW + "?id=7". Any type other than bulletin or news falls through
        // to the activity view.
        if (url == null) {
            String view = type == Constants.WEBVIEW_URL_TYPE_BULLETIN ? Constants.API_BULLETIN_VIEW
                    : type == Constants.WEBVIEW_URL_TYPE_NEWS ? Constants.API_NEWS_VIEW : Constants.API_ACTIVITY_VIEW;
            url = view + "?id=" + objectId;
        }
        Intent intent = new Intent(fromActivity, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        // Only the activity type stores the id, title and content. The id is what later turns the
        // share button on.
        if (type == Constants.WEBVIEW_URL_TYPE_ACTIVITY) {
            intent.putExtra(INTENT_ID, objectId);
            intent.putExtra(INTENT_TITLE, title);
            intent.putExtra(INTENT_CONTENT, content);
        }
        fromActivity.startActivityForResult(intent, requestCode == null ? 33403 : requestCode);
    }

    public WebViewActivity() {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // initView runs after the layout is applied because it looks up the WebView and
                // progress bar by id.
                initView();
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {
            @Override
            public View createTitle(FrameLayout layout) {
                // The title view is kept so onReceivedTitle can replace its text with the page's
                // title.
                m_tvTitle = (TextView) super.createTitle(layout);
                return m_tvTitle;
            }

            @Override
            public View createRightNavigation(FrameLayout layout) {
                // With no id extra, no right navigation view is created, so a share button appears
                // only for activity pages.
                if (getIntent().getStringExtra(INTENT_ID) == null) {
                    return null;
                }
                TextView share = (TextView) getInflater().inflate(R.layout.textview_publish_save, layout, false);
                share.setText("分享");
                // The click listener goes on the container, so the whole right area triggers
                // sharing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
                return share;
            }
        };
    }

    private void initView() {
        m_webView = (WebView) findViewById(R.id.webView);
        m_bar = (ProgressBar) findViewById(R.id.progress_loading);
        // JavaScript and DOM storage are turned on so pages that depend on scripts and local
        // storage work inside the app.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links return false, so the WebView loads them itself. Any other
                // scheme is handed to the system as a view intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    // If no app can handle the scheme, the exception is swallowed. Returning true
                    // still stops the WebView from trying to load that link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                m_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                m_bar.setVisibility(View.GONE);
            }
        });
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the activity title. Before the first one
                // arrives, the title keeps whatever the base class set.
                m_tvTitle.setText(title);
            }
        });
        // The URL extra is always set by launchMe, but it can be null when a caller passed a null
        // URL to the first overload.
        m_webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }

    /** 分享活动: 微信好友或朋友圈 */
    private void share() {
        // The index of the chosen entry decides the target: 0 is a chat with friends and 1 is the
        // timeline.
        Behaviors.chooseFromList(this, "分享到", new String[]{"微信好友", "朋友圈"}, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link is SHARE_PLAY_URL followed by the activity id, not the URL shown
                // in the WebView.
                webpage.webpageUrl = Constants.SHARE_PLAY_URL + getIntent().getStringExtra(INTENT_ID);
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = getIntent().getStringExtra(INTENT_TITLE);
                msg.description = getIntent().getStringExtra(INTENT_CONTENT);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);
                // The logo is scaled to 100 by 100 before being turned into bytes for the message
                // thumbnail.
                msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bmp, 100, 100, true), true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request its own transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // The API object is created and registered with the app id on every share, and
                // registration comes before sendReq.
                IWXAPI api = WXAPIFactory.createWXAPI(WebViewActivity.this, Constants.WX_APP_ID, false);
                api.registerApp(Constants.WX_APP_ID);
                api.sendReq(req);
            }
        });
    }
}
