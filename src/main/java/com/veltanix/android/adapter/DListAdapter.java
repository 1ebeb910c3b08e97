/*
 * Lists doctors from string-keyed maps in the list_view_style_doctors layout, showing a photo,
 * name, title, department, hospital and the scjb text. getView reuses the row and its ViewHolder
 * through the view tag. For each position it sets a doctor_logo background, builds the photo URL
 * from ConfigsParam.doctorImageUrlPrefix and the yszp value, and hands the URL and the image view
 * to BitmapManager.INSTANCE.loadBitmap.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.view.imageview.RoundAngleImageView;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.img.BitmapManager;

import java.util.List;
import java.util.Map;

public class DListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	
	public DListAdapter(Context context,List<? extends Map<String, ?>> data) {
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
			convertView = mInflater.inflate(R.layout.list_view_style_doctors, null);
			holder.yszp = (RoundAngleImageView) convertView.findViewById(R.id.doctor_photo);
			holder.ysmc = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.yszc = (TextView) convertView.findViewById(R.id.doctor_position);
			holder.ysks = (TextView) convertView.findViewById(R.id.doctor_department);
			holder.yymc = (TextView) convertView.findViewById(R.id.doctor_hospital);
			holder.scjb = (TextView) convertView.findViewById(R.id.doctor_dec);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// The raw yszp value is stored as the image view's tag before loading, so the view records
		// which photo it was asked to show. If the value is null, the concatenation below yields
		// the prefix followed by the text null.
		Object zpwz = mData.get(position).get("yszp");
		Log.i("test", "DList:"+mData.get(position).get("yszp"));
		holder.yszp.setTag(zpwz);
		holder.yszp.setBackgroundResource(R.drawable.doctor_logo);
		String realUrl = ConfigsParam.doctorImageUrlPrefix+zpwz;
		BitmapManager.INSTANCE.loadBitmap((String)realUrl, holder.yszp, 65, 95);
		
		holder.ysmc.setText((String) mData.get(position).get("ysmc"));
		// These log calls use toString on the value, so a missing ysmc, yszc, yymc or scjb key
		// throws NullPointerException here. The ysks value is only set, never logged.
		Log.i("ysmc", mData.get(position).get("ysmc").toString());
		holder.yszc.setText((String) mData.get(position).get("yszc"));
		Log.i("yszc", mData.get(position).get("yszc").toString());
		holder.yymc.setText((String) mData.get(position).get("yymc"));
		Log.i("yymc", mData.get(position).get("yymc").toString());
		holder.scjb.setText((String) mData.get(position).get("scjb"));
		Log.i("scjb", mData.get(position).get("scjb").toString());
		holder.ysks.setText((String) mData.get(position).get("ysks"));
		Log.i("mData", mData.toString());

		return convertView;
	}
	
	class ViewHolder {
		public ImageView yszp;
		public TextView ysmc;
		public TextView yszc;
		public TextView ysks;
		public TextView yymc;
		public TextView scjb;
	}

}
