/*
 * Static helpers for an Android app: they turn a thrown error into a display message, check
 * connectivity, read the last known location, and convert and format times. Two time scales appear
 * here. Local ticks are milliseconds since 1970, as Calendar gives them. Server ticks are
 * .NET-style ticks, and convertLocalTickToServerTick and convertServerTickToLocalTick map between
 * the two scales. The formatting methods read local ticks through Calendar or SimpleDateFormat in
 * the device's default time zone.
 */
package com.pelretor.homeLife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelretor.homeLife.data.CodedResult;
import com.pelretor.homeLife.cyrarex.AppApiException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cyrarex.android.utilities.EmptyUtil;

/**
 * 杂项辅助方法。。。。。。
 * 
 */
public final class MiscHelpers {
	/**
	 * 应用服务器时间基时(.net时间tick起点 00:00:00 1/1/0001)
	 */
	private static final long SERVER_DATATICK_FROM1970_UTC = 621355968000000000L;
	
	/**
	 * Number of server ticks per local millisecond: a .NET tick is 100 ns, so 1 ms equals 10000
	 * ticks.
	 */
	private static final long DATE_TIME_SCALE = 10000;
	public static boolean NETWORK_CONNECT=false;
	/**
	 * 
	 * @param context
	 * @param ex
	 * @param defaultMessage (can be set to null)
	 * @param defaultMessageResId (can be set to null)
	 * @return
	 */
	public static String translateErrorMessage(Context context, Throwable ex,
											   String defaultMessage,
											   Integer defaultMessageResId)
	{
		// The message is chosen in this order: the API result's display message, then
		// defaultMessage, then the string for defaultMessageResId, then the app's default error
		// string. If none of these applies and context is null, the result is null.
		String result = null;		
		if(ex instanceof AppApiException){ // API等错误
			CodedResult codedresult = ((AppApiException) ex).getResult();
			if(codedresult != null){
				result = codedresult.getDisplayMessage();
			}
		}
		// An empty display message counts as missing, so a default is used even when the exception
		// carries a result.
		if(EmptyUtil.isEmpty(result)){ // 默认错误信息
			if(defaultMessage != null){
				result = defaultMessage;
			}
			else if (context != null) {
				result = context.getString((defaultMessageResId == null)? R.string.text_default_error_message : defaultMessageResId);
			}
		}
		return result;
	}

	/**
	 * 判断网络是否打开,打开为true,没打开为false
	 * @return
	 */
	public static boolean IsNetWorkConnect(Context context){
		ConnectivityManager cManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cManager==null){
			return false;
		}
		// Returns true as soon as any network reports CONNECTED; a null array gives false.
		NetworkInfo[] networkInfo=cManager.getAllNetworkInfo();
		if(networkInfo!=null){
			for (NetworkInfo networkInfo2: networkInfo) {
				if(networkInfo2.getState()==NetworkInfo.State.CONNECTED){
					return true;
				}
			}			
		}
		return false;
		
	}
	
	
	/**
	 * 根据Tick时间返回年月日“yyyy-MM-dd HH:mm:ss”
	 * */
	@SuppressLint("SimpleDateFormat")
	public static String TickConvertTime(long tick)
	{
		String times = "";
		// A tick of zero or less gives an empty string rather than a formatted 1970 time.
		if (tick<=0)
		{
			return times;
		}
		// The tick is read as local milliseconds since 1970, not as a server tick, and is printed
		// in the default time zone.
		Date d = new Date(tick);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		times = formatter.format(d);
		
		return times;
	}
	
	/**
	 * 根据Tick时间按指定格式返回本地日期
	 * */
	@SuppressLint("SimpleDateFormat")
	public static String TickConvertTime(long tick,String format)
	{
		String times = "";
		if (tick<=0)
		{
			return times;
		}
		Date d = new Date(tick);
		// The format string follows SimpleDateFormat patterns, and an invalid pattern makes this
		// constructor throw IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		times = formatter.format(d);
		
		return times;
	}
	/**
	 * 获取本地时间戳
	 * **/
	public static long getCurrentTime()
	{
		long currentTime;
		Calendar calendar=Calendar.getInstance();
		currentTime=calendar.getTimeInMillis();
		calendar=null;
		return currentTime;
	}
	/**
	 * 根据传入的时间戳获取公历当天零点0分误差时间戳
	 * @param calendar需传入的时间
	 * ***/
	public static long getDateStartTick(Calendar calendar) {
		// Subtracts the hour, minute and second as milliseconds. For 13:05:20 it removes
		// (13*3600+5*60+20)*1000 = 47120000 ms, which leaves midnight plus the calendar's
		// millisecond field.
		return calendar.getTimeInMillis() - (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60+calendar.get(Calendar.SECOND)) * 1000;
	}
	/**
	 * 获取服务器当前时间
	 */
	public static long getCurrentServerTime() {
		// Takes the current local milliseconds and scales and shifts them into server ticks.
		return convertLocalTickToServerTick(getCurrentTime());
	}
	
	public static String FormatDate(long dateTick) {
		String result;
		if (dateTick <= 0)
		{
			result = "";
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTick);
			// Calendar.MONTH is zero-based, and the three-argument overload adds the 1.
			result = FormatDate(calendar.get(Calendar.YEAR),
							   calendar.get(Calendar.MONTH),
							   calendar.get(Calendar.DAY_OF_MONTH));
		}
		return result;
	} // FormatDate(long)
	
	/**
	 * 生成格式为 "yyyy-MM-dd" 的日期字符串
	 * 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @return
	 */
	public static String FormatDate(int year, int month, int dayOfMonth) {
		// Month 0 prints as 01 and day 5 as 05; %4d pads short years with spaces, not zeros.
		return String.format("%4d-%02d-%02d", year,  month + 1, dayOfMonth);
	} // FormatDate(int, int, int)
	
	public static String FormatTime(long dateTick) {
		// Unlike FormatDate, this method has no special case for a tick of zero or less, so such a
		// tick is still formatted as a clock time.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTick);
		return FormatTime(calendar.get(Calendar.HOUR_OF_DAY),
					 	  calendar.get(Calendar.MINUTE));
	} // FormatTime(long)

	public static String FormatTime(int hourOfDay, int minute) {
		return String.format("%02d:%02d", hourOfDay, minute);
	} // FormatTime(int, int)
	
	/**
	 * 生成格式为 "yyyy-MM-dd HH:mm" 的字符串
	 * 
	 * @param dateTick
	 * @return
	 */
	public static String FormatDateTime(long dateTick) {
		// For a tick of zero or less the date half is empty, so the result is a space followed by
		// the time.
		return String.format("%s %s", 
			 				 FormatDate(dateTick),
			 				 FormatTime(dateTick));
	} // FormatDateTime(long)
	
	/**
	 * 生成格式为 "yyyy-MM-dd HH:mm:ss" 的字符串
	 * 
	 * @param dateTick 
	 * @return
	 */
	public static String FormatDateTimeSec(long dateTick) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTick);
		// Builds the whole string from one Calendar and has no empty-string case for ticks of zero
		// or less.
		return String.format("%4d-%02d-%02d %02d:%02d:%02d",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}
	
	/**
	 * 获取本地时间戳 对应 服务器时间戳
	 * @param localTick
	 * @return
	 */
	public static long convertLocalTickToServerTick(long localTick){
		// Scales milliseconds to 100 ns ticks and shifts the origin: local 1000 gives 1000*10000 +
		// 621355968000000000 = 621355968010000000.
		return localTick*DATE_TIME_SCALE+SERVER_DATATICK_FROM1970_UTC;
	}
	
	/**
	 * 获取服务器时间戳 对应 本地时间戳
	 * @param serverTick
	 * @return
	 */
	public static long convertServerTickToLocalTick(long serverTick){
		// Reverses the conversion above: 621355968010000000 gives 1000, and integer division drops
		// any ticks smaller than a millisecond.
		return (serverTick-SERVER_DATATICK_FROM1970_UTC)/DATE_TIME_SCALE;
	}
	/**
	 * 传入context获取经纬度信息
	 */
	public static Location getGPSLocationInfo(Context context){
		
		java.lang.Object services = context.getSystemService(Context.LOCATION_SERVICE);
		LocationManager locMannager = null;
		Location location = null;
		if (services != null) {
			locMannager = ((LocationManager) services);
			 try {
				// Tries the GPS provider's last fix first and falls back to the network provider
				// only when that is null. Any exception, such as a SecurityException thrown
				// without location permission, yields null.
				location = locMannager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locMannager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}catch (Exception e) {
				e.printStackTrace();
				location = null;
			}
		}	
		return location;
	
	}
	
}
