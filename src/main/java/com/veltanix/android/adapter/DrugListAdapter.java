/*
 * Binds drug rows from string-keyed maps to the list_view_style_drug layout, one map per position.
 * The row is inflated and its six TextViews are looked up only when no recycled view is given. The
 * ViewHolder saved in the tag lets reused rows skip findViewById. Every call rewrites all six
 * fields from the YPMC, YPCD, YPJG, YPGG, YPDW and YPLX keys, so no value from an earlier position
 * remains.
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

public class DrugListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept, not copied. getCount, getItem and getView all index into it, so
	 * positions must stay within its size between a data change and the next redraw.
	 */
	private List<? extends Map<String, ?>> mData;
	
	public DrugListAdapter(Context context,List<? extends Map<String, ?>> data) {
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
			convertView = mInflater.inflate(R.layout.list_view_style_drug,
					null);
			holder.ypmc = (TextView) convertView
					.findViewById(R.id.ypmcView);
			holder.ypcd = (TextView) convertView.findViewById(R.id.ypcdView);
			holder.ypdw = (TextView) convertView.findViewById(R.id.ypdwView);
			holder.ypgg = (TextView) convertView.findViewById(R.id.ypggView);
			holder.ypjg = (TextView) convertView.findViewById(R.id.ypjgView);
			holder.yplx = (TextView) convertView.findViewById(R.id.yplxView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are cast to String, so any other type throws ClassCastException; an absent key
		// passes null to setText.
		holder.ypmc.setText((String) mData.get(position).get("YPMC"));
		holder.ypcd.setText((String) mData.get(position).get("YPCD"));
		holder.ypjg.setText((String) mData.get(position).get("YPJG"));
		holder.ypgg.setText((String) mData.get(position).get("YPGG"));
		holder.ypdw.setText((String) mData.get(position).get("YPDW"));
		holder.yplx.setText((String) mData.get(position).get("YPLX"));

		return convertView;
	}
	
	class ViewHolder {
		public TextView ypmc;
		public TextView ypcd;
		public TextView ypdw;
		public TextView ypgg;
		public TextView ypjg;
		public TextView yplx;
	}
}
