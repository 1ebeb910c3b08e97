/*
 * Shows charge rows from a list of string-keyed maps, one map per row, in the
 * list_view_style_charge layout. getView inflates a row only when no recycled view is passed and
 * keeps its four TextViews in a ViewHolder tag. On every call it copies the FYLX, FYMC, FYDW and
 * FYJG values of the map at that position into those views.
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

public class ChargeListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied. getCount and getItem read it directly, so the
	 * caller's later changes show up the next time the list view asks for rows.
	 */
	private List<? extends Map<String, ?>> mData;
	
	public ChargeListAdapter(Context context,List<? extends Map<String, ?>> data) {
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
			convertView = mInflater.inflate(R.layout.list_view_style_charge,
					null);
			holder.fylx = (TextView) convertView
					.findViewById(R.id.fylxView);
			holder.fymc = (TextView) convertView.findViewById(R.id.fymcView);
			holder.fydw = (TextView) convertView.findViewById(R.id.fydwView);
			holder.fyjg = (TextView) convertView.findViewById(R.id.fyjgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each value is cast to String, so a non-String value for one of these keys throws
		// ClassCastException; a missing key passes null to setText.
		holder.fylx.setText((String) mData.get(position).get("FYLX"));
		holder.fymc.setText((String) mData.get(position).get("FYMC"));
		holder.fydw.setText((String) mData.get(position).get("FYDW"));
		holder.fyjg.setText((String) mData.get(position).get("FYJG"));

		return convertView;
	}
	
	class ViewHolder {
		public TextView fylx;
		public TextView fymc;
		public TextView fydw;
		public TextView fyjg;
	}
}
