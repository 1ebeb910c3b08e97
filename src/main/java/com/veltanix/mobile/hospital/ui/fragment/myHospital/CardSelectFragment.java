/*
 * Shows the patient cards passed in the fragment arguments as a tappable list, one row per
 * distinct display text, and opens CheckActivity for the tapped row. Each row map keeps the
 * display line plus the raw name, card number and phone, and the click handler reads them back by
 * list position. The intent carries every original argument plus the chosen patient, and routes
 * onward to InpatientTopup11Activity with showmode 3 unless the arguments name their own
 * "nextactivity", which gives showmode 4. An empty card list shows a placeholder layout instead of
 * rows.
 */
package com.veltanix.mobile.hospital.ui.fragment.myHospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.InpatientTopup11Activity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户卡选择界面
 */
public class CardSelectFragment extends Fragment {

	/**
	 * Map key for the display line; it is also SimpleAdapter's only "from" key, bound to
	 * R.id.item_title in each row.
	 */
	private static final String text = "text";
	public static final String PATIENTCARDINFO = "patientcardinfo";
	private Activity context;
	/**
	 * Rows backing both the adapter and the click handler; click positions index it directly,
	 * which holds while the ListView has no header views.
	 */
	private List<HashMap<String, String>> adpterDataList = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_card_select,
				null);
		context = getActivity();
		boolean temp;
		String showtext;
		// Precondition: the arguments must hold a List of PatientCardInfo under PATIENTCARDINFO;
		// if the entry is absent the for loop throws NullPointerException.
		List<PatientCardInfo> _cardList = (List<PatientCardInfo>) getArguments()
				.getSerializable(PATIENTCARDINFO);
		for (PatientCardInfo patientCardInfo : _cardList) {
			temp = true;
			// The display line is the TextUtil.encryptName result, three spaces, then the
			// TextUtil.encryptIdCard result; it is also the de-duplication key.
			showtext = TextUtil.encryptName(patientCardInfo.getPatientname())
					+ "   " + TextUtil.encryptIdCard(patientCardInfo.getPatientcardno());
			// 对adapter里的数据进行判断作用例如身份证只显示一个
			for (HashMap<String, String> map : adpterDataList) {
				// Linear scan over the rows built so far; for two cards giving the same display
				// line, only the first is kept, so its phone is the one passed on.
				if (map.get(text).equals(showtext)) {
					temp = false;
					break;
				}
			}
			if (temp) {
				// 将病人信息存入Map
				HashMap<String, String> itemMap = new HashMap<String, String>();
				itemMap.put(text, showtext);
				// Name, card number and phone are stored as PatientCardInfo returns them, not
				// through TextUtil, so CheckActivity receives them unchanged.
				itemMap.put("name", patientCardInfo.getPatientname());
				itemMap.put("idcard", patientCardInfo.getPatientcardno());
				itemMap.put("phone", patientCardInfo.getLxdh());
				adpterDataList.add(itemMap);
			}
		}
		ListView _lvCardList = (ListView) _view.findViewById(android.R.id.list);

		SimpleAdapter adapter = new SimpleAdapter(context, adpterDataList,
				R.layout.list_view_style_sections, new String[] { text },
				new int[] { R.id.item_title });
		_lvCardList.setAdapter(adapter);
		_lvCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> patientInfo = adpterDataList
						.get(position);
				Intent intent = new Intent(context, CheckActivity.class);
				// Copies all fragment arguments first, so the card list and any "nextactivity"
				// travel along; the putExtra calls after it override any argument with the same
				// key.
				intent.putExtras(getArguments());
				intent.putExtra("patienttype", 2);
				intent.putExtra("patientname", patientInfo.get("name"));
				intent.putExtra("patientidcard", patientInfo.get("idcard"));
				intent.putExtra("patientphone", patientInfo.get("phone"));
				// get returns null when the key is absent, which selects the default next screen.
				if (getArguments().get("nextactivity") == null) {
					intent.putExtra("showmode", 3);
					intent.putExtra("nextactivity",
							InpatientTopup11Activity.class);
				} else {
					intent.putExtra("showmode", 4);
					intent.putExtra("nextactivity", getArguments()
							.getSerializable("nextactivity"));
				}
				startActivity(intent);
			}
		});
		// Tests the incoming list rather than the de-duplicated rows; a non-empty input always
		// yields at least one row, so both give the same answer.
		if (_cardList.size() != 0) {
			_lvCardList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			ApplicationUtil.showNothingLayout(_view, R.drawable.no_card,
					"没有查询到相关卡信息");
		}
		return _view;
	}
}
