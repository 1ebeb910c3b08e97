/*
 * Shows a two-tab card-binding screen. The first tab hosts OutPatientBindFragment and the end tab
 * hosts InPatientBindFragment, both in R.id.container_layout, and the layout's middle tab is
 * hidden. A tab click runs TabStyleClickListener, which restyles the tabs, moves currentView to
 * the clicked tab and only then calls addFragment. addFragment chooses the fragment from
 * currentView alone, so that field is what ties the tab look to the shown fragment.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.cardBinding.InPatientBindFragment;
import com.veltanix.mobile.hospital.ui.fragment.cardBinding.OutPatientBindFragment;

/**
 * 绑卡界面：门诊和住院两个标签页
 */
public class CardBindingActivity extends BaseActivity {
	public final static String TYPE = "Type";
	private TextView tvFristTab;
	private TextView tvEndTab;
	/**
	 * Selected tab; addFragment reads it to pick the fragment, and resetTextViewBg uses it to
	 * restore the old tab's normal look.
	 */
	private TextView currentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab_fragment);
		initTitle();
		ImageView ibMore = (ImageView) findViewById(R.id.more_imageButton);
		ibMore.setVisibility(View.GONE);
		tvFristTab = (TextView) findViewById(R.id.first_tab_textView);
		tvEndTab = (TextView) findViewById(R.id.end_tab_textView);
		findViewById(R.id.center_tab_textView).setVisibility(View.GONE);
		tvFristTab.setText("门诊");
		tvEndTab.setText("住院");
		tvFristTab.setOnClickListener(new TabStyleClickListener());
		tvEndTab.setOnClickListener(new TabStyleClickListener());
		// Must be set before addFragment so the first load shows the outpatient fragment.
		currentView = tvFristTab;
		addFragment();
	}
	private void addFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment;
		// Any tab other than the first, which here can only be tvEndTab, gets the inpatient
		// fragment.
		if (currentView == tvFristTab) {
			fragment = new OutPatientBindFragment();
		} else {
			fragment = new InPatientBindFragment();
		}
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		// replace swaps out the previous fragment instead of stacking a new one, and a fresh
		// instance is built on every call.
		ft.replace(R.id.container_layout, fragment);
		ft.commit();
	}
	class TabStyleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView currentTV = (TextView) v;
			// Each case calls resetTextViewBg before setting the focused drawable, so currentView
			// already points at the clicked tab when addFragment runs below.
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
					currentTV.setBackgroundResource(R.drawable.bg_tab_center_focused);
					break;
				default:
					break;
			}
			// Runs on every click, including a click on the tab that is already selected, which
			// rebuilds the same fragment.
			addFragment();
		}

		/**
		 * Gives the previous tab its normal colour and background, then gives the new tab the
		 * selected colour and records it as currentView; the caller sets the focused background.
		 */
		private void resetTextViewBg(TextView view) {
			currentView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_text));
			if (currentView != null) {
				if (currentView == tvFristTab) {
					currentView.setBackgroundResource(R.drawable.bg_tab_first_normal);
				} else if (currentView == tvEndTab) {
					currentView.setBackgroundResource(R.drawable.bg_tab_end_normal);
				}
			}
			view.setTextColor(getResources().getColor(R.color.system_btn_title_tab_select_text));
			currentView = view;
		}
	}
}
