/*
 * Shared image loader. loadBitmap records which url each ImageView wants, then either serves a
 * cached bitmap at once or shows the placeholder and downloads on a pool of five threads, posting
 * the result to the main thread. The post checks the view's latest url, so a reused view never
 * shows a stale image. Bitmaps are scaled and held by soft reference, so memory pressure can drop
 * them.
 */
package com.veltanix.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：下载后缩放到给定大小，软引用缓存；加载中与加载失败时显示占位图（设过的话）。
 * 一个 ImageView 只显示它最后一次请求的 url 的图片（列表里复用的行不会串图）。
 */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Weak keys let views be collected; each value is the last url that view asked for.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * May be null, in which case views are cleared while loading.
	 */
	private Bitmap placeholder;

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		// Recorded before any early return, so even a cache hit overrides a pending download for
		// this view.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(placeholder);
		// Tied to the main looper, so the posted code runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view has since asked for another url.
						if (!url.equals(imageViews.get(imageView)))
							return;
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
						} else if (placeholder != null) {
							imageView.setImageBitmap(placeholder);
						}
					}
				});
			}
		});
	}

	private Bitmap downloadBitmap(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null)
				return null;
			// Scaled to the size of the first request; later requests for the same url at other
			// sizes get this cached size.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// Concurrent requests for one url each download, and the last one to finish stays
			// cached.
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
