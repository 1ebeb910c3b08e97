/*
 * Two-tab screen for one health card: the first tab shows TopupActionFragment (payment settlement)
 * and the end tab shows TopupDetailFragment (top-up details). Both fragments get the
 * PatientCardInfo from the launching intent. currentView holds the selected tab, and addFragment
 * replaces the container with that tab's fragment. UnionPay payment starts in
 * doStartUnionPayPlugin, and onActivityResult reports the outcome through TransferBackTask.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.topupAndDetail.TopupActionFragment;
import com.veltanix.mobile.hospital.ui.fragment.topupAndDetail.TopupDetailFragment;
import com.veltanix.utils.network.NetTool;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

/**
 * 充值 和 充值明细
 * 底部bar 缴费结算，充值明细 显示
 */
public class TopupAndDetailActivity extends BaseActivity {

	private TextView tvFristTab;
	private TextView tvEndTab;
	/**
	 * addFragment matches this against tvFristTab or tvEndTab by identity. Any other value adds no
	 * fragment.
	 */
	private TextView currentView;
	
	//充值需要数据
	public String orderId;
	/**
	 * orderId and tn must be set before doStartUnionPayPlugin runs and before a payment result
	 * arrives, since both paths read them.
	 */
	public String tn;
	/**
	 * The button is made clickable again after a failed or cancelled payment, so it must be set by
	 * then.
	 */
	public View btnTopup;
	private PatientCardInfo patientCardInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab_fragment);
		// 初始化标题
		initTitle();
		Intent intent = getIntent();
		patientCardInfo = (PatientCardInfo)intent.getSerializableExtra("PatientCardInfo");
		tvFristTab = (TextView) findViewById(R.id.first_tab_textView);
		tvEndTab = (TextView) findViewById(R.id.end_tab_textView);
		// The center tab and the more button are hidden, which leaves only two tabs.
		findViewById(R.id.center_tab_textView).setVisibility(View.GONE);
		findViewById(R.id.more_imageButton).setVisibility(View.GONE);
		tvFristTab.setText("缴费结算");
		tvEndTab.setText("充值明细");

		// 标签栏设置监听
		tvFristTab.setOnClickListener(new TabStyleClickListener());
		tvEndTab.setOnClickListener(new TabStyleClickListener());
		String tag = intent.getStringExtra("Fragment_Me");
		// Any non-null "Fragment_Me" extra opens the details tab and hides the first tab. Without
		// it, the settlement tab opens.
		if(tag!=null){
			currentView = tvEndTab;
			findViewById(R.id.first_tab_textView).setVisibility(View.GONE);
		}else {
			currentView = tvFristTab;
		}

		addFragment();
	}

	/**
	 * 添加 Fragment<br/>
	 *
	 * **/
	private void addFragment() {  
		
		// Every call builds a new fragment and replaces the container, so switching tabs recreates
		// the fragment's state.
		if(currentView == tvFristTab){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			TopupActionFragment fragment = new TopupActionFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("PatientCardInfo",patientCardInfo);
			fragment.setArguments(bundle);
			ft.replace(R.id.container_layout, fragment);
			ft.commit();
		}else if(currentView == tvEndTab){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			TopupDetailFragment fragment = new TopupDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("PatientCardInfo",patientCardInfo);
			fragment.setArguments(bundle);
			ft.replace(R.id.container_layout, fragment);
			ft.commit();
		}

	}
	
	
	/**
	 * 顶部标签栏选择样式切换<br/>
	 *
	 */
	class TabStyleClickListener implements View.OnClickListener {  
		@Override
		public void onClick(View v) {
			// The background is set from the clicked tab's id, and addFragment then reads the
			// currentView that resetTextViewBg just updated. Clicking the tab that is already
			// selected replaces its fragment again.
			TextView currentTV = (TextView) v;
			switch (v.getId()) {
			// 切换标签样式
				case R.id.first_tab_textView:
					resetTextViewBg(currentTV);
					currentTV.setBackgroundResource(R.drawable.bg_tab_first_focused);
				break;
				case R.id.end_tab_textView://充值明细
					resetTextViewBg(currentTV);
					currentTV.setBackgroundResource(R.drawable.bg_tab_end_focused);
				break;
				case R.id.center_tab_textView:
					resetTextViewBg(currentTV);
					currentTV.setBackgroundResource(R.drawable.bg_tab_center_focused);
				break;
			}
			// 切换碎片的显示fragment
			addFragment();

		}

		/**
		 * 初始化标签按钮样式<br/>
		 * @param view 选择标签
		 */
		private void resetTextViewBg(TextView view) {

			// The previous tab goes back to the normal text color and background, and the clicked
			// tab gets the selected color before becoming currentView.
			currentView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_text));
			if(currentView!=null)
				if (currentView == tvFristTab) {
					currentView.setBackgroundResource(R.drawable.bg_tab_first_normal);
				} else if (currentView == tvEndTab) {
					currentView.setBackgroundResource(R.drawable.bg_tab_end_normal);
				}
			view.setTextColor(getResources().getColor(R.color.system_btn_title_tab_select_text));
			currentView = view;
		}
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data, the result is ignored and the top-up button stays as it was.
		if (data == null) {
			return;
		}
		// The result is reported as "1" for success, after which the activity finishes. It is "2"
		// for fail and "3" for cancel, and both re-enable the button. Any other value is ignored.
		String str = data.getExtras().getString("pay_result");   
		if (str.equalsIgnoreCase("success")) {
			new TransferBackTask().execute("1");
			finish();
		} else if (str.equalsIgnoreCase("fail")) {
			new TransferBackTask().execute("2");
			btnTopup.setClickable(true);
		} else if (str.equalsIgnoreCase("cancel")) {
			new TransferBackTask().execute("3");
			btnTopup.setClickable(true);
		}
	}
	/**
	 * 直接跳转到插件支付检测页面<br/>
	 */
	public void doStartUnionPayPlugin(String mode) {
		// The plugin starts with tn and the given mode, and its result returns through
		// onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
				tn, mode);
	}  

	class TransferBackTask extends AsyncTask<String, String, Integer> {

		private Map<String, Object> resultData;
		@Override
		protected Integer doInBackground(String... params) {// 充值用于交易请求
			// The status string is parsed to an int and passed with orderId and tn to
			// I.getURLI004. The reply comes back as the map from getPrivateMap.
			String url = I.getURLI004(orderId,tn,Integer.parseInt(params[0]));
			// 网络通用交互类；                                     			
			NetTool netTool = new NetTool();
			// 网络服务交互，返回数据形式是map结构
			resultData = netTool.getPrivateMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {

			// Status 0 shows nothing. Any other status goes to handleExceptions together with the
			// map's "Error" entry.
			if (isOK != 0) {
				handleExceptions(isOK, resultData.get("Error").toString());
			}
			super.onPostExecute(isOK);
		}
	}
}
