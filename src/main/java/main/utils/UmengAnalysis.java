/*
 * Forwards game purchases, item use, logins, custom events and social shares to the Umeng
 * analytics agents. MobclickAgent calls use the context held in ExternalCall, which must be set
 * first. invoke lets a caller run any of these methods by name through Mirror. Event attributes
 * arrive as JSON and are flattened into a string map before they are reported.
 */
package main.utils;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.HashMap;
import java.util.Iterator;

import main.ExternalCall;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengAnalysis {
	private static final String TAG = "UmengAnalysis";

	/**
	 * Passes this class's fully qualified name to Mirror, so that string must change if the class
	 * moves.
	 */
	public static void invoke(String method,Object[] args){
		Mirror.invoke("main.utils.UmengAnalysis", method, args);
	}
	public static void buyCard(double currency,double value, int pay){
		UMGameAgent.pay(currency, value, pay);
	}
	public static void buy(double currency,String item, int amount, double price, int pay){
		UMGameAgent.pay(currency, item, amount, price, pay);
	}
	public static void buy(String item, int amount, double price){
		Log.d(TAG,"buy: " + item + " num " + amount + " price" + price);
		UMGameAgent.buy(item, amount, price);
	}
	public static void use(String item, int amount, double price){
		UMGameAgent.use(item, amount, price);
	}
	public static void onLogin(String uid){
		UMGameAgent.onProfileSignIn(uid);
	}
	public static void onEvent(String event){
		  MobclickAgent.onEvent(ExternalCall.context, event);
	}
	public static void onEvent(String event, JSONObject jsonData){
		Log.d(TAG, "onEvent: " + event);
		MobclickAgent.onEvent(ExternalCall.context, event, jsonToMap(jsonData));
	}
	public static void onShare(String uid, String platform){
		// Enum valueOf is case-sensitive and throws IllegalArgumentException when platform matches
		// no UMedia constant name.
		UMPlatformData cp = new UMPlatformData(UMPlatformData.UMedia.valueOf(platform), uid);
		MobclickAgent.onSocialEvent(ExternalCall.context, cp);
	}

	/**
	 * A null object gives an empty map. Values pass through getString, so {"lvl":3} becomes
	 * lvl="3". A key whose read fails is skipped after its stack trace is printed.
	 */
	public static HashMap<String,String> jsonToMap(JSONObject j){
			HashMap<String,String> map = new HashMap<String, String>(); 
			if(j!=null){
				Iterator<?> temp = j.keys();     
				while (temp.hasNext()) {
					String key = (String) temp.next();
					try {
						String value = j.getString(key);
						map.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}   
				}
				Log.d(TAG,"jsonToMap: " + j.toString() + map.toString());			
			}
			return map;
		}
	
	//充值方式
	public final static int GOOGLE_PLAY = 1;
	public final static int ALIPAY = 2;
	public final static int BANK = 3;
	public final static int TENCENT_PAY = 4;// 财付通
	public final static int MOBILE_PAY = 5;// 手机
	public final static int UNICOM_PAY = 6;// 联通卡
	public final static int CHINA_NET_PAY = 7;// 网通卡
	public final static int PAYPAL = 8;
	
}
