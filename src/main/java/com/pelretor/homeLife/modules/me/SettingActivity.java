/*
 * Settings screen whose rows start a version check, open the password-change screen or log the
 * user out. The update path posts the installed versionName to the server. On a non-null answer it
 * asks for confirmation, then binds and starts updateAPPService with the download URL and file
 * name. The service reports through the OnProgressListener callbacks, which drive a horizontal
 * progress dialog. When the download ends the binding is dropped, and the file goes to the package
 * installer only if its package name and signing certificates equal the running app's. The destroy
 * listener releases any binding still open.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.VersionInfo;
import com.pelretor.homeLife.service.OnProgressListener;
import com.pelretor.homeLife.service.updateAPPService;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Arrays;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class SettingActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener, OnProgressListener {

    /**
     * Passed to the service as the "APKFileName" extra; where the file is written is decided by
     * the service.
     */
    private static final String APK_FILE_NAME = "EFamily.apk";
    
    private updateAPPService m_service;
    private ProgressDialog m_pDialog;
    /**
     * Set as soon as bindService is called, before onServiceConnected fills m_service, so the
     * destroy listener can unbind even while m_service is still null.
     */
    private boolean m_bound;
    
    public static void launchMe(Activity fromActivity, Integer requestCode) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

        Intent intent = new Intent(fromActivity, SettingActivity.class);
        // A null requestCode falls back to the fixed code 33801; any other value is used
        // unchanged.
        int actualRequestCode = ((requestCode == null) ? 33801 : requestCode.intValue());
        fromActivity.startActivityForResult(intent, actualRequestCode);
    }

    {
        // Instance initializer, run at construction before onCreate, so both listeners are in
        // place before the base class applies the layout or destroys the activity.
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initView();
            }
        });

        forDestroy().add(this, new ActivityCommonEventListenerBase() {

            @Override
            public void onEvent(IActivityExtender sender, EventArgs args) {
                // Releases a binding left open when the screen is destroyed mid-download, so the
                // connection is not leaked past the activity.
                if (m_bound) {
                    unbindService(m_serviceConn);
                    m_bound = false;
                    m_service = null;
                }
            }
        });
    }
    
    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_setting;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {};
    }

    protected void initView() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_update:
                // getPackageInfo can throw NameNotFoundException; it is caught and printed here so
                // a tap on the row never crashes the screen.
                try {
                    showUpdateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_setting_change:
                ChangePwdActivity.launchMe(getActivity(), null);
                break;
            case R.id.rl_setting_logout:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }
    
    private void showUpdateDialog() throws Exception
    {
        PackageManager pm = getPackageManager();
        // Flags 0 ask only for basic package data; versionName is all that is sent, as the ver
        // query parameter.
        PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), 0);

        String url = String.format("http://svc.example/efamilySvc/gwn/version/check?type=2&ver=%s", pinfo.versionName);
        OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<VersionInfo>() {

            @Override
            public void onError(Request request, Exception e) {
                
            }

            @Override
            public void onResponse(final VersionInfo response) {
                // A null VersionInfo shows a plain message dialog; any non-null response is
                // offered as an upgrade without comparing versions locally.
                if(response != null)
                {
                    Behaviors.confirmMessage(SettingActivity.this,  null, R.string.text_splash_upgrade_suggested,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The dialog is created before binding, because onProgress can
                                // only fire after onServiceConnected registers this listener, so a
                                // dialog already exists by then.
                                showProgressDialog();
                                            
                                Intent intent = new Intent(SettingActivity.this, updateAPPService.class);
                                intent.putExtra("DownLoadUrl", response.getUrl());
                                intent.putExtra("APKFileName", APK_FILE_NAME);
                                // The service is both bound and started: binding gives access to
                                // it for the progress listener, and starting keeps it running
                                // after it is unbound.
                                bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE);
                                m_bound = true;
                                startService(intent);
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {

                            }
                        });
                }
                else
                {
                    new AlertDialog.Builder(SettingActivity.this).setNegativeButton("确定", null).setMessage("暂无更新").show();
                }
            }
        });
    }
    
    private void showLogoutDialog()
    {
        new AlertDialog.Builder(this).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sync manager instance is created before CookieManager is used, as the older
                // WebView cookie API needs it to exist.
                CookieSyncManager.createInstance(SettingActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                
                // Logout clears the stored user info and token, then closes this screen without
                // setting a result.
                AppApplication.getInstance().getCenters().getPreferenceCenter().setUserInfoToSharePre(null);
                AppApplication.getInstance().getCenters().getPreferenceCenter().setUserTokenToSharePre("");
                SettingActivity.this.finish();
            }
            
        }).setMessage("是否需要注销当前用户？").show();
    }
    
    private void showProgressDialog()
    {
        // A new dialog is built for every update and replaces any earlier reference.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle( "软件更新");
        m_pDialog.setProgress(100);
        m_pDialog.setIndeterminate(false);
        // Neither back nor an outside touch can close it; only onProgressFinished cancels it.
        m_pDialog.setCancelable(false);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
    }
    
    
    /**
     * On connect, the binder is cast to updateAPPService.updateAPPMsgBinder to reach the service
     * and register this activity for progress. On an unexpected disconnect only the reference is
     * dropped: m_bound stays true, so the destroy listener still unbinds.
     */
    private final ServiceConnection m_serviceConn = new ServiceConnection() {
     
        public void onServiceDisconnected(ComponentName name) {
            m_service = null;
        }
     
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_service = ((updateAPPService.updateAPPMsgBinder)service).getService();
            m_service.setOnProgressListener(SettingActivity.this);
        }
    };
    
    @Override
    public void onProgress(int progress) {
        // Progress that arrives while no dialog exists is ignored.
        if(m_pDialog != null)
        {
            m_pDialog.setProgress(progress);
        }
    }

    @Override
    public void onProgressFinished(File file, int iStatusCode) {
        // Unbinds only while a live service reference exists; if the service had disconnected,
        // m_bound is left for the destroy listener.
        if(m_service != null)
        {
            unbindService(m_serviceConn);
            m_bound = false;
            m_service = null;
        }
        m_pDialog.cancel();
        m_pDialog = null;
        
        // Status 0 is the only code that leads to installation; any other code just closes the
        // dialog.
        if(0 == iStatusCode)
        {
            if(file != null)
            {
                InstallApk(file);
            }
        }
    }
    
    /**
     * 安装apk
     */
    private void InstallApk(File file) {
        // A file that fails the signature check is dropped silently, with no message to the user.
        if (!hasMatchingSignature(file)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is added so the installer starts as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and its signature array equals the installed one element by element and
     * in order. For example, an archive for another package returns false before the installed
     * package is read. A NameNotFoundException also yields false.
     */
    private boolean hasMatchingSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
