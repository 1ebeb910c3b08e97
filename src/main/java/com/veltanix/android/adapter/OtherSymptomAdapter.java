/*
 * Lists symptom names with a checkbox each. The checked state lives outside the views, in a
 * position-keyed map that callers reach through the static getter.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 其他症状多选列表；选中状态按位置存放在静态的 isSelected 中，页面点击行时切换
 */
public class OtherSymptomAdapter extends BaseAdapter {

	/**
	 * Static, so every new adapter replaces it, and the getter always returns the latest adapter's
	 * map.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public OtherSymptomAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// 每个位置都先置为未选中，页面按 0..size-1 逐一读取
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, so callers change checkmarks by writing to it and then refreshing the
	 * list.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_style_other_symptom, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.symptom_textView);
			holder.cb = (CheckBox) convertView.findViewById(R.id.symptom_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		// Unboxing needs an entry for this position, so the list must not grow after construction.
		// Reading the map every time also clears any checkmark a recycled row carried.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cb;
	}
}
