/*
 * Wraps runtime permission requests and grant checks for a list of permissions.
 */
package com.pelretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * 要在AndroidManifest.xml中设置相应的权限
 */
public class AndroidUtils {
	/**
	 * The outcome arrives in the activity's permission result callback under REQUEST_CODE.
	 */
	public static void requesPermis(Activity context,int REQUEST_CODE,String... permis){
        // 在代码中请求开通权限
        ActivityCompat.requestPermissions(context, permis, REQUEST_CODE);
	 }
	/**
	 * Returns true only when the list is not empty and every permission is granted; for example,
	 * with A granted and B denied the loop sets true, then false, and stops.
	 */
	public static Boolean verifyStoragePermissions(Context context,String... permis) {
		boolean isCan=false;
        for (int i = 0; i < permis.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permis[i])!= PackageManager.PERMISSION_GRANTED){
            	isCan=false;
            	break;
            }else {
            	isCan=true;
			}		
		}
        return isCan;
	}

}
