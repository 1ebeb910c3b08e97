/*
 * Shows knowledge entries in the list_view_style_knowledge layout, each a HashMap row with title
 * and content values and an optional wikiBmp value. getView inflates a row only when the passed
 * view is null and stores a ViewBoard holding its views in the tag. On each call it sets the title
 * and content text and either the bitmap or a placeholder, so recycled rows are fully overwritten.
 * Item ids equal positions.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

public class KnowledgeAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<HashMap<String,Object>> adapterData = null;
	
	public KnowledgeAdapter(Context context, List<HashMap<String,Object>> adapterData){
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
		return position ;
	}

	@Override
	public View getView(int position, View v, ViewGroup group) {
		ViewBoard viewBoard = null;
		if(v == null){
			v = mInflater.inflate(R.layout.list_view_style_knowledge, null);
			viewBoard = new ViewBoard();
			// The id records the position the row was first inflated for and is not updated when
			// the row is reused for another position.
			viewBoard.id = position ;
			viewBoard.tvTitle = (TextView)v.findViewById(R.id.item_title);
			viewBoard.tvContent = (TextView)v.findViewById(R.id.item_content);
			viewBoard.wikiImg = (ImageView) v.findViewById(R.id.wikiImg);
			v.setTag(viewBoard);
		}else{
			viewBoard = (ViewBoard)v.getTag() ;
		}
		// The title and content values are read with toString, so a missing key throws
		// NullPointerException.
		viewBoard.tvTitle.setText(adapterData.get(position).get("title").toString());
		viewBoard.tvContent.setText(adapterData.get(position).get("content").toString());
		Object wikiBmp = adapterData.get(position).get("wikiBmp");
		// Non-Bitmap values fall through to the placeholder background; an image bitmap set
		// earlier on a recycled view is cleared.
		if (wikiBmp != null && wikiBmp instanceof Bitmap) {
			viewBoard.wikiImg
					.setImageBitmap((Bitmap) (wikiBmp));
		} else {
			viewBoard.wikiImg.setImageDrawable(null);
			viewBoard.wikiImg
					.setBackgroundResource(R.drawable.empty_photo);
		}

		return v;
	}
	
	final class ViewBoard {
		public int id;
		public TextView tvTitle;
		public TextView tvContent;
		public ImageView wikiImg ;
		
	}

}
