/*
 * Three independent helpers: PNG bytes from a bitmap, a signed community-play URL built from the
 * saved village and user and loaded into a WebView, and a bitmap capture of the window's decor
 * view.
 */
package com.pelretor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.pelretor.homeLife.Constants;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.Village;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	/**
	 * 图片转为PNG字节（微信分享的缩略图）
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling comes after compress, which still needs the pixels; the caller must not reuse
		// bmp when needRecycle is true.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 已登录时打开玩乐中心：带上小区经纬度和手机号，用MD5签名并加时间戳
	 */
	public static void encryptCommunityPlay(Context context, WebView webView) {
		AppPreferenceCenter preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();
		Village village = preferenceCenter.getCurrentVillageInfoFromSharePre();
		String url = Constants.API_NEW_COMMUNITY_PLAY + "/lng/" + village.getCenterLongitude() + "/lat/"
				+ village.getCenterLatitude() + "?mobile=" + preferenceCenter.getUserInfoFromSharePre().getMobile();
		// The token is the lowercase MD5 of the whole URL plus a fixed suffix; the timestamp is
		// appended after signing and is not covered by the token.
		String urlToken = MD5tool.MD5(url + "YOUR_URL_TOKEN_SALT").toLowerCase();
		webView.loadUrl(url + "&token=" + urlToken + "&timeStamp="
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	/**
	 * 当前界面的截图；界面还没有大小时返回null
	 */
	public static Bitmap takeShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Before layout the size is 0, and createBitmap rejects zero dimensions.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
