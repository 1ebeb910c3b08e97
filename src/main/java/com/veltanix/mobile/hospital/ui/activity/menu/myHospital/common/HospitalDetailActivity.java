/*
 * Shows a title and an HTML body taken from the launching Intent's "TITLE" and "YYJS" extras,
 * rendering the body with Html.fromHtml into a TextView; it loads nothing itself, so the progress
 * dialog shown in onCreate is closed again before onCreate returns.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

public class HospitalDetailActivity extends BaseActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		Intent intent = getIntent();
		// The same "TITLE" extra also fills the hospital_detail_title view below.
		initTitle(intent.getStringExtra("TITLE"));
		String YYJS = intent.getStringExtra("YYJS");
		DialogManage.showProgressDialog(context, R.string.progress_loading_return);
		TextView hospital_title = (TextView) findViewById(R.id.hospital_detail_title);
		TextView hospital_totalintro = (TextView) findViewById(R.id.intro_tv_detailhospital);
		hospital_title.setText(intent.getStringExtra("TITLE"));
		// A missing "YYJS" extra is shown as an empty body.
		hospital_totalintro.setText(Html.fromHtml(YYJS != null ? YYJS : ""));
		DialogManage.closeProgressDialog();
	}
}
