/*
 * Scales a bitmap by one uniform factor chosen from the screen size, and returns null for a null
 * input.
 */
package com.veltanix.utils.baseutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

public class ImageHelper {

	public static Bitmap getNewBitmap(Bitmap bitMap,Context context){
		if(bitMap==null)return null;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Bitmap newBitMap=null;
		Display d=wm.getDefaultDisplay();
		int sw=d.getWidth();//屏幕的宽
		int sh=d.getHeight();/// 屏幕的高
		int bw=bitMap.getWidth();
		int bh=bitMap.getHeight();
		// Integer division makes f at least 1 only when height is at least width. For example,
		// 400x800 gives f=2 and a scale of screen width over 400, while 800x400 gives f=0 and a
		// scale of screen height over 400.
		int f=bh/bw;
		float s=1;
		if(f>=1){
			 s=(float)sw/bw;
		}else{
			s=(float)sh/bh;
		}
		Matrix m=new Matrix();
		m.postScale(s, s);
		newBitMap=Bitmap.createBitmap(bitMap, 0, 0, bw, bh, m, true);
		return newBitMap;
	}
}
