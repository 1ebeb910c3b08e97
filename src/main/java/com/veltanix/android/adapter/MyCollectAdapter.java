/*
 * Lists collected items in the list_view_style_collections layout, where each HashMap row gives an
 * image resource id and a title. Rows are inflated once and reused through the ViewBoard tag, and
 * getItemId returns the position.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectAdapter extends BaseAdapter{

	private List<HashMap<String,Object>> collectData = new ArrayList<HashMap<String,Object>>();
	private LayoutInflater mInflater;
	
	public MyCollectAdapter(Context context, List<HashMap<String,Object>> collectData) {
		this.collectData = collectData;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return collectData.size();
	}

	@Override
	public Object getItem(int position) {
		return collectData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ViewBoard viewBoard = null;
		if(v == null)
		{
			v = mInflater.inflate(R.layout.list_view_style_collections, null);
			viewBoard = new ViewBoard();
			// This is set only at inflation, so it keeps the first position the row showed.
			viewBoard.id = position ;
			viewBoard.ivImage = (ImageView)v.findViewById(R.id.collection_image);
			viewBoard.tvTitle = (TextView)v.findViewById(R.id.collection_title);
			v.setTag(viewBoard);
		}else{
			viewBoard = (ViewBoard)v.getTag() ;		
		}
		// The image value must be an Integer drawable resource id, which is used as the
		// background. A missing key fails when null is unboxed, and a value of another type throws
		// ClassCastException.
		viewBoard.ivImage.setBackgroundResource((Integer)collectData.get(position).get("image"));
		viewBoard.tvTitle.setText(collectData.get(position).get("title").toString());
		return v;
	}
	
	final class ViewBoard{
		public int id ;
		public ImageView ivImage;
		public TextView tvTitle ;		
	}

}
