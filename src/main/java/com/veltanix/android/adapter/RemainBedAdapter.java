/*
 * Shows each ward's name and remaining bed count, reusing row views through a holder stored in the
 * view's tag.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

/**
 * 剩余床位列表：每行为 area（病区）和 beds（剩余床位数）
 */
public class RemainBedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mData;

	public RemainBedAdapter(Context context, List<HashMap<String, Object>> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// text views are cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_style_remain_bed, null);
			holder = new ViewHolder();
			holder.area = (TextView) convertView.findViewById(R.id.bed_area_textView);
			holder.beds = (TextView) convertView.findViewById(R.id.bed_count_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The area value must be a String or the cast throws. beds is concatenated, so any type
		// works and a missing value shows as null.
		holder.area.setText((String) mData.get(position).get("area"));
		holder.beds.setText("剩余床位：" + mData.get(position).get("beds"));
		return convertView;
	}

	final class ViewHolder {
		public TextView area;
		public TextView beds;
	}
}
