/*
 * A list footer that inflates a progress bar and a tip TextView and switches between two visual
 * states. toLoadingState shows the bar with a fixed tip and clears the clickable flag.
 * toReadyState hides the bar, shows another fixed tip, sets the flag and makes the view clickable.
 * The constructor stores the supplied callback for the CallBack interface's click method.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

public class LoadMoreView extends LinearLayout {
	ProgressBar proBar;
	TextView tip_tv;
	CallBack mCallBack;
	private boolean clickable = true;

	public LoadMoreView(Context context, CallBack callBack) {
		super(context, null);
		mCallBack = callBack;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loadingmore_listview, this);
		proBar = (ProgressBar) findViewById(R.id.loadmore_probar_pro);
		tip_tv = (TextView) findViewById(R.id.loadmore_loadtip_tv);
	}

	public void toLoadingState() {
		setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText("加载中");
		clickable = false;
	}

	public void toReadyState() {
		setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE, so the hidden bar takes no space in the row.
		proBar.setVisibility(View.GONE);
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText("加载更多");
		clickable = true;
		setClickable(true);
	}

	public interface CallBack {
		public void click();
	}

}
