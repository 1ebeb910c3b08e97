/*
 * Drives a verification-code button: a CountDownTimer that, on each tick, disables the TextView
 * and shows the seconds left, then enables it again with a resource string when the time runs out.
 * Optional colours and a background resource restyle the view while it counts.
 */
package com.veltanix.utils.baseutil;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

public class MyCountTimer extends CountDownTimer {
    /**
     * The first tick arrives a few milliseconds after start, so for example 60990 / 1000 gives 60
     * here, where 60000 would give 59.
     */
    public static final int TIME_COUNT = 61000;// 时间防止从59s开始显示

    private TextView btn;
    // 结束显示文字
    private int endStrRid;
	
	//定时时按钮背景
	private int background;
	
	//定时时按钮颜色
	private int timingColor;
	
	//结束时按钮颜色
	private int normalColor;
	
	public MyCountTimer(final long millisInFuture, long countDownInterval,
			TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public MyCountTimer(final TextView btn, int endStrRid) {
		super(TIME_COUNT, 1000);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public MyCountTimer(TextView btn) {
		super(TIME_COUNT, 1000);
		this.btn = btn;
		this.endStrRid = R.string.txt_getMsgCode_validate;
	}
	
	public MyCountTimer(TextView tv_varify, int normalColor, int timingColor) {
		this(tv_varify);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}


	public MyCountTimer(TextView tv_varify, int normalColor, int timingColor,
			int background) {
		this(tv_varify);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
		this.background = background;
	}

	@Override
	public void onFinish() {
		// Colour and background fields stay 0 unless set through the colour constructors, and a 0
		// value leaves the view's current styling unchanged.
		if (normalColor > 0) {
			btn.setTextColor(normalColor);
		}
		btn.setEnabled(true);
		// endStrRid is passed to setText(int), so it must be a string resource id.
		btn.setText(endStrRid);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (background > 0) {
			btn.setBackgroundResource(background);
		}
		if (timingColor > 0) {
			btn.setTextColor(timingColor);
		}
		btn.setEnabled(false);
		// Integer division truncates, so 45300 ms left shows 45.
		btn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
	}
}
