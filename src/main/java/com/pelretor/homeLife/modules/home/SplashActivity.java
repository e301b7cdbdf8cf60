/*
 * Splash screen that runs startup work as a chain of asynchronous steps: it asks for permissions,
 * fetches the forced-update minimum version, checks for an app update, and then routes the user
 * on. Either permission outcome leads to initCheckVersion, which stores the minimum in
 * checkVersion and always continues to initSelectCheckVersion. That method either shows an upgrade
 * dialog, which can start the bound download service, or calls initData. initData ends with a
 * delayed message to handler, which chooses between the guide screen, a forwarded intent, an
 * automatic login, or the advertising screen. State is shared through fields: info, checkVersion,
 * tending, the service binding and the progress dialog, and the destroy listener releases the
 * binding, handler and permission listener.
 */
package com.pelretor.homeLife.modules.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.igexin.sdk.PushManager;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.MiscHelpers;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.EFamilyWebExtraInfo;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.VersionInfo;
import com.pelretor.homeLife.data.WebExtraInfo;
import com.pelretor.homeLife.datareturn.LoginReturn;
import com.pelretor.homeLife.datareturn.WebExtraInfoReturn;
import com.pelretor.homeLife.service.OnProgressListener;
import com.pelretor.homeLife.service.updateAPPService;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.activities.extenders.IActivityRenderingExtension;
import cyrarex.android.activities.extenders.IRenderTypeInfo;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public class SplashActivity extends NormalActivityBase<AppPatternLayoutInfo> implements OnProgressListener {
    /**
     * Folder on external storage where initAdvertPic writes the downloaded advert image; the
     * directory is created on first use.
     */
    private static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/Efamily/";// 保存的确定目录
    /**
     * File name passed to the update service as the "APKFileName" extra for the downloaded
     * package.
     */
    private static final String APK_FILE_NAME = "EFamily.apk";
    private static final String INTENT_KEY_TENDING = "tending";

    private String imageName = "advert.png";

    /**
     * Web extra info from the most recent webinfo search; both initCheckVersion and initAdvertPic
     * overwrite it with the first list entry.
     */
    private EFamilyWebExtraInfo info;

    /**
     * Intent forwarded by comeToMe; when it is non-null, handler starts it instead of the normal
     * guide, login or advert routing.
     */
    private Intent tending;

    /**
     * Kept so the destroy listener can detach the permission callback and drop the reference.
     */
    private TedPermission mTedPermission;

    /**
     * Starts the splash screen from any context and stores the intent to forward later; tending
     * may be null, which selects the normal startup path.
     */
    public static void comeToMe(Context context, Intent tending) {
        ExceptionUtil.assertArgumentNotNull(context, "context");
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets the call work from a context that is not an activity, such as a service or
        // receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY_TENDING, tending);
        context.startActivity(intent);
    }

    /**
     * All lifecycle work is registered here as listeners on the base class instead of overriding
     * the usual lifecycle callbacks.
     */
    public SplashActivity() {
        // 消息推送
        forPreCreate().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // Caches the connectivity state in a static flag so that other code can read it.
                MiscHelpers.NETWORK_CONNECT = MiscHelpers.IsNetWorkConnect(SplashActivity.this);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                        .FLAG_FULLSCREEN);
                // Initialises the push SDK with the application context, so no activity reference
                // is held.
                PushManager.getInstance().initialize(SplashActivity.this.getApplicationContext());
                try {
                    // Clears any launcher badge count; launchers without badge support throw, and
                    // that exception is only logged.
                    ShortcutBadger.removeCountOrThrow(SplashActivity.this);
                } catch (ShortcutBadgeException e) {
                    e.printStackTrace();
                }
                // Starts the async chain; every path from here ends in a dialog, a finish, or the
                // delayed handler message.
                checkPermission();    // 请求权限
                Log.e("111", "checkVersion222:" + checkVersion);
            }
        });

        // 读取推送参数
        forPreApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // Read during layout application; it is consumed later in handler, after the
                // permission and network callbacks have run.
                tending = getIntent().getParcelableExtra(INTENT_KEY_TENDING);
            }
        });

        // 资源销毁
        forDestroy().add(this, new ActivityCommonEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, EventArgs args) {
                Log.e("111", "执行销毁");
                // Unbinds only while a binding is recorded; onProgressFinished clears m_service
                // after its own unbind, so this is skipped once a download has finished.
                if (m_service != null) {
                    unbindService(m_serviceConn);
                    m_service = null;
                }
                // Drops any pending delayed message so the routing in handleMessage does not run
                // after destruction.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                if (mTedPermission != null) {
                    mTedPermission.setPermissionListener(null);
                    mTedPermission = null;
                }
            }
        });

        // Two result handlers are registered, with -1 and 0 as second argument; both open the
        // advertising screen and close the splash.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, -1) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                finish();
            }
        });

        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, 0) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
                startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                finish();
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return null;
    }

    /**
     * Permissions are requested through TedPermission; when any are denied, the library shows the
     * denied message with a close button and a settings button.
     */
    private void checkPermission() {
        mTedPermission = new TedPermission(this.getApplicationContext())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("111", "权限通过");
                        initCheckVersion();   // 检测版本
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        Log.e("111", "权限拒绝");
                        initCheckVersion();   // 检测版本
                    }
                })
                .setDeniedMessage(R.string.permission_hint)
                .setDeniedCloseButtonText("拒绝")
                .setGotoSettingButtonText("去设置")
                .setPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // check() runs asynchronously; the listener above resumes the chain.
        mTedPermission.check();
    }

    /**
     * 获取启动页图片
     */
    protected void initAdvertPic() {
        // Runs the same webinfo search as initCheckVersion, but only to cache the startup advert;
        // network errors and failed image loads are ignored.
        OkHttpClientManager.postAsyn(
                "http://service.example/efamilySvc/gwn/webinfo/search",
                "{\"type\":\"EFamily\"}",
                new OkHttpClientManager.ResultCallback<WebExtraInfoReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(WebExtraInfoReturn response) {
                        // A code of 1 marks success; any other code leaves the stored flag and
                        // image unchanged.
                        if (response.getCode() == 1) {
                            if (response.getWebInfoList() != null && response.getWebInfoList().size() > 0) {
                                info = response.getWebInfoList().get(0).getEFamilyWebExtraInfo();
                                // Saves the display flag (1 shows the advert, 0 does not) even
                                // when no image is downloaded.
                                AppApplication.getInstance().getCenters().getPreferenceCenter().setStartAppImage(info.getStartAppAdv()); //是否显示图片 1:是  0：否
                                if (info.getStartAppAdv() == 1) {
                                    Target target = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            // Runs when Picasso delivers the bitmap: the folder is
                                            // created if missing, and the image is written to
                                            // IMAGE_PATH + imageName, replacing the previous file.
                                            File dirFile = new File(IMAGE_PATH);
                                            if (!dirFile.exists()) {
                                                dirFile.mkdir();
                                            }
                                            File myCaptureFile = new File(IMAGE_PATH + imageName);
                                            try {
                                                FileOutputStream ostream = new FileOutputStream(myCaptureFile);
                                                // PNG compression ignores the quality value; 100 is
                                                // passed as the usual placeholder.
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                                ostream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.e("111", "图片下载至:" + myCaptureFile);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        }
                                    };
                                    Picasso.with(SplashActivity.this).load(info.getStartAppAdvPic().getUri()).into(target);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected IActivityRenderingExtension.StatusListenerRegisterBase render(boolean isRefresh, IRenderTypeInfo renderTypeInfo) {
        return null;
    }

    /**
     * 区分升级
     */
    private void initSelectCheckVersion() {
        // Asks the server for an update, sending type 2 and the installed versionName, and
        // compares the installed version with checkVersion to pick a normal or a forced dialog.
        Log.e("111", "222");
        Log.e("111", "checkVersion333:" + checkVersion);
        try {
            // 升级
            OkHttpClientManager.postAsyn(
                    "http://service.example/efamilySvc/gwn/version/check" + String.format("?type=%s&ver=%s", 2, getPackageManager().getPackageInfo(getPackageName(), 0).versionName),
                    "{}",
                    new OkHttpClientManager.ResultCallback<VersionInfo>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // When the update check fails, startup continues as though no update
                            // was offered.
                            initData();
                        }

                        @Override
                        public void onResponse(final VersionInfo response) {
                            // Any non-null response leads to one of the two dialogs below, and
                            // only a null response goes straight on to initData.
                            if (response != null) {
                                double currentVersion = 0;
                                try {
                                    // A versionName that does not parse as a double, for example
                                    // one with two dots, leaves currentVersion at 0.
                                    currentVersion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // "0" means no minimum. Example: installed "2.1" with minimum
                                // "2.0" gives 2.1 >= 2.0, so the normal dialog; with minimum
                                // "2.3", 2.1 < 2.3 takes the forced branch.
                                if (checkVersion.equals("0") || currentVersion >= Double.parseDouble(checkVersion)) {
                                    Log.e("111", "普通升级");
                                    // Normal upgrade: confirming shows the progress dialog, binds
                                    // to the update service so it can report progress, and starts
                                    // it so the download continues on its own.
                                    Behaviors.confirmMessage(SplashActivity.this, response.getMsg(), null, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showProgressDialog();
                                                            Intent intent = new Intent(SplashActivity.this, updateAPPService.class);
                                                            intent.putExtra("DownLoadUrl", response.getUrl());
                                                            intent.putExtra("APKFileName", APK_FILE_NAME);
                                                            bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE);
                                                            startService(intent);
                                                        }
                                                    }, new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // When the dialog is cancelled, a force value of 1
                                                            // closes the app; any other value continues startup.
                                                            if (response.getForce() == 1) {   //0：不强制升级 1：强制升级
                                                                SplashActivity.this.finish();
                                                            } else {
                                                                initData();
                                                            }
                                                        }
                                                    }
                                    );
                                } else if (currentVersion < Double.parseDouble(checkVersion)) {
                                    Log.e("111", "强制升级");
                                    Behaviors.confirmNoMessage(SplashActivity.this, "检测到有最新版本，请前往更新", null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showProgressDialog();
                                            Intent intent = new Intent(SplashActivity.this, updateAPPService.class);
                                            intent.putExtra("DownLoadUrl", response.getUrl());
                                            intent.putExtra("APKFileName", APK_FILE_NAME);
                                            bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE);
                                            startService(intent);
                                        }
                                    }, null);
                                }
                            } else {
                                initData();
                            }
                        }
                    }
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Minimum version string below which the forced upgrade dialog is shown; "0" means no minimum
     * and is also the value after a failed lookup.
     */
    private String checkVersion = "0";

    /**
     * 获取强制升级的最低版本
     */
    protected void initCheckVersion() {
        // First step after permissions: loads the forced-update minimum from the webinfo search,
        // then always continues to initSelectCheckVersion.
        Log.e("111", "webinfo:" + "http://service.example/efamilySvc/gwn/webinfo/search");
        OkHttpClientManager.postAsyn(
                "http://service.example/efamilySvc/gwn/webinfo/search",
                "{\"type\":\"EFamily\"}",
                new OkHttpClientManager.ResultCallback<WebExtraInfoReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // When the lookup fails, checkVersion is reset to no minimum so the update
                        // check still runs.
                        checkVersion = "0";
                        initSelectCheckVersion();
                    }

                    @Override
                    public void onResponse(WebExtraInfoReturn response) {
                            // Only the first entry of the list is used; an empty list keeps
                            // checkVersion at its current value.
                            if (response.getWebInfoList() != null && response.getWebInfoList().size() > 0) {
                                info = response.getWebInfoList().get(0).getEFamilyWebExtraInfo();
                                if (info.getForceUpdateMinVer() != null) {
                                    checkVersion = info.getForceUpdateMinVer();
                                    Log.e("111", "checkVersion111:" + checkVersion);
                                    initSelectCheckVersion();
                                } else {
                                    initSelectCheckVersion();
                                }
                        } else {
                            initSelectCheckVersion();
                        }
                    }
                });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Final startup step; when the task succeeds, the routing message is posted to handler.
        InitialDataTask initialDataTask = new InitialDataTask();
        initialDataTask.execute();
    }

    /**
     * 初始化数据任务
     */
    private class InitialDataTask extends AppTaskBase<Void, Void> {
        /**
         * Bound to the activity through the AppTaskBase constructor; doExecute does the work and
         * onExecuteOk receives the result.
         */
        protected InitialDataTask() {
            super(SplashActivity.this);
        }

        @Override
        protected Void doExecute() throws Exception {
            // Marks the shared data center as loaded; nothing is fetched here.
            AppApplication.getInstance().getCenters().getDataCenter().setLoaded(true);
            return null;
        }

        @Override
        protected void onExecuteOk(Void aVoid) {
            // The message is sent from a new thread, but handler was created with the activity, so
            // handleMessage runs on the main thread about 400 ms later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    handler.sendMessageDelayed(
                            msg,
                            400L
                    );
                }
            }).start();
        }
    }

    /**
     * Created when an update download starts, fed by onProgress, and cancelled in
     * onProgressFinished.
     */
    private ProgressDialog m_pDialog;  //更新进度框
    private updateAPPService m_service;
    /**
     * On connection the binder is cast to the update service's binder and this activity is
     * registered as its progress listener; disconnect clears m_service.
     */
    private final ServiceConnection m_serviceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_service = ((updateAPPService.updateAPPMsgBinder) service).getService();
            m_service.setOnProgressListener(SplashActivity.this);
        }
    };

    /**
     * Not cancelable by the back key or by touches outside, so the user stays on it until the
     * download reports completion.
     */
    private void showProgressDialog() {

        m_pDialog = new ProgressDialog(SplashActivity.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle("软件更新");
        m_pDialog.setProgress(100);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
    }

    @Override
    public void onProgress(int progress) {
        if (m_pDialog != null) {
            m_pDialog.setProgress(progress);
        }
    }

    @Override
    public void onProgressFinished(File file, int iStatusCode) {
        // The unbind is done here and m_service is cleared, so the destroy listener does not
        // unbind a second time.
        if (m_service != null) {
            // 断开服务
            unbindService(m_serviceConn);
            m_service = null;
        }
        m_pDialog.cancel();
        m_pDialog = null;

        // A status code of 0 with a file starts installation; any other result only closes the
        // dialog and leaves the splash open.
        if (iStatusCode == 0 && file != null) {
            InstallApk(file);
        }
    }


    /**
     * 安装
     *
     * @param file 下载的安装包
     */
    private void InstallApk(File file) {
        // Hands the downloaded package to the system installer through a file Uri with the
        // package-archive MIME type, then closes the splash.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * Routes the user once initData finishes; every branch except a forwarded intent finishes the
     * splash, either here or in a login callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A forwarded intent takes priority; it is started without finishing this activity.
            if (tending == null) {
                // On the first launch, per the stored preference, the guide screen is shown and
                // the advert and login steps are skipped.
                if (AppApplication.getInstance().getCenters().getPreferenceCenter().getIsFirstStartFromSharePre() == true) {
                    GuideActivity.comeToMe(SplashActivity.this);
                    finish();
                } else {
                    // The advert fetch is asynchronous and does not delay navigation; its result
                    // is stored for a later launch.
                    initAdvertPic();     // 获取广告
                    if (isUserLogin() == true) {    // 登录
                        doLoginInside();
                    } else {
                        startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                        finish();
                    }
                }
            } else {
                startActivity(tending);
            }
        }
    };

    /**
     * Logs in again with the stored mobile number and password, URL-encoded into the query string;
     * the advertising screen opens in every outcome.
     */
    protected void doLoginInside() {
        OkHttpClientManager.postAsyn(
                (new StringBuilder()).append(
                        "https://service.example/efamilySvc/gwn/user/login").append(
                        String.format(
                                "?userName=%s&password=%s",
                                Uri.encode(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getMobile()),
                                Uri.encode(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserPassFromSharePre())))
                        .toString(),
                "{}",
                new OkHttpClientManager.ResultCallback<LoginReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                        finish();
                    }

                    @Override
                    public void onResponse(LoginReturn response) {
                        // On success the stored user and token are refreshed; any other code
                        // clears them, so the next launch skips the login.
                        if (response.getCode() == 1) {
                            User user = response.getUser();
                            AppApplication.getInstance().getCenters().getPreferenceCenter().setUserInfoToSharePre(user);    // 存用户信息
                            AppApplication.getInstance().getCenters().getPreferenceCenter().setUserTokenToSharePre(response.getToken());  // 存用户token
                            startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                            finish();
                        } else {
                            AppApplication.getInstance().getCenters().getPreferenceCenter().setUserInfoToSharePre(null);
                            AppApplication.getInstance().getCenters().getPreferenceCenter().setUserTokenToSharePre("");  // 清空用户token
                            startActivity(new Intent(SplashActivity.this, AdvertisingActivity.class));
                            finish();
                        }

                    }
                });

    }

    /**
     * A stored non-empty token counts as logged in; the token is not checked with the server here.
     */
    private boolean isUserLogin() {
        String userTokenFromSharePre = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
        if (TextUtils.isEmpty(userTokenFromSharePre) == false) {
            return true;
        } else {
            return false;
        }
    }
}
