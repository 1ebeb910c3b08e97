/*
 * Provides debug-gated logging to the Android log, tagging each message with the calling class and
 * method taken from a stack trace. A single static flag gates every logging method; it starts
 * false and is re-evaluated by autoDebug when the class loads and whenever isDebug(boolean) sets
 * it. The logd overloads for bytes, throwables and callers all format text and then pass it to
 * logd(msg, step), which picks the stack frame to report.
 */
package com.belnezo.indoor.library;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志辅助类
 */

@SuppressLint("NewApi")
public class MapLog {
	/**
	 * Shared gate read by every logging method; only autoDebug and isDebug(boolean) change it.
	 */
	static boolean misDebug = false;

	static {
		autoDebug();
	}

	static void autoDebug() {
		try {
			boolean misProduct = Build.SERIAL.equals("6R2MXN143Y006581")
					|| Build.SERIAL.equals("ce9f103b")
					|| Build.SERIAL.equals("4df1b2a27ccd9feb")
					|| Build.SERIAL.equals("a7c04793")
					|| Build.SERIAL.equals("76P4C15725003774")
					|| Build.SERIAL.equals("8f652f70");

			// 如果打开调试或发现为产品手机且在文件夹中打了标志则也打开调试状态
			boolean misDebug2 = false;
			// The marker file is checked only when debugging is already on or the serial matches;
			// because of the OR-assignment it can turn the flag on but never off.
			if (misDebug || misProduct) {
				misDebug2 = new File(Environment.getExternalStorageDirectory(), "daxi/Temp/misDebug").exists();
				misDebug |= misDebug2;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 设置调试状态
	 * 
	 * @return 当前是否为调试状态
	 */
	public static boolean isDebug(boolean isDebug) {
		// The requested value can still be raised to true by autoDebug, so the returned value may
		// differ from the argument.
		misDebug = isDebug;
		autoDebug();
		return misDebug;
	}

	/**
	 * 是否处于调试模式
	 * 
	 * @return 当前是否为调试状态
	 */
	public static boolean isDebug() {
		return misDebug;
	}

	static void Logd(String tag, String msg) {
		// A tag that already contains "Locating" is left unchanged, so a prefix is never added
		// twice.
		if (tag.indexOf("Locating") < 0)
			tag = "Locating:" + tag;
		Log.d(tag, msg);
	}

	public static void logd(String msg, int step) {
		if (MapLog.isDebug()) {
			Error err = new java.lang.Error();
			// Frame 0 is this method, so step 2 from a one-level wrapper reaches that wrapper's
			// caller.
			java.lang.StackTraceElement currentMethodStack = err.getStackTrace()[step];
			String filePos = currentMethodStack.toString();
			filePos = filePos.substring(0, filePos.lastIndexOf("("));
			String tag;
			int start = filePos.lastIndexOf("$");
			// Example: "com.a.B.run(B.java:10)" gives tag ".B.run" and position
			// ".B.run(B.java:10)" after the package is removed.
			if (start < 0) {
				start = filePos.lastIndexOf(".");
				String methodName = filePos.substring(start);
				filePos = filePos.substring(0, start);
				start = filePos.lastIndexOf(".");
				tag = filePos.substring(start) + methodName;
				// 去掉包名，只保留类名及行号信息
				filePos = currentMethodStack.toString().replace(filePos.substring(0, start), "");
			} else {
				// Example: "com.a.B$1.run(B.java:10)" gives tag "$1.run" and position
				// "$1.run(B.java:10)".
				tag = filePos.substring(start);
				filePos = currentMethodStack.toString().substring(start);
			}
			Logd(tag, msg + "\t(" + filePos + ")");
		}
	}

	public static void logd(String msg) {
		logd(msg, 2);
	}

	/**
	 * 打印字节数组
	 */
	public static void logd(byte[] buf) {
		if (isDebug()) {
			if (buf == null || buf.length == 0)
				logd("buf=" + buf, 2);
			else {
				StringBuilder msg = new StringBuilder();
				// Only the first 1024 bytes are dumped, each as two uppercase hex digits followed
				// by a space.
				for (int i = 0; i < buf.length && i < 1024; i++) {
					msg.append(String.format("%02X ", 0xFF & buf[i]));
				}
				// Drops the trailing space; this is safe because the array has at least one byte
				// here.
				msg.setLength(msg.length() - 1);

				logd("[" + buf.length + "]:" + msg, 2);
			}
		}
	}

	public static void logdcaller(String msg) {
		if (isDebug()) {
			logd(msg, 2);
			// Step 3 reports the frame one level above the method that called logdcaller.
			logd("Caller " + msg, 3);
		}
	}

	public static void logdcaller() {
		if (isDebug()) {
			Error err = new java.lang.Error();
			err.printStackTrace();
		}
	}

	public static void logd(Throwable e) {
		if (isDebug()) {
			logd(e.getMessage(), 2);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logd(sw.toString(), 2);
		}
	}
}
