/*
 * Shows a list of departments passed in through the fragment arguments. A SimpleAdapter binds each
 * row map's "dizhi", "jgmc" and "lianxifs" values to the address, name and phone text views of the
 * row layout.
 */
package com.veltanix.mobile.hospital.ui.fragment.area;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

public class DepartmentListFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = View.inflate(getActivity(), R.layout.fragment_area_department, null);
		Context context = _view.getContext();
		
		Bundle bundle = getArguments();
		
		ListView lvDepartment;
		lvDepartment = (ListView)_view.findViewById(android.R.id.list);
		
		@SuppressWarnings("unchecked")
		List<HashMap<String,String>> dataList = (List<HashMap<String,String>>) ((HashMap<String,Object>)bundle.getSerializable("data")).get("list");
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, dataList, R.layout.list_view_area_department,
				new String[]{"dizhi","jgmc","lianxifs"},
				new int[]{R.id.department_address_textView,R.id.department_name_textView,R.id.department_phone_textView});
		
		lvDepartment.setAdapter(simpleAdapter);
		
		return _view;
	}

}
