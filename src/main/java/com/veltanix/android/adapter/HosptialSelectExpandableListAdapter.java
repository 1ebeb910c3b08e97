/*
 * Feeds an expandable list of hospitals grouped under titles. Each entry of mData is one group:
 * its "Title" key holds a list whose first map carries the group title, and its "List" key holds
 * one string map per hospital with logo, jgmc, yydz and yydh values. Group rows use the platform
 * simple_expandable_list_item_1 layout and child rows use the list_view_style_hospital layout.
 * Logos are fetched through a Volley ImageLoader that the constructor creates with a BitmapCache.
 * Group and child ids are their positions, reported as stable.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.BitmapCache;
import com.veltanix.utils.baseutil.StringUtil;

import java.util.HashMap;
import java.util.List;

public class HosptialSelectExpandableListAdapter extends
		BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, List<HashMap<String, String>>>> mData;
	private ImageLoader imageLoader;

	public HosptialSelectExpandableListAdapter(Context context,
			List<HashMap<String, List<HashMap<String, String>>>> data) {
		mInflater = LayoutInflater.from(context);
		this.mData = data;
		// Each adapter instance builds its own Volley request queue and ImageLoader, so creating
		// the adapter again creates a new queue. Every child row shares this one loader.
		RequestQueue queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue,
				new BitmapCache());
	}

	@Override
	public int getGroupCount() {

		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group map without a "List" key makes this method and getChild throw
		// NullPointerException.
		return mData.get(groupPosition).get("List").size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).get("List").get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holderGroup;
		if (convertView == null) {
			holderGroup = new ViewHolderGroup();
			convertView = mInflater.inflate(
					android.R.layout.simple_expandable_list_item_1, null);
			holderGroup.tvTitle = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (ViewHolderGroup) convertView.getTag();
		}
		// The title is read from the first map in the group's "Title" list, so that list must hold
		// at least one map.
		holderGroup.tvTitle.setText(mData.get(groupPosition).get("Title")
				.get(0).get("Title"));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_view_style_hospital,
					null);
			holder.hospImg = (NetworkImageView) convertView
					.findViewById(R.id.hospImg);
			holder.hospName = (TextView) convertView
					.findViewById(R.id.hospName);
			holder.hospAddr = (TextView) convertView
					.findViewById(R.id.hospAddr);
			holder.hospPhone = (TextView) convertView
					.findViewById(R.id.hospPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 展示图片
		String url = "";
		// The logo is looked up on the child hospital map.
		String logo = mData.get(groupPosition).get("List").get(childPosition)
				.get("logo");
		// Without a logo the url stays empty, the isNotBlank check fails and setImageUrl is
		// skipped. A recycled row therefore keeps the image URL it was last given.
		if (logo != null) {
			url = ConfigsParam.hospitalImageUrlPrefix + logo;
		}

		if (StringUtil.isNotBlank(url)) {
			holder.hospImg.setDefaultImageResId(R.drawable.hospital_photo);
			holder.hospImg.setErrorImageResId(R.drawable.hospital_photo);
			holder.hospImg.setImageUrl(url, imageLoader);
		}

		holder.hospName.setText(mData.get(groupPosition).get("List")
				.get(childPosition).get("jgmc"));
		// The label is prefixed to the raw value, so a missing yydz or yydh is appended as the
		// text null.
		holder.hospAddr.setText("地址："
				+ mData.get(groupPosition).get("List").get(childPosition)
						.get("yydz"));
		holder.hospPhone.setText("电话："
				+ mData.get(groupPosition).get("List").get(childPosition)
						.get("yydh"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class ViewHolder {
		public NetworkImageView hospImg;
		public TextView hospName;
		public TextView hospAddr;
		public TextView hospPhone;
	}

	class ViewHolderGroup {
		public TextView tvTitle;
	}

}
