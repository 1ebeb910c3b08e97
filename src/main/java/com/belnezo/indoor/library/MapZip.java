/*
 * Packs a byte array into an in-memory zip archive as one entry and extracts the first entry's
 * bytes back. Both methods log any failure through MapLog and return whatever bytes were produced
 * up to that point.
 */
package com.belnezo.indoor.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MapZip {

	public static byte[] zip(byte[] value) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bos);
		try {
			// Every archive holds exactly this one entry, and unzip reads only the first entry.
			ZipEntry entry = new ZipEntry("X");// 压缩条目名字

			out.putNextEntry(entry);
			out.write(value);
			bos.flush();
			out.closeEntry();
			out.close();
		} catch (Throwable e) {
			MapLog.logd(e);
		}
		return bos.toByteArray();
	}

	public static byte[] unzip(byte[] value) {

		ByteArrayInputStream bais = new ByteArrayInputStream(value);
		ZipInputStream in = new ZipInputStream(bais);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf1 = new byte[1024 * 8];
		int len;
		try {
			ZipEntry entry;
			entry = in.getNextEntry();

			// An archive with no entries yields an empty array.
			if (entry != null) {

				// Reads in 8 KB chunks until the stream reports end of entry.
				while ((len = in.read(buf1)) > 0) {
					bos.write(buf1, 0, len);

				}
			}
			bos.flush();
		} catch (Throwable e) {
			MapLog.logd(e);
		}

		byte[] temp = bos.toByteArray();
		return temp;
	}

}
