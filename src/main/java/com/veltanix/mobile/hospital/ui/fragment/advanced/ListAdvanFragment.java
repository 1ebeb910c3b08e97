/*
 * Text-list fragment with the same job as the body map: it shows a fixed list of body-part names
 * and opens AdvancedPartListActivity for the one tapped. The part id comes from looking up the
 * tapped name in partId.properties, and the sex flag comes from the host activity.
 */
package com.veltanix.mobile.hospital.ui.fragment.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.view.listview.SimpleListView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.advanced.AdvancedOutpatientActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.advanced.AdvancedPartListActivity;
import com.veltanix.utils.baseutil.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class ListAdvanFragment extends Fragment {
	/**
	 * Row maps for the SimpleAdapter: "part" holds the name and "ITEM_RIGHTIMG" the arrow drawable
	 * id.
	 */
	private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapterList;
	private Context context;
	private AdvancedOutpatientActivity localActivity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rows are refilled into the field each time the view is created, since the view may be
		// created again without recreating the fragment.
		ListAdvanData.clear();
		getListAdvanData();
		View localView = inflater.inflate(R.layout.fragment_list_advanced, null);
		localActivity = (AdvancedOutpatientActivity) getActivity();
		context = localView.getContext();
		// Binds each row's "part" to item_title and "ITEM_RIGHTIMG" to item_rightimg.
		adapterList = new SimpleAdapter(localActivity, ListAdvanData,
				R.layout.list_view_style_sections, new String[] { "part",
						"ITEM_RIGHTIMG" }, new int[] { R.id.item_title,
						R.id.item_rightimg });
		SimpleListView lv = (SimpleListView) localView
				.findViewById(android.R.id.list);
		lv.setAdapter(adapterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvContent = (TextView) view
						.findViewById(R.id.item_title);
				// The properties file is loaded again on every tap, and the key is the visible row
				// text.
				Properties prop = PropertyUtil.loadConfig(context,
						"partId.properties");
				String partName = (String) tvContent.getText();
				// Properties.getProperty returns null for a name with no entry, and that null is
				// what goes into the bundle.
				String partId = (String) prop.getProperty(partName);
				Intent intents = new Intent(context,
						AdvancedPartListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", partName);
				bundle.putString("partId", partId);
				bundle.putBoolean("sex", localActivity.getSex());
				intents.putExtras(bundle);
				localActivity.startActivity(intents);
			}
		});

		return localView;
	}

	private void getListAdvanData() {
		// The 15 display names are also the lookup keys, so each one needs a matching entry in
		// partId.properties.
		String[] stringData = { "腹部", "胸部", "颅部", "下肢", "背部", "眼", "五官", "颈部",
				"上肢", "会阴", "腰部", "臀部", "面部", "口腔", "四肢" };
		List<String> originalData = Arrays.asList(stringData);
		for (String name : originalData) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("part", name);
			tempMap.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
			ListAdvanData.add(tempMap);
		}
	}
}
