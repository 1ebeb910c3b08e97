/*
 * Shared UI helpers: a popup list menu, an empty-state panel shown or hidden inside a Window or
 * View, and a handler that turns an error code into a toast, a log line, a logout, a close or a
 * process exit. The show and dismiss methods look up fixed ids (nothing_layout and its image, text
 * and two button views), so the given Window or View must contain that layout.
 */
package com.veltanix.utils.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;

import java.util.Arrays;

public class ApplicationUtil {


	/**
	 * Builds a wrap-content popup whose content is a ListView of menuTexts; the listener gets the
	 * tapped position, which indexes menuTexts.
	 */
	public static PopupWindow makePopupWindow(Context activity,
			String[] menuTexts, AdapterView.OnItemClickListener onItemClickListener) {
		View view = View.inflate(activity, R.layout.register_popup_window,
				null);
		PopupWindow popupWindow = new PopupWindow(activity);
		ListView listview = (ListView) view.findViewById(R.id.popwindow_list);
		listview.setAdapter(new ArrayAdapter(activity,
				R.layout.list_view_style_small, Arrays.asList(menuTexts)));
		listview.setOnItemClickListener(onItemClickListener);

		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Gives the popup a background drawable with no bitmap. Together with focusable and
		// outside-touchable, this lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}

	/**
	 * The Window variant sets the button texts when they are given but leaves their visibility as
	 * the layout has it. The View variant also makes them visible.
	 */
	public static void showNothingLayout(Window window, int image,
			String nothingText, String outBtnText, String inBtnText) {
		LinearLayout llNothing = (LinearLayout) window.findViewById(R.id.nothing_layout);
		ImageView ivImage = (ImageView) window.findViewById(R.id.nothing_imageView);
		TextView tvNothingText = (TextView) window.findViewById(R.id.nothing_textView);
		TextView tvOutBtnText = (TextView) window.findViewById(R.id.nothing_btnTitle_textView);
		TextView tvInBtnText = (TextView) window.findViewById(R.id.nothing_btnText_textView);

		ivImage.setImageResource(image);
        tvNothingText.setText(nothingText);
		if(outBtnText != null) tvOutBtnText.setText(outBtnText);
        if(inBtnText !=  null) tvInBtnText.setText(inBtnText);
		llNothing.setVisibility(View.VISIBLE);
	}

	public static void showNothingLayout(View view, int image, String nothingText, String outBtnText, String inBtnText) {
		LinearLayout llNothing = (LinearLayout) view.findViewById(R.id.nothing_layout);
		ImageView ivImage = (ImageView) view.findViewById(R.id.nothing_imageView);
		TextView tvNothingText = (TextView) view.findViewById(R.id.nothing_textView);
		TextView tvOutBtnText = (TextView) view.findViewById(R.id.nothing_btnTitle_textView);
		TextView tvInBtnText = (TextView) view.findViewById(R.id.nothing_btnText_textView);

		ivImage.setImageResource(image);
		tvNothingText.setText(nothingText);
		// A null text leaves that button view untouched, including its visibility, so the
		// three-argument overloads show no buttons beyond what the layout already shows.
		if(outBtnText != null){
			tvOutBtnText.setText(outBtnText);
			tvOutBtnText.setVisibility(View.VISIBLE);
		}
		if(inBtnText !=  null){
			tvInBtnText.setText(inBtnText);
			tvInBtnText.setVisibility(View.VISIBLE);
		}
		llNothing.setVisibility(View.VISIBLE);
	}

	public static void showNothingLayout(Window window, int image,
			String nothingText) {
		showNothingLayout(window, image, nothingText, null, null);
	}

	public static void showNothingLayout(View view, int image, String nothingText) {
		showNothingLayout(view, image, nothingText, null, null);
	}

	public static void dismissNothingLayout(View view) {
		LinearLayout llNothing = (LinearLayout) view.findViewById(R.id.nothing_layout);
		llNothing.setVisibility(View.GONE);
	}

	public static void dismissNothingLayout(Window window) {
		LinearLayout llNothing = (LinearLayout) window.findViewById(R.id.nothing_layout);
		llNothing.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on exceptionHandling. 1 toasts errorMsg, 2 logs it, 3 logs out and opens login, 4
	 * logs and finishes the activity, and 5 exits the process; any other value does nothing.
	 */
	public static void handleExceptions(Activity activity, int exceptionHandling, String errorMsg){
		switch(exceptionHandling){
			case 1:
				ToastUtil.showToast(activity,errorMsg, Toast.LENGTH_SHORT);
				break;
			case 2:
				Log.e("ERROR","LOGFAIL:"+errorMsg);
				break;
			case 3:
				Log.e("ERROR","LOGINFAIL:"+errorMsg);
				// setIfAutoLogin needs userSession, so it must run before the session is nulled;
				// updateConfig is called after it.
				AppContext.userSession.setIfAutoLogin(false);
				AppContext.configs.updateConfig();
				AppContext.userSession = null;
				MyApplication.getInstance().setmUserInfo(null);
				Intent intent= new Intent(activity, LoginActivity.class);
				// The login screen receives MainActivity as nextActivity; the current activity is
				// finished so it is not left beneath.
				intent.putExtra("nextActivity", MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			case 4:
				Log.e("ERROR","CLOSEFAIL:"+errorMsg);
				activity.finish();
				break;
			case 5:
				// Ends the whole process at once; the break after it is never reached.
				System.exit(0);
				break;
		}
	}


}
