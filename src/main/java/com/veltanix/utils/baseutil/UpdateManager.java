/*
 * Checks a server-side version.xml against the installed version code and, if it is newer, shows a
 * dialog offering to update. On acceptance it downloads the APK named in the XML to external
 * storage on a worker thread and reports progress through an ongoing notification. Download
 * progress travels to mHandler through the shared progress field and DOWNLOAD messages.
 * DOWNLOAD_FINISH clears the notification and launches the package installer. mHashMap, filled by
 * checkUpdate, supplies the url and name used later by the download and the install, so
 * checkUpdate must run first.
 */
package com.veltanix.utils.baseutil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.network.NetTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {

	private Context mContext;
	HashMap<String, String> mHashMap;
	/**
	 * Built once per instance from the configured server prefix.
	 */
	String urlPath = ConfigsParam.vesionServerUrlPrefix + "version.xml";
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private String begin, updates, end;

	private String mSavePath;
	/**
	 * Percentage from 0 to 100. The download thread writes it and mHandler reads it.
	 */
	private int progress;

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;

	/**
	 * When true, a check that finds no newer version shows a toast instead of staying silent.
	 */
	private boolean isShowTip = false;
	// 解析方法
	private String xml;
	private InputStream inStream;

	// 构造函数，（需要主动告诉我是谁）
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public UpdateManager(Context context, boolean isShowTip) {
		this.mContext = context;
		this.isShowTip = isShowTip;
	}

	public void checkUpdate() {
		// Read on the calling thread before the worker starts.
		final int versionCode = AndroidUtils.getVersionCode(mContext);
		new Thread() {
			public void run() {
				xml = NetTool.getFileStream(urlPath);
				// A response containing this marker text is treated as a failed fetch, and nothing
				// is parsed.
				if (!xml.contains("sendText error!")) {
					// 取出接收的字符串并用一个字节数组来传递
					try {
						inStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
						// 调用另外一个类文件来处理,相当于将一个文件中的类直接拿来用。方便
						ParseXmlService service = new ParseXmlService();
						// Keys read from this map: version, begin, content, end, url and name.
						mHashMap = service.parseXml(inStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 存放各个字段的名称。
					if (null != mHashMap) {
						// Integer.valueOf expects a decimal string. A server version of 12 against
						// an installed 11 opens the dialog.
						int serviceCode = Integer.valueOf(mHashMap.get("version"));

						begin = mHashMap.get("begin");
						updates = mHashMap.get("content");
						end = mHashMap.get("end");
						// 版本判断
						if (serviceCode > versionCode) {
							// The dialog is created on this worker thread, so the thread needs its
							// own Looper. loop() then keeps the thread alive to dispatch the
							// dialog's messages.
							Looper.prepare();// 消息封装，构建消息循环队列
							showNoticeDialog();
							// 修改数据库表示，已经请求过了
							SharedPreferences pre = SharedPreferenceManager.getSharePreference(SharedPreferenceManager.ShareName.System);
							SharedPreferences.Editor editor = pre.edit();
							editor.putString("ischeck", "1");
							editor.apply();
							Looper.loop();// 消息循环队列
						} else if (isShowTip) {
							Looper.prepare();
							Toast.makeText(mContext,"您当前使用的已经是最新版本,不需要更新！",Toast.LENGTH_SHORT).show();
							Looper.loop();
						}
					}
				}
			}
		}.start();
		// 修改数据库表示，已经请求过了
		SharedPreferences.Editor editor = SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.System);
		editor.putString("ischeck", "1");
		editor.apply();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs UpdateManager, so
	 * notification updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mBuilder.setProgress(100, progress, false);
				// Id 110 is the same one used by showNotification and by cancel, so all three
				// refer to one notification.
				mNotificationManager.notify(110, mBuilder.build());
				break;
			case DOWNLOAD_FINISH:
				mNotificationManager.cancel(110);
				installApk();
				break;
			default:
				break;
			}
		};
	};

	private void showNoticeDialog() {
		new Bundle();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(begin + "\n" + updates + "\n" + end);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs before the download starts, so mBuilder and mNotificationManager
						// already exist when the first DOWNLOAD message arrives.
						showNotification();
						showDownloadDialog();
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Back cannot dismiss the dialog, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		downloadApk();
	}

	private class downloadApkThread extends Thread {
            @Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// When external storage is not mounted, nothing is downloaded and the thread
					// simply ends.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)/*判断sd卡是否存在*/) {
						String sdpath = Environment.getExternalStorageDirectory() + "/";
						// Files land in a MyDownload folder at the root of external storage.
						mSavePath = sdpath + "MyDownload";
						URL url = new URL(mHashMap.get("url"));
						// 创建连接
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();

						// 获取文件大小
						int length = conn.getContentLength();
						// 创建输入流
						InputStream is = conn.getInputStream();

						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdir();
						}
						// The file name comes from the XML "name" key, and FileOutputStream
						// overwrites any earlier file with that name.
						File apkFile = new File(mSavePath, mHashMap.get("name"));
						FileOutputStream fos = new FileOutputStream(apkFile);
						int count = 0;

						byte[] buf = new byte[1024];
						// 上次通知时的进度
						int lastcount = 0;
						boolean cancelUpdate = false;
						// 写入到文件中
						while (!cancelUpdate) {
							int numread = is.read(buf);
							count += numread;
							// 计算进度条位置
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							if ((progress - lastcount) >= 1) {
								// 更新进度条变化
								mHandler.sendEmptyMessage(DOWNLOAD);
								lastcount = progress;
							}
							// read returns -1 at end of stream. The finish message is sent and the
							// loop exits before anything is written for that read.
							if (numread <= 0) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						}
						fos.close();
						is.close();
						if (cancelUpdate) {
							// 点击取消就停止下载.
							apkFile.delete();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The toast is shown from this worker thread, so a Looper is prepared here
					// just as in checkUpdate.
					Looper.prepare();
					ToastUtil.showToast(mContext, "更新下载失败", Toast.LENGTH_SHORT);
					Looper.loop();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
	}

	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	@TargetApi(16)
	private void showNotification() {
		/*
		 * 显示notification定义，并设置 titile,context
		 */
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Determinate bar with a maximum of 100 starting at 0. setOngoing keeps the notification
		// from being swiped away while the download runs.
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle("温州智慧健康").setContentText("正在下载更新");
		mBuilder.setTicker("温州智慧健康下载...").setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setProgress(100, 0, false);
		mNotificationManager.notify(110, mBuilder.build());
	}

	/***
	 * 应用安装
	 */
	private void installApk() {
		// Rebuilds the path from mSavePath and the XML name, and returns silently if no file is
		// there.
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type opens the system package installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
