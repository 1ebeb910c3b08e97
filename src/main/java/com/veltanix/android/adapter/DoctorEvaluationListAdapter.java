package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生评价列表：每行的 USER、TIME、COMMENT 分别为评价人、评价时间、评价内容
 */
public class DoctorEvaluationListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> mData;

	public DoctorEvaluationListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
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
			convertView = mInflater.inflate(R.layout.list_view_style_evaluation, null);
			holder = new ViewHolder();
			holder.user = (TextView) convertView.findViewById(R.id.evaluation_user_textView);
			holder.time = (TextView) convertView.findViewById(R.id.evaluation_time_textView);
			holder.comment = (TextView) convertView.findViewById(R.id.evaluation_comment_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> row = mData.get(position);
		holder.user.setText(row.get("USER"));
		holder.time.setText(row.get("TIME"));
		holder.comment.setText(row.get("COMMENT"));
		return convertView;
	}

	final class ViewHolder {
		public TextView user;
		public TextView time;
		public TextView comment;
	}
}
