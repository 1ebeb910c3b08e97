/*
 * Downloads a URL to a file on OkHttp's worker thread and reports the outcome on the main thread.
 * downloadAsyn enqueues one call on the shared client. A failed call, a non-success HTTP code and
 * a write error all go through sendFailed; a completed copy posts the file's absolute path
 * instead. Either way the caller's callback runs on the main thread.
 */
package com.veltanix.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * OkHttp 的异步下载；回调都在主线程执行。
 */
public class OkHttpClientManager {

	/**
	 * One client for every download, so all calls share its dispatcher and connection pool.
	 */
	private static final OkHttpClient mOkHttpClient = new OkHttpClient();

	/** 请求结果的回调 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * 异步下载 url 到 destFileDir 目录，文件名取 url 最后一段；成功时回调文件的绝对路径。
	 */
	public static void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
		// Bound to the main looper, so every post from the worker thread reaches the callback on
		// the UI thread.
		final Handler delivery = new Handler(Looper.getMainLooper());
		final Request request = new Request.Builder().url(url).build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendFailed(delivery, req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				if (!response.isSuccessful()) {
					sendFailed(delivery, request, new IOException("HTTP " + response.code()), callback);
					return;
				}
				final File file = new File(destFileDir, url.substring(url.lastIndexOf("/") + 1));
				try {
					InputStream is = response.body().byteStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buf = new byte[2048];
						int len;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
					} finally {
						fos.close();
						is.close();
					}
				} catch (IOException e) {
					// Removes the partly written file, so a failed copy leaves no truncated file
					// under the expected name.
					file.delete();
					sendFailed(delivery, request, e, callback);
					return;
				}
				delivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(file.getAbsolutePath());
					}
				});
			}
		});
	}

	private static void sendFailed(Handler delivery, final Request request, final Exception e, final ResultCallback<String> callback) {
		delivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
