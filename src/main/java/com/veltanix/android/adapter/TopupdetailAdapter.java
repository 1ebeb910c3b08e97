/*
 * Lists top-up records held as string maps, showing amount, time, channel and payment status on
 * each row. getView reuses a cached ViewBoard like the other adapters. It then derives two labels
 * from map keys: sjczzt picks a status text and yhmc picks a channel text. The keys czje, cssj,
 * sjczzt and yhmc are read for every row. A missing sjczzt or yhmc makes the equals or length call
 * throw.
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

public class TopupdetailAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> adapterData = null;

	public TopupdetailAdapter(Context context, List<HashMap<String, String>> data)
	{
		this.mInflater = LayoutInflater.from(context);

		this.adapterData = data;

	}

	@Override
	public int getCount()
	{

		return adapterData.size();

	}

	@Override
	public Object getItem(int position)
	{

		return adapterData.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewBoard viewBoard = null;
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.list_view_style_detail, null);
			viewBoard = new ViewBoard();
			// id records the position the row was first inflated for and is not updated when the
			// view is reused.
			viewBoard.id = position;

			viewBoard.tvMoney = (TextView) convertView.findViewById(R.id.detail_momey_textView);
			viewBoard.tvTime = (TextView) convertView.findViewById(R.id.detail_time_textView);
			viewBoard.tvState = (TextView) convertView.findViewById(R.id.detail_state_textView);
			viewBoard.tvYHLSH = (TextView) convertView.findViewById(R.id.detail_cardNo_textView);

			convertView.setTag(viewBoard);

		}
		else
		{
			viewBoard = (ViewBoard) convertView.getTag();
		}
		// The amount gets a yuan sign prefix; czje "50" is shown as "￥50".
		viewBoard.tvMoney.setText("￥" + adapterData.get(position).get("czje"));
		viewBoard.tvTime.setText(adapterData.get(position).get("cssj"));

		String strState = "";
		// sjczzt "1" selects the success text, "2" the failure text, and any other value,
		// including an empty one, the user-cancelled text.
		if (adapterData.get(position).get("sjczzt").equals("1"))
		{
			strState = "手机支付成功";
		}
		else if (adapterData.get(position).get("sjczzt").equals("2"))
		{
			strState = "手机支付失败";
		}
		else
		{
			strState = "用户取消手机支付";
		}

		// An empty yhmc shows a fixed label. Otherwise the name gets a suffix, so "X" becomes
		// "X充值".
		if (adapterData.get(position).get("yhmc").length() == 0)
		{
			viewBoard.tvState.setText("银联充值");
		}
		else
		{
			viewBoard.tvState.setText(adapterData.get(position).get("yhmc") + "充值");
		}

		// The status text goes into tvYHLSH, the view with the card-number id, while tvState holds
		// the channel label.
		viewBoard.tvYHLSH.setText(strState);

		return convertView;
	}

	final class ViewBoard
	{
		public int id;

		public TextView tvMoney;
		public TextView tvState;
		public TextView tvTime;
		public TextView tvYHLSH;

	}

}
