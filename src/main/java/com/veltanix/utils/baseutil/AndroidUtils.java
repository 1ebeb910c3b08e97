/*
 * Static helpers that ask the PackageManager about this app or another package, read the display
 * width and set text on a child view. The package lookups turn NameNotFoundException into a
 * default value instead of throwing.
 */
package com.veltanix.utils.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * 应用版本、屏幕宽度、已装应用的查询，以及给 TextView 赋值。
 */
public class AndroidUtils {

	/** 百度地图的包名 */
	public static final String BaiduMap = "com.baidu.BaiduMap";

	/** versionName，取不到时为 "" */
	public static String getAppVersion(Context context) {
		try {
			// Flags 0 are enough, since only the version fields are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Width in pixels, taken from the metrics of the default display.
	 */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 手机上是否装了该包名的应用 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// Any installed package returns normally; only a missing one throws, which maps to
			// false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 把 value 写到 view 里 id 为 textViewId 的 TextView */
	public static void setTextViewValue(View view, int textViewId, CharSequence value) {
		((TextView) view.findViewById(textViewId)).setText(value);
	}
}
