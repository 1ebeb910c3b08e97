// Stand-in for the iFlytek MSC speech SDK, written from this app's calls; it speaks nothing.
package com.iflytek.cloud.util;

import android.content.Context;

/** Builds the engine's path of a voice resource file. */
public class ResourceUtil {
	public enum RESOURCE_TYPE { assets }

	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return "fo|" + context.getPackageResourcePath() + "|" + type + "/" + path;
	}
}
