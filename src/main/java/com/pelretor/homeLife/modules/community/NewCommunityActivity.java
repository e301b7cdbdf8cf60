/*
 * Shows a community screen with two tabs, buy and play, that share one WebView.
 * setCurrentSelection switches tabs, updates the selected state of the two labels and loads that
 * tab's URL; onResume reloads the URL of the current tab. The buy URL is signed with a hash and a
 * timestamp when a user token is stored. The play URL is built from the current village's center
 * coordinates when there is no token, and is otherwise handed to Util.encryptCommunityPlay. Links
 * to the shop or games hosts open in WebViewActivity, and other http(s) links load in place.
 */
package com.pelretor.homeLife.modules.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.util.MD5tool;
import com.pelretor.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新版社区页
 */
public class NewCommunityActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int TYPE_BUY = 0;			// 购
	private static final int TYPE_PLAY = 1;		// 玩
	
	/**
	 * -1 means no tab is chosen yet, so the first setCurrentSelection(0) always loads a page.
	 */
	private int currentType = -1;					// 当前所在的模块
	private WebView mWebView;
	private ProgressBar mBar;
	
	private TextView m_tvBuy;
	private TextView m_tvPlay;
	private AppPreferenceCenter m_preferenceCenter;
	
	/**
	 * Refreshed from preferences on each tab change. onResume reads its own local copy instead.
	 */
	private String token;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_community);
		initView();
		initWebViewConfig();
		// Sets currentType to TYPE_BUY, so the onResume that follows loads the buy URL again.
		setCurrentSelection(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local shadows the token field.
		String token = m_preferenceCenter.getUserTokenFromSharePre();
		if(TextUtils.isEmpty(token)){
			if(currentType == TYPE_BUY){
				mWebView.loadUrl("http://shop.example/m-wap/home/apphome");
			}else if(currentType == TYPE_PLAY){
				// Coordinates are appended as path segments. For example, longitude 116.4 and
				// latitude 39.9 give ".../playIndex/lng/116.4/lat/39.9".
				mWebView.loadUrl("http://games.example/index.php/Home/Ababy/playIndex/lng/"
						+ AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLongitude()
						+ "/lat/"
						+ AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLatitude());
			}
		}else{
			if(currentType == TYPE_BUY){
				String url = replaceUrl("http://shop.example/m-wap/home/apphome?mobile={3}");
				// Only the URL with the mobile number is hashed; the timestamp is appended after
				// hashing.
				String urlToken = MD5tool.MD5(url + "YOUR_URL_TOKEN_SALT").toLowerCase();
				url = url + "&token=" + urlToken + "&timeStamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				mWebView.loadUrl(url);
			}else if(currentType == TYPE_PLAY){
				// With a token, loading the play page is delegated to Util.encryptCommunityPlay,
				// which receives this WebView.
				Util.encryptCommunityPlay(this, mWebView);
			}
		}
	}
	
	private void initWebViewConfig(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, "WebViewJBridge");
		}
		mWebView.setWebViewClient(new HelloWebViewClient());
	}
	
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mBar = (ProgressBar) findViewById(R.id.progress_loading);
		
		m_tvBuy = (TextView) findViewById(R.id.tv_buy);
		m_tvPlay = (TextView)findViewById(R.id.tv_play);
		
		// initView must run before setCurrentSelection, which reads both m_preferenceCenter and
		// the text views.
		m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
		token = m_preferenceCenter.getUserTokenFromSharePre();
	}
	
	
	/**
	 * 设置当前选择的模块,0表购,1表玩
	 * 
	 * @param type
	 */
	public void setCurrentSelection(int type) {
		// Selecting the tab that is already current does nothing, so there is no reload. Values
		// other than 0 and 1 only refresh token.
		if(type != currentType){
			token = m_preferenceCenter.getUserTokenFromSharePre();
			switch (type) {
			case TYPE_BUY:
				m_tvPlay.setSelected(false);
				m_tvBuy.setSelected(true);
				currentType = TYPE_BUY;
				
				if (TextUtils.isEmpty(token)) {
					mWebView.loadUrl("http://shop.example/m-wap/home/apphome");
				} else {
					String url = replaceUrl("http://shop.example/m-wap/home/apphome?mobile={3}");
					String urlToken = MD5tool.MD5(url + "YOUR_URL_TOKEN_SALT").toLowerCase();
					url = url + "&token=" + urlToken + "&timeStamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					mWebView.loadUrl(url);
				}
				break;
			case TYPE_PLAY:
				m_tvPlay.setSelected(true);
				m_tvBuy.setSelected(false);
				currentType = TYPE_PLAY;
				
				if (TextUtils.isEmpty(token)) {
					mWebView.loadUrl("http://games.example/index.php/Home/Ababy/playIndex/lng/"
							+ AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLongitude()
							+ "/lat/"
							+ AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getCenterLatitude());
				} else {
					Util.encryptCommunityPlay(this, mWebView);
				}
				break;
			}
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overridden = true;
			Log.e("111", "NewCommunityActivity-----url："+url);
			// Shop links are checked first, then the games host; both open in WebViewActivity.
			if(url !=null && url.contains("http://shop.example")){
				WebViewActivity.launchMe(NewCommunityActivity.this, null, url);
			}else if(url !=null && url.contains("games.example")){
				WebViewActivity.launchMe(NewCommunityActivity.this, null, url);
			}else if (url.startsWith("http:") || url.startsWith("https:")) {
				overridden = false;
			}else {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}catch(Exception e){
					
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
	
	/**
	 * Same substitution as in NewBuyActivity: {1} becomes the id, {2} the real name or an empty
	 * string, and {3} the mobile number.
	 */
	private String replaceUrl(String url) {
		String uName="";
		if(m_preferenceCenter.getUserInfoFromSharePre().getUserProfile()!=null){
			if(m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname()!=null){
				uName = m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname();
			}
		}
		String newUrl = url.replace("{1}",m_preferenceCenter.getUserInfoFromSharePre().getId())
			.replace("{2}", uName)
			.replace("{3}", m_preferenceCenter.getUserInfoFromSharePre().getMobile());
		return newUrl;
	}
	
	@Override
	public void onClick(View view) {
		// Only the two tab labels are handled; clicks from other views are ignored.
		switch (view.getId()) {
		case R.id.tv_buy:
			setCurrentSelection(0);
			break;
		case R.id.tv_play:
			setCurrentSelection(1);
			break;
		}
	}
	
	
}
