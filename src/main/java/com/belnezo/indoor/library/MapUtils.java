/*
 * Static helpers for an indoor locating client: device and subscriber ids and Wi-Fi state read
 * through the context that getSerial(Context) caches, byte and array helpers, great-circle
 * distance, list sum and variance, and the encoders for locating-server requests. The id and Wi-Fi
 * readers need getSerial(Context) to run first. Before that they fall back to empty or all-zero
 * values or to false.
 */
package com.belnezo.indoor.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers of the locating SDK: device ids and network state (through the context handed to
 * getSerial(Context)), byte and statistics utilities, and the encoding of locating-server requests.
 */
public class MapUtils {
	static Context mContext;

	/** Keeps the context for the calls without one and returns the device serial. */
	public static String getSerial(Context context) {
		// The application context is kept so the static field does not hold on to an Activity.
		mContext = context.getApplicationContext();
		return getSerial();
	}

	public static String getSerial() {
		return Build.SERIAL;
	}

	/** The device id, or "" when it cannot be read. */
	public static String getImei() {
		try {
			// A missing permission or a null mContext makes this throw, and the catch turns that
			// failure, like a null id, into "".
			String id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Throwable e) {
			return "";
		}
	}

	/** The subscriber id, or "" when it cannot be read. */
	public static String getImsi() {
		try {
			String id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return id == null ? "" : id;
		} catch (Throwable e) {
			return "";
		}
	}

	/** The Wi-Fi MAC address, all zeros when it cannot be read. */
	public static String getWifiAddress() {
		try {
			String mac = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if (mac != null) return mac;
		} catch (Throwable e) {
			MapLog.logd(e);
		}
		return "00:00:00:00:00:00";
	}

	public static boolean isWifi() {
		// Returns false, not an exception, before a context has been stored.
		return mContext != null && isWifi(mContext);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Writes a string as a one-byte length and its bytes. */
	public static void put(ByteBuffer buffer, String str) {
		// Uses the default charset. The length byte keeps only eight bits, so strings must stay
		// within 255 bytes, and the buffer needs length + 1 bytes free.
		byte[] b = str.getBytes();
		buffer.put((byte) b.length);
		buffer.put(b);
	}

	public static byte[] copyOf(byte[] buf, int len) {
		return Arrays.copyOf(buf, len);
	}

	public static byte[] copyOf(byte[] buf, int from, int to) {
		return Arrays.copyOfRange(buf, from, to);
	}

	/** Metres between two points given as longitude and latitude in degrees. */
	public static double distance(double x1, double y1, double x2, double y2) {
		// Haversine on a sphere of radius 6371000 m: from (0, 0) to (0, 1), a ≈ 7.615e-5 and the
		// result is about 111195 m.
		double dy = Math.toRadians(y2 - y1), dx = Math.toRadians(x2 - x1);
		double a = Math.pow(Math.sin(dy / 2), 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dx / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	public static double sum(ArrayList<Double> list) {
		double s = 0;
		for (double d : list) s += d;
		return s;
	}

	/** Population variance; 0 for an empty list. */
	public static double var(ArrayList<Double> list) {
		if (list.isEmpty()) return 0;
		// For [1, 2, 3]: the mean is 2, the squared deviations sum to 2, and the result is 0.667.
		double mean = sum(list) / list.size(), s = 0;
		for (double d : list) s += (d - mean) * (d - mean);
		return s / list.size();
	}

	/** Locating-server request URL: the query after '?' travels as URL-safe Base64. */
	public static String amapEncodeUrl(String url) {
		int q = url.indexOf('?');
		// "a?b=1" becomes "a?Yj0x": the '?' stays, and only the query is encoded, unwrapped and
		// unpadded.
		if (q < 0) return url;
		return url.substring(0, q + 1)
				+ Base64.encodeToString(url.substring(q + 1).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Locating-server request body: the 8-byte header (type, version, length) stays plain, each byte
	 * after it is XORed with (0x5A + its index).
	 */
	public static byte[] amapEncodeBody(byte[] body) {
		byte[] out = body.clone();
		// The key wraps through the byte cast. Applying the method twice restores the input, and
		// the clone leaves the caller's array unchanged.
		for (int i = 8; i < out.length; i++) out[i] ^= (byte) (0x5A + i);
		return out;
	}
}
