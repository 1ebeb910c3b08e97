/*
 * Binds maps of string values to rows of a balance layout, each row showing the yymc value and the
 * money value in two TextViews, with row views recycled through a ViewBoard holder kept as the
 * view tag.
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

public class CardMoneyListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> adapterData = null; // 数据源

	public CardMoneyListAdapter(Context context,
			List<HashMap<String, String>> adapterData) {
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
		// Row ids equal positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewBoard viewBoard;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_style_balance,
					null);
			viewBoard = new ViewBoard();

			// id is set only when a row view is first inflated, so a recycled view keeps the
			// position it was created for.
			viewBoard.id = position;
			viewBoard.tvHospitalName = (TextView) convertView
					.findViewById(R.id.balance_hospitalName);
			viewBoard.tvMoney = (TextView) convertView
					.findViewById(R.id.balance_money);

			convertView.setTag(viewBoard);
		} else {

			viewBoard = (ViewBoard) convertView.getTag();
		}
		// Both values are shown exactly as stored in the map, with no formatting.
		viewBoard.tvHospitalName.setText(adapterData.get(position).get("yymc"));
		viewBoard.tvMoney.setText(adapterData.get(position).get("money"));
		return convertView;
	}

	final class ViewBoard {
		public int id;
		public TextView tvHospitalName;
		public TextView tvMoney;
	}
}
