/*
 * Shows one row per map of string keys, with each of eight values rendered as HTML into its own
 * TextView. Rows are recycled through a ViewBoard holder kept in the view tag, and the holder's id
 * is rewritten on every bind. Tapping the number field builds a Bundle from the pth and vip values
 * of the row the holder currently points at. It then asks DialogManage to open its
 * PERSON_NUMBER_INFO dialog.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

public class BroadListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> adapterData = null; // 数据源
	private LayoutInflater mInflater;
	private Context context;

    public BroadListAdapter(Context context,List<HashMap<String, String>> adapterData) {
    	this.context = context;

		mInflater = LayoutInflater.from(context);
		this.adapterData = adapterData;
    }

    @Override
    public int getCount() {
    	return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
    	return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// Row ids equal positions, so the first row has id 0.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ViewBoard viewBoard;
		// Views are looked up only on first inflation; recycled views reuse the holder stored as
		// their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_style_outpatientlist, null);
			viewBoard = new ViewBoard();

			viewBoard.tvHospital = (TextView) convertView.findViewById(R.id.outpatient_hospital_name);
			viewBoard.tvOutpatient = (TextView) convertView.findViewById(R.id.outpatient);
			viewBoard.tvDoctor = (TextView) convertView.findViewById(R.id.doctor);
			viewBoard.tvIndex = (TextView) convertView.findViewById(R.id.index);
			viewBoard.tvTime = (TextView) convertView.findViewById(R.id.time);
			viewBoard.tvNumber = (TextView) convertView.findViewById(R.id.number);
			viewBoard.tvGhsj = (TextView) convertView.findViewById(R.id.ghsj);
			viewBoard.tvQdsj = (TextView) convertView.findViewById(R.id.qdsj);

			convertView.setTag(viewBoard);
		} else {
			viewBoard = (ViewBoard) convertView.getTag();
		}
		// recycled rows must point at the row now shown
		viewBoard.id = position;

		// Each value is parsed as HTML by Html.fromHtml, so markup in the data is rendered rather
		// than shown as text.
		viewBoard.tvHospital.setText(Html.fromHtml(adapterData.get(position).get("JZYY")));
		viewBoard.tvOutpatient.setText(Html.fromHtml(adapterData.get(position).get("JZKS")));
		viewBoard.tvDoctor.setText(Html.fromHtml(adapterData.get(position).get("JZYS")));
		viewBoard.tvIndex.setText(Html.fromHtml(adapterData.get(position).get("JZXH")));
		viewBoard.tvTime.setText(Html.fromHtml(adapterData.get(position).get("DDSJ")));
		viewBoard.tvNumber.setText(Html.fromHtml(adapterData.get(position).get("PDRS")));
		viewBoard.tvGhsj.setText(Html.fromHtml(adapterData.get(position).get("GHSJ")));
		viewBoard.tvQdsj.setText(Html.fromHtml(adapterData.get(position).get("QDSJ")));

		// A new listener replaces the old one on every bind. It reads viewBoard.id when tapped,
		// not position, so it uses the row the view shows at tap time.
		viewBoard.tvNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The keys normalPersonNum and vipPersonNum carry the pth and vip values into the
				// dialog.
				data.putString("normalPersonNum", adapterData.get(viewBoard.id).get("pth"));
				data.putString("vipPersonNum", adapterData.get(viewBoard.id).get("vip"));
				DialogManage.onCreateDialog(DialogManage.DialogId.PERSON_NUMBER_INFO, data);
			}

		});

		return convertView;
    }

    final class ViewBoard{
		public int id;
		public TextView tvHospital;
    	public TextView tvOutpatient;
    	public TextView tvDoctor;
    	public TextView tvIndex;
    	public TextView tvTime;
    	public TextView tvNumber;
    	public TextView tvGhsj;
    	public TextView tvQdsj;
    }
}
