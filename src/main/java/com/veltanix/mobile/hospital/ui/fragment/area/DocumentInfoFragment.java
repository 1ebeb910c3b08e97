/*
 * Fills a detail form from one record map passed in the arguments, in one of two modes. When
 * "ShowType" equals PregnantInfo's class name, the record's name, phone, ID card and address
 * fields are shown and the three baby rows are hidden. Any other value shows the name, phone,
 * serial, date and address fields and hides the pregnant name and ID card rows. Every value is
 * written through setTextViewValue, which searches the inflated root.
 */
package com.veltanix.mobile.hospital.ui.fragment.area;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.android.domain.area.PregnantInfo;
import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;

public class DocumentInfoFragment extends Fragment {
	
	/**
	 * Inflated root that setTextViewValue searches; it is assigned in onCreateView, so that method
	 * can only be used after the view is created.
	 */
	private View _view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = View.inflate(getActivity(), R.layout.fragment_area_document_info, null);
		
		Bundle bundle = getArguments();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) bundle.getSerializable("data");
		String showtype = bundle.getString("ShowType");
		
		// Each data.get(key).toString() needs that key to be present, so the record must carry
		// every key read in the chosen branch. A missing key throws NullPointerException.
		if(showtype.equals(PregnantInfo.class.getName())){
			setTextViewValue(R.id.pregnant_name_textView, 			data.get("xm").toString());
			setTextViewValue(R.id.pregnant_phone_textView,			data.get("shoujihm").toString());
			setTextViewValue(R.id.pregnant_idcard_textView,			data.get("sfzhm").toString());
			setTextViewValue(R.id.pregnant_hjaddress_textText,		data.get("hjdzmc").toString());
			setTextViewValue(R.id.pregnant_hjaddressxx_textText,	data.get("hjxxdzmc").toString());
			setTextViewValue(R.id.pregnant_xzaddress_textText,		data.get("xzdzmc").toString());
			setTextViewValue(R.id.pregnant_xzaddressxx_textText,	data.get("xzxxdzmc").toString());
			_view.findViewById(R.id.baby_name_layout).setVisibility(View.GONE);
			_view.findViewById(R.id.baby_csrq_layout).setVisibility(View.GONE);
			_view.findViewById(R.id.baby_csxh_layout).setVisibility(View.GONE);
		}else {
			// Here "mqxm" fills the baby name view, while the serial, date, phone and address
			// values reuse the pregnant_* view ids of the same layout.
			setTextViewValue(R.id.baby_name_textView,				data.get("mqxm").toString());
			setTextViewValue(R.id.pregnant_phone_textView,			data.get("shoujihm").toString());
			setTextViewValue(R.id.pregnant_csxh_textView,			data.get("csxh").toString());
			setTextViewValue(R.id.pregnant_csrq_textView,			data.get("csrq").toString());
			setTextViewValue(R.id.pregnant_hjaddress_textText,		data.get("hjdzmc").toString());
			setTextViewValue(R.id.pregnant_hjaddressxx_textText,	data.get("hjxxdzmc").toString());
			setTextViewValue(R.id.pregnant_xzaddress_textText,		data.get("xzdzmc").toString());
			setTextViewValue(R.id.pregnant_xzaddressxx_textText,	data.get("xzxxdzmc").toString());
			_view.findViewById(R.id.pregnant_name_layout).setVisibility(View.GONE);
			_view.findViewById(R.id.pregnant_idcard_layout).setVisibility(View.GONE);
		}
		
		return _view;
	}
	
	public void setTextViewValue(int viewId,String text){
		TextView tv = (TextView) _view.findViewById(viewId);
		tv.setText(text);
	}

}
