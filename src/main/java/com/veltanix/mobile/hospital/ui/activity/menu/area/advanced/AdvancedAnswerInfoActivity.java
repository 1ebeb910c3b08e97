/*
 * Shows the advanced answer info layout and uses the starting intent's "content" extra, cast to
 * String, as the page title.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.os.Bundle;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

public class AdvancedAnswerInfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advanced_answerinfo);
		initTitle((String)getIntent().getCharSequenceExtra("content"));
	}
}
