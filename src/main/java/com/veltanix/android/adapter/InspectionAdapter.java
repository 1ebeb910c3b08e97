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
 * 检验单/检查单列表：每行显示 ReportTitle（标题）和 ReportTime（时间），ReportId 留给点击事件
 */
public class InspectionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;

	public InspectionAdapter(Context context, List<HashMap<String, Object>> data) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_style_inspection, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.report_title_textView);
			holder.time = (TextView) convertView.findViewById(R.id.report_time_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> row = mData.get(position);
		holder.title.setText((String) row.get("ReportTitle"));
		holder.time.setText((String) row.get("ReportTime"));
		return convertView;
	}

	final class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
