/*
 * Shows the shop home page in a WebView and lets the user share the page being viewed to WeChat,
 * either as a chat message or to Moments. onCreate wires up the views, the WeChat API and the
 * WebView clients. onResume then reloads the home URL, signing it with a hash and a timestamp when
 * a user token is stored. The chrome client keeps the latest page title in tempWebTitle. The share
 * button reads that title as comma-separated fields, refuses pages whose title names account,
 * order or cart areas, and otherwise dims the window and opens a bottom popup whose buttons call
 * shareWeb.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.util.MD5tool;
import com.pelretor.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新版购页面
 */
public class NewBuyActivity extends AppCompatActivity {

	private WebView mWebView;
	private ProgressBar mBar;
	private AppPreferenceCenter m_preferenceCenter;

	/**
	 * Share type handed to the popup. Its buttons only share when the type equals this value, and
	 * showShareDialog is only ever called with webType itself.
	 */
	private int webType =1;
	/**
	 * Last title the page reported. It stays null until the first onReceivedTitle and is expected
	 * to hold title, description, a third field and a link, separated by commas.
	 */
	private String tempWebTitle;
	/**
	 * Created and registered in initView. shareWeb sends every request through it.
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
		// Runs on every return to the foreground, so the page resets to the home URL with a fresh
		// timestamp each time.
		initUrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
		}
	}
	
	private void initUrl(){
		
			// With no stored token the unsigned home URL is loaded.
			if (TextUtils.isEmpty(m_preferenceCenter.getUserTokenFromSharePre())) {
				mWebView.loadUrl("http://shop.example/m-wap/home/apphome");
			} else {
				String url = replaceUrl("http://shop.example/m-wap/home/apphome?mobile={3}");
				// The hash covers only the URL after {3} is replaced by the mobile number. The
				// timestamp is appended afterwards, as 14 digits of local time in yyyyMMddHHmmss,
				// so it is not part of the hashed text.
				String urlToken = MD5tool.MD5(url + "YOUR_URL_TOKEN_SALT").toLowerCase();
				url = url + "&token=" + urlToken + "&timeStamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				mWebView.loadUrl(url);
			}
		
	}
	
	private void initView() {
		// initView must run before initWebViewConfig and before onResume, because
		// m_preferenceCenter is only assigned at its end and initUrl depends on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		
		mWebView = (WebView) findViewById(R.id.webView);
		mBar = (ProgressBar) findViewById(R.id.progress_loading);

		ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tempWebTitle !=null){
					String[] arrTitle = tempWebTitle.split(",");
					// These are case-sensitive substring checks on the whole title, and any single
					// match blocks sharing.
					if(tempWebTitle.contains("member")||tempWebTitle.contains("order")||tempWebTitle.contains("vadmin")||tempWebTitle.contains("cart")
							||tempWebTitle.contains("Member")||tempWebTitle.contains("Order")||tempWebTitle.contains("Vadmin")||tempWebTitle.contains("VAdmin")||tempWebTitle.contains("Cart")||tempWebTitle.contains("buy")||tempWebTitle.contains("chengBuy")||tempWebTitle.contains("mobilepayelse")||tempWebTitle.contains("mineManage")){
						Toast.makeText(NewBuyActivity.this, "此网页不能进行分享", Toast.LENGTH_SHORT).show();
					}else{
						// arrTitle was split before this rewrite and is used only for the length
						// check. shareWeb splits tempWebTitle again, so the shared fields carry
						// the rewritten text. When the title contains "token", any "sign" is left
						// unchanged.
						if(tempWebTitle.contains("token")){
							tempWebTitle = tempWebTitle.replace("token", "stoken");
						}else if(tempWebTitle.contains("sign")){
							tempWebTitle = tempWebTitle.replace("sign", "ssign");
						}
						// 分享需要标题、描述和第四段的链接
						if(arrTitle.length>=4){
							showShareDialog(webType);
						}else{
							Toast.makeText(NewBuyActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(NewBuyActivity.this, "此网页无分享内容", Toast.LENGTH_SHORT).show();
				}
			}
		});

		m_preferenceCenter = AppApplication.getInstance().getCenters()
				.getPreferenceCenter();
	}

	private void initWebViewConfig() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposes this activity to page scripts under the name WebViewJBridge, only on API 17
			// and above.
			mWebView.addJavascriptInterface(this, "WebViewJBridge");
		}
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new HelloChromeClient());
	}

	/**
	 * Replaces {1} with the user id, {2} with the real name (or an empty string when there is no
	 * profile or name) and {3} with the mobile number. Placeholders missing from the template are
	 * left as they are.
	 */
	private String replaceUrl(String url) {
		String uName = "";
		if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile() != null) {
			if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile()
					.getRealname() != null) {
				uName = m_preferenceCenter.getUserInfoFromSharePre()
						.getUserProfile().getRealname();
			}
		}
		String newUrl = url
				.replace("{1}",
						m_preferenceCenter.getUserInfoFromSharePre().getId())
				.replace("{2}", uName)
				.replace(
						"{3}",
						m_preferenceCenter.getUserInfoFromSharePre()
								.getMobile());
		return newUrl;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself.
			boolean overridden = true;
			// Shop links open in WebViewActivity, so this view stays on the home page.
			if (url != null && url.contains("http://shop.example")) {
				WebViewActivity.launchMe(NewBuyActivity.this, null, url);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				overridden = false;
			} else {
				// Other schemes are handed to the system as ACTION_VIEW. Any exception, such as
				// having no handler, is swallowed and the page stays where it is.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
			return overridden;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mBar.setVisibility(View.GONE);
		}
	}

	private class HelloChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.e("111", "城易购网页:"+title);
			// Stored raw; all filtering happens in the share click handler.
			tempWebTitle = title;
		}
	}

	
	/**
	 * Changes the parent activity's window rather than this one's, so it depends on this activity
	 * being hosted inside a parent.
	 */
	private void setScreenBgDarken() {
		WindowManager.LayoutParams lp = getParent().getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;
		getParent().getWindow().setAttributes(lp);
	}

	private void setScreenBgLight() {
		WindowManager.LayoutParams lp = getParent().getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 1.0f;
		getParent().getWindow().setAttributes(lp);
	}
	
	private void showShareDialog(int type){
		// The dimming is undone only by the popup's dismiss listener, so every path that closes
		// the popup restores brightness.
		setScreenBgDarken();
		showPhotoSelectPopupwindow(type);
	}
	
	protected void showPhotoSelectPopupwindow(final int type) {

		View bottomView = LayoutInflater.from(this).inflate(R.layout.share_popup_view, null);
		
		LinearLayout shareWx = (LinearLayout) bottomView.findViewById(R.id.ll_share_wx);
		LinearLayout shareFriend = (LinearLayout) bottomView.findViewById(R.id.ll_share_friend);

		final PopupWindow popupWindow = new PopupWindow(bottomView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 响应微信按钮
		shareWx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == webType){
					shareWeb(0);
				}
				// Dismissing triggers onDismiss, which calls setScreenBgLight.
				popupWindow.dismiss();
			}
		});
		// 响应朋友圈按钮
		shareFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == webType){
					shareWeb(1);
				}
				popupWindow.dismiss();
			}
		});
		
		// 关闭时恢复界面背景亮度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setScreenBgLight();
			}
		});
		 // Focusable plus outside-touchable lets a touch outside the popup or the back key close
		 // it, and that close also goes through onDismiss.
		 popupWindow.setFocusable(true);
		 popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
		 popupWindow.setAnimationStyle(R.style.PopupAnimation);
		 popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);// 显示窗口
	}
	
	
	/**
	 * Field 0 becomes the title, field 1 the description and field 3 the link. Field 2 is never
	 * used.
	 */
	private void shareWeb(int which) {
		WXWebpageObject webpage = new WXWebpageObject();
		String [] arrTitle = tempWebTitle.split(",");
		String url = arrTitle[3];
		webpage.webpageUrl = url;
		Log.e("111", "城易购分享的url:"+webpage.webpageUrl);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);
		// The logo is scaled to a 100x100 thumbnail, and the source bitmap is recycled only after
		// scaling has finished.
		Bitmap temp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(temp, true); 
		msg.title = arrTitle[0];
		msg.description = arrTitle[1];

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Millisecond time serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// SendMessageToWX.Req.WXSceneTimeline代表是朋友圈发送
		if (which == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

}
