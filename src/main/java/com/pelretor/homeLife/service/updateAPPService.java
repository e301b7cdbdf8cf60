/*
 * Downloads an APK from a URL given in the start intent into external storage on a background
 * thread. Results come back through a Handler. A client binds, takes the service from the binder
 * and registers an OnProgressListener. The Handler turns worker messages into listener callbacks.
 * Without a listener, a successful download only prepares a PendingIntent that opens the file with
 * the package-archive type. Any final message, success or failure, stops the service.
 */
package com.pelretor.homeLife.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.modules.home.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class updateAPPService extends Service {

	public static final String PARAM_NAME_DOWNLOAD_URL = "DownLoadUrl";
	public static final String PARAM_NAME_APK_FILENAME = "APKFileName";

	private final String APK_DOWNLOAD_DIR = "app/download/";
	private final String NOTIFICATION_TITLE = "开始下载";
	private final String NOTIFICATION_SUCCEED_MSG = "下载完成，点击安装";
	private final String NOTIFICATION_FAIL_MSG = "下载失败";
	private final String NOTIFICATION_DOWNLOAD_MSG = "正在下载:%d%%";

	private String m_strDownLoadUrl = "";
	private String m_strTitleName = "";
	private String m_strAPKFIleName = "";

	private File m_updateDir = null;
	private File m_updateFile = null;
	private Intent m_updateIntent = null;
	private PendingIntent m_updatePendingIntent = null;
	private OnProgressListener m_onProgressListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder whose getService exposes this instance, which is how a
		// client reaches setOnProgressListener.
		return new updateAPPMsgBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return false;

	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent carries no URL, so that start id is stopped without downloading.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		m_strDownLoadUrl = intent.getStringExtra(PARAM_NAME_DOWNLOAD_URL);
		m_strAPKFIleName = intent.getStringExtra(PARAM_NAME_APK_FILENAME);

		m_strTitleName = getApplicationContext().getResources().getString(
				R.string.app_name);

		// The target path is external storage + "app/download/" + the APK file name from the
		// intent.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			m_updateDir = new File(Environment.getExternalStorageDirectory(),
					APK_DOWNLOAD_DIR);
			m_updateFile = new File(m_updateDir.getPath(), m_strAPKFIleName);
		}
		m_updateIntent = new Intent(this, SplashActivity.class);
		m_updatePendingIntent = PendingIntent.getActivity(this, 0,
				m_updateIntent, 0);
		if (m_onProgressListener == null) {

		}

		new Thread(new updateRunnable()).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
	}

	public void stop() {
		stopSelf();
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.m_onProgressListener = onProgressListener;
	}

	public class updateAPPMsgBinder extends Binder {

		public updateAPPService getService() {
			return updateAPPService.this;
		}
	}

	class updateRunnable implements Runnable {
		/**
		 * The final message is obtained when the runnable is built. Its what stays 0 (failure)
		 * unless a positive byte count was written, so an exception also reports failure.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = 0;
			try {
				if (!m_updateDir.exists()) {
					m_updateDir.mkdirs();
				}
				if (!m_updateFile.exists()) {
					m_updateFile.createNewFile();
				}

				long downloadSize = downloadUpdateFile(m_strDownLoadUrl,
						m_updateFile);
				if (downloadSize > 0) {
					message.what = 1;
				}
			} catch (Exception e) {
				Log.i("eee", String.valueOf(e.getLocalizedMessage()));
			}

			// One final message is sent per run, after the progress messages from the same thread,
			// so the Handler sees progress before the finish.
			updateHandler.sendMessage(message);
		}
	}

	// what: 0 下载失败，1 下载成功，2 下载进度
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_onProgressListener != null) {
					m_onProgressListener.onProgressFinished(null, -1);
				}
				break;
			case 1:

				// With a listener, the file is handed over with state 0. Without one, only
				// m_updatePendingIntent is replaced.
				if (m_onProgressListener == null) {
					Uri uri = Uri.fromFile(m_updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					m_updatePendingIntent = PendingIntent.getActivity(
							updateAPPService.this, 0, intent, 0);
				} else {
					m_onProgressListener.onProgressFinished(m_updateFile, 0);
				}

				break;

			case 2:

				if (m_onProgressListener != null) {
					m_onProgressListener.onProgress(msg.arg1);
				}
				break;

			default:
				break;
			}
			// Progress messages keep the service running; what values 0 and 1 stop it.
			if (msg.what != 2) {
				stop();
			}
		}
	};

	/**
	 * 下载文件（以覆盖的方式下载）
	 * 
	 * @param strDownloadUrl
	 * @param saveFile
	 * @return 下载的字节数
	 * @throws Exception
	 */
	public long downloadUpdateFile(String strDownloadUrl, File saveFile)
			throws Exception {
		long lTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream stream = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(strDownloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			stream = httpConnection.getInputStream();
			httpConnection.connect();
			int iUpdateTotalSize = httpConnection.getContentLength();
			// Any status other than 200 throws, which the runnable reports as failure.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fos = new FileOutputStream(saveFile, false);

				byte[] buffer = new byte[1024 * 4];
				int iReadSize = 0;
				int iReadBufferSize = 0;
				while ((iReadSize = stream.read(buffer)) > 0) {

					fos.write(buffer, iReadBufferSize, iReadSize);
					lTotalSize += iReadSize;
					Message message = updateHandler.obtainMessage();
					message.what = 2;
					// Bytes so far are multiplied before dividing by Content-Length, keeping
					// integer precision. For example, 8192 of 20480 bytes gives 100*8192/20480 =
					// 40. A progress message is sent for each chunk read.
					message.arg1 = (int) (100 * lTotalSize / iUpdateTotalSize);
					updateHandler.sendMessage(message);
				}
			} else {
				throw new Exception(String.format("ResponseCode: %d fail",
						httpConnection.getResponseCode()));
			}
		} finally {
			// Cleanup runs on both success and exception; the byte count is returned only when
			// nothing was thrown.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (stream != null) {
				stream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return lTotalSize;
	}
}
