/*
 * Shows a list of Report objects, with one inflated row per report and nine text fields per row.
 * Rows are reused through the view-holder pattern. getView inflates a row only when no recycled
 * view is passed in, and stores the TextViews it looks up in a ViewBoard tag. Later calls read
 * those views back from the tag instead of searching the layout again. Every field is passed
 * through Html.fromHtml, so report strings may carry markup.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.android.domain.Report;
import com.veltanix.mobile.hospital.ui.R;

import java.util.List;

public class ReportListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged. getCount and getItem read it directly.
	 */
	private List<Report> adapterData = null;

	public ReportListAdapter(Context context, List<Report> data)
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
		// The row position doubles as the item id, so an id follows the position rather than the
		// report when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewBoard vByRId = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_view_style_bridreprot, null);
			vByRId = new ViewBoard();
			vByRId.jgmc = (TextView) convertView.findViewById(R.id.jgmc);
			vByRId.zdjg = (TextView) convertView.findViewById(R.id.zdjg);
			vByRId.sjmd = (TextView) convertView.findViewById(R.id.sjmd);
			vByRId.bbmc = (TextView) convertView.findViewById(R.id.bbmc);
			vByRId.sjr = (TextView) convertView.findViewById(R.id.sjr);
			vByRId.jyr = (TextView) convertView.findViewById(R.id.jyr);
			vByRId.shr = (TextView) convertView.findViewById(R.id.shr);
			vByRId.cjsj = (TextView) convertView.findViewById(R.id.cjsj);
			vByRId.jysj = (TextView) convertView.findViewById(R.id.jysj);

			convertView.setTag(vByRId);
		}
		else
		{
			vByRId = (ViewBoard) convertView.getTag();
		}

		vByRId.jgmc.setText(Html.fromHtml(adapterData.get(position).getJgmc()));
		vByRId.zdjg.setText(Html.fromHtml(adapterData.get(position).getZdjg()));
		vByRId.sjmd.setText(Html.fromHtml(adapterData.get(position).getSjmd()));
		vByRId.bbmc.setText(Html.fromHtml(adapterData.get(position).getBbmc()));
		vByRId.sjr.setText(Html.fromHtml(adapterData.get(position).getSjr()));
		vByRId.jyr.setText(Html.fromHtml(adapterData.get(position).getJyr()));
		vByRId.shr.setText(Html.fromHtml(adapterData.get(position).getShr()));
		// The last three characters of each time string are cut off before display; a 19-character
		// value keeps its first 16. A string shorter than three characters makes substring throw.
		vByRId.cjsj.setText(Html.fromHtml(adapterData.get(position).getCjsj()
				.substring(0, adapterData.get(position).getCjsj().length() - 3)));
		vByRId.jysj.setText(Html.fromHtml(adapterData.get(position).getJysj()
				.substring(0, adapterData.get(position).getJysj().length() - 3)));

		return convertView;
	}

	/**
	 * Holds the TextViews found once per inflated row, so recycled rows skip findViewById.
	 */
	final class ViewBoard
	{
		public TextView jgmc;
		public TextView zdjg;
		public TextView sjmd;
		public TextView bbmc;
		public TextView sjr;
		public TextView jyr;
		public TextView shr;
		public TextView cjsj;
		public TextView jysj;
	}
}
