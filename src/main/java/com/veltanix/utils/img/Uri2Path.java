/*
 * Turns a picked image Uri into a file path. Document Uris are handled by provider: external
 * storage builds the path from the document id, while downloads and media look up the DATA column
 * through the content resolver. Plain content Uris query that column directly, file Uris return
 * their path, and anything else gives null.
 */
package com.veltanix.utils.img;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把图库返回的 Uri（file://、content://、文档 Uri）换成图片文件的绝对路径，取不到时为 null。
 */
public class Uri2Path {

	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		if (context == null || imageUri == null)
			return null;
		if (DocumentsContract.isDocumentUri(context, imageUri)) {
			String authority = imageUri.getAuthority();
			String docId = DocumentsContract.getDocumentId(imageUri);
			// Document ids have the form "type:rest", for example "image:42".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg";
				// other volumes give null.
				if ("primary".equalsIgnoreCase(split[0]))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				long id;
				try {
					// Only a purely numeric id can be appended; any other id gives null.
					id = Long.parseLong(docId);
				} catch (NumberFormatException e) {
					return null;
				}
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), id);
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The row is found by _ID, the part after the colon: "image:42" selects id 42 from
				// the images table. An unknown type leaves contentUri null, which gives null.
				return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null)
			return null;
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
		if (cursor == null)
			return null;
		try {
			// An empty result gives null; the finally closes the cursor even on the early return.
			if (cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
		} finally {
			cursor.close();
		}
		return null;
	}
}
