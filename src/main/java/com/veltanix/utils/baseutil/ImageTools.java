/*
 * Scales a bitmap to an exact size and writes a bitmap to a PNG file, creating the folder when
 * needed.
 */
package com.veltanix.utils.baseutil;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存。
 */
public class ImageTools {

	/** 缩放到 width x height */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Width and height are set independently, so the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 以 PNG 保存为 path/photoName.png */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file with that name is overwritten.
		File photoFile = new File(path, photoName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// PNG is lossless, so the quality value has no effect; a null bitmap leaves an empty
			// file.
			if (photoBitmap != null && photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
			}
		} catch (IOException e) {
			// An IO failure removes the partly written file.
			photoFile.delete();
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
