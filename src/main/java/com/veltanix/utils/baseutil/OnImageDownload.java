/*
 * Callback that receives a downloaded Bitmap together with its source URL and the ImageView it was
 * loaded for.
 */
package com.veltanix.utils.baseutil;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图像下载接口
 */
public interface OnImageDownload{
	public void onDownloadSucc(Bitmap bitmap,String url, ImageView imageView);
}
