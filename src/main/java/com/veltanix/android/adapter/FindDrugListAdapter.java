/*
 * Lists prescriptions from string-keyed maps in the list_view_style_finddrug layout, showing the
 * qyxh value, a status label and the kfrq date. getView caches the row's three TextViews in a
 * ViewHolder tag. getText turns the numeric cfzt code into the label shown in the status view.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.List;
import java.util.Map;

public class FindDrugListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;

	public FindDrugListAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_view_style_finddrug,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.drugName_textView);
			holder.style = (TextView) convertView
					.findViewById(R.id.drugStyle_textView);
			holder.time = (TextView) convertView
					.findViewById(R.id.drugTime_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText((String) mData.get(position).get("qyxh"));
		holder.style.setText(getText((String) mData.get(position).get("cfzt")));
		holder.time.setText((String) mData.get(position).get("kfrq"));

		return convertView;
	}

	/**
	 * Maps a status code to its label: codes 1, 2, 3, 4 and 9 each have one, and 2 and 3 share the
	 * same label. Any other number returns null, so "9" gives its label while "5" gives null. A
	 * null or non-numeric code makes Integer.parseInt throw NumberFormatException.
	 */
	private String getText(String code) {
		String state = null;

		int zt = Integer.parseInt(code);
		switch (zt) {
		case 1:
			state = "等待抓药";
			break;
		case 2:
			state = "正在抓药";
			break;
		case 3:
			state = "正在抓药";
			break;
		case 4:
			state = "未     知";
			break;
		case 9:
			state = "已可取药";
			break;

		}
		return state;
	}

	class ViewHolder {
		public TextView name;
		public TextView style;
		public TextView time;
	}
}
