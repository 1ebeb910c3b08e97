/*
 * Hosts a tabbed screen that embeds one child list activity at a time inside container_layout.
 * When the WhereFrom extra equals Area there are three tabs (hospitals, departments, doctors), and
 * they pass empty hospital and department ids. Otherwise there are two tabs (departments, doctors)
 * for the hospital in the current user session, and the center tab is hidden. A tab click restyles
 * the tabs and moves currentView, and addView then replaces the embedded activity with the one for
 * that tab. Every embedded activity receives show as View.GONE.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseGroupActivity;

public class OrderActivity extends BaseGroupActivity {
	
	/**
	 * Single id under which every embedded activity is started, so each tab replaces the previous
	 * child rather than adding another.
	 */
	private static final String NEWACTIVITYID = "subAcitity";
	public static final String AREA = "Area";
	/**
	 * Name of the extra that a caller sets to AREA to get the three-tab layout.
	 */
	public static final String WHEREFROME = "WhereFrom";

	private TextView currentView, tvFristTab, tvEndTab, tvCenterTab;
	private LinearLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab);
		
		findViewById(R.id.tback_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		container = (LinearLayout) findViewById(R.id.container_layout);
		tvFristTab = (TextView) findViewById(R.id.first_tab_textView);
		tvEndTab = (TextView) findViewById(R.id.end_tab_textView);
		tvCenterTab = (TextView) findViewById(R.id.center_tab_textView);
		
		if(AREA.equals(this.getIntent().getStringExtra(OrderActivity.WHEREFROME))){
			tvFristTab.setText("医院列表");
			tvCenterTab.setText("科室列表");
			tvEndTab.setText("医生列表");
		}else{
			tvFristTab.setText("科室列表");
			tvEndTab.setText("医生列表");
			tvCenterTab.setVisibility(View.GONE);
		}
		
		tvFristTab.setOnClickListener(new TextViewClickListener());
		tvEndTab.setOnClickListener(new TextViewClickListener());
		tvCenterTab.setOnClickListener(new TextViewClickListener());
		// The first tab is the selected one at start, and addView shows its activity.
		currentView = tvFristTab;
		addView();
	}

	class TextViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each case calls resetTextViewBg first, which treats currentView as the previously
			// selected tab, and then gives the clicked tab its focused background.
			TextView currentTV = (TextView) v;
			switch (v.getId()) {

			case R.id.first_tab_textView:
				resetTextViewBg(currentTV);
				currentTV.setBackgroundResource(R.drawable.bg_tab_first_focused);
				break;
			case R.id.end_tab_textView:
				resetTextViewBg(currentTV);
				currentTV.setBackgroundResource(R.drawable.bg_tab_end_focused);
				break;
			case R.id.center_tab_textView:
				resetTextViewBg(currentTV);
				currentTV
						.setBackgroundResource(R.drawable.bg_tab_center_focused);
				break;
			default:
				break;
			}
			addView();

		}

		/**
		 * Gives the previously selected tab its normal background and text color, colors the new
		 * tab as selected and makes it currentView.
		 */
		private void resetTextViewBg(TextView view) {
			currentView.setTextColor(getResources().getColor(
					R.color.system_btn_title_tab_text));
			if (currentView != null) {
				if (currentView == tvFristTab) {
					currentView
							.setBackgroundResource(R.drawable.bg_tab_first_normal);
				} else if (currentView == tvCenterTab) {
					currentView
							.setBackgroundResource(R.drawable.bg_tab_center_normal);
				} else if (currentView == tvEndTab) {
					currentView
							.setBackgroundResource(R.drawable.bg_tab_end_normal);
				}
			}
			view.setTextColor(getResources().getColor(
					R.color.system_btn_title_tab_select_text));
			currentView = view;
		}
	}

	private void addView() {
		container.removeAllViews();
		Intent intent = null;
		if(!AREA.equals(this.getIntent().getStringExtra(OrderActivity.WHEREFROME))){//没有地域功能
			if (currentView == tvFristTab) {
				intent = new Intent(this, SectionsListActivity.class);
				// In two-tab mode the hospital comes from the user session. The department list
				// also gets its object id, but the doctor list gets none. DoctorListActivity
				// therefore reads its other extras, finds DEPTID empty and no BZKSDM, and opens in
				// search mode.
				intent.putExtra("HOSPID", AppContext.userSession.getHospitalallinfo().getHospitalNo());
				intent.putExtra("HospitalObjectId", AppContext.userSession.getHospitalallinfo().getHospitalObjectId());
				intent.putExtra("DEPTID", "");
				intent.putExtra("DEPTNAME", "");
				intent.putExtra("JYM", "B004");
				intent.putExtra("YYJL", "1");
				intent.putExtra("show", View.GONE);
			} else if (currentView == tvEndTab) {
				intent = new Intent(this, DoctorListActivity.class);
				intent.putExtra("DEPTNAME", "");
				intent.putExtra("DEPTID", "");
				intent.putExtra("HOSPID", AppContext.userSession.getHospitalallinfo().getHospitalNo());
				intent.putExtra("JYM", "B003");
				intent.putExtra("YYJL", "1");
				intent.putExtra("show", View.GONE);
				intent.putExtra("TYPE","yy");
			}
		}else{
			if (currentView == tvFristTab) {//医院列表
				intent = new Intent(this, HospitalListActivity.class);
				intent.putExtra("DEPTNAME", "");
				intent.putExtra("DEPTID", "");
				intent.putExtra("HOSPID", "");
				intent.putExtra("JYM", "B003");
				intent.putExtra("YYJL", "1");
				intent.putExtra("show", View.GONE);
			} else if (currentView == tvCenterTab) {//科室列表
				intent = new Intent(this, SectionsListActivity.class);
				intent.putExtra("DEPTNAME", "");
				intent.putExtra("DEPTID", "");
				intent.putExtra("HOSPID", "");
				intent.putExtra("JYM", "B003");
				intent.putExtra("YYJL", "1");
				intent.putExtra("show", View.GONE);
			} else if (currentView == tvEndTab) {//医生列表
				intent = new Intent(this, DoctorListActivity.class);
				intent.putExtra("DEPTNAME", "");
				intent.putExtra("DEPTID", "");
				intent.putExtra("HOSPID", "");
				intent.putExtra("JYM", "B003");
				intent.putExtra("YYJL", "1");
				intent.putExtra("show", View.GONE);
				intent.putExtra("TYPE","yy");
			}
		}
		assert intent != null;
		// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager finishes and recreates an activity
		// already running under this id, so clicking the current tab again reloads it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(NEWACTIVITYID, intent);
		// The child's decor view fills the container, which was emptied at the start of addView.
		container.addView(subActivity.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

}
