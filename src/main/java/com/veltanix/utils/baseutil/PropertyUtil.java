/*
 * Loads a properties file from the app's assets, decoded as UTF-8.
 */
package com.veltanix.utils.baseutil;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets 下的 .properties 文件（UTF-8，可直接写中文键）。
 */
public class PropertyUtil {

	/** 文件不存在或读取失败时返回空的 Properties */
	public static Properties loadConfig(Context context, String file) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(file);
			// The inner finally closes the stream even when load throws; entries read before a
			// failure are kept.
			try {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
