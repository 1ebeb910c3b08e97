/*
 * Always shows the empty-state view with the no-list image and a fixed message, using the
 * inspection layout. No arguments are read and no data is loaded.
 */
package com.veltanix.mobile.hospital.ui.fragment.hospitalReport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ApplicationUtil;

/*
 * 体检单：服务端没有体检报告的查询接口，页面不带参数，只显示暂无体检报告
 */
public class CheckUpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_hospitalreport_inspection, null);
		ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "暂无体检报告");
		return _view;
	}
}
