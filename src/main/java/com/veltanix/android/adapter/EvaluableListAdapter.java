/*
 * Shows evaluation entries, each a string-keyed map, in the list_view_style_evaluable layout.
 * getView inflates the row and caches its six TextViews in a ViewHolder tag only when it builds a
 * new row. It then writes the content, user name, dname, time and department values of the map at
 * that position into the row, with the hospital line combining two keys.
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

public class EvaluableListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;

	public EvaluableListAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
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
			convertView = mInflater
					.inflate(R.layout.list_view_style_evaluable, null);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.uname = (TextView) convertView.findViewById(R.id.uname);
			holder.dname = (TextView) convertView.findViewById(R.id.dname);
			holder.evalTime = (TextView) convertView
					.findViewById(R.id.evalTime);
			holder.yymc = (TextView) convertView
					.findViewById(R.id.hospitalName_textView);
			holder.bzksmc = (TextView) convertView
					.findViewById(R.id.bzksmc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.content.setText((String) mData.get(position).get("CONTENT"));
		holder.uname.setText((String) mData.get(position).get("UNAME"));
		holder.dname.setText((String) mData.get(position).get("DNAME"));
		holder.evalTime.setText((String) mData.get(position).get("EVALTIME"));
		// The hospital line joins the YYMC and BZKSMC values with no separator, so values A and B
		// show as AB. A null value is appended as the text null by string concatenation.
		holder.yymc.setText((String) mData.get(position).get("YYMC")
				+ (String) mData.get(position).get("BZKSMC"));
		// BZKSMC therefore appears twice per row: once appended to the hospital name and once in
		// its own view.
		holder.bzksmc.setText((String) mData.get(position).get("BZKSMC"));

		return convertView;
	}

	class ViewHolder {
		public TextView evalTime;
		public TextView content;
		public TextView uname;
		public TextView dname;
		public TextView yymc;
		public TextView bzksmc;
	}
}
