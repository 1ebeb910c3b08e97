/*
 * Binds a list of hospital maps to rows inflated from a hospital layout, each showing an image, a
 * name, an address and a phone number. Each row reads the keys hospImg, hospitalname, hospAddr and
 * hospPhone from its map. The image is fetched over the network through a Volley ImageLoader,
 * which the constructor builds with its own request queue and a BitmapCache. getView reuses
 * recycled row views through a ViewHolder stored as the view tag, so lookups by id happen only
 * when a row is first inflated.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 医院自适应控制器
 */
public class BandHospitalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;
	private ImageLoader imageLoader;

	public BandHospitalAdapter(Context context,
			List<HashMap<String, Object>> mData) {
		Log.e("layoutInflater", context + "");
		mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Each adapter instance creates its own request queue, and that loader and cache serve
		// every row this adapter binds.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_view_style_hospital,
					null);
			holder.hospImg = (NetworkImageView) convertView.findViewById(R.id.hospImg);
			holder.hospName = (TextView)convertView.findViewById(R.id.hospName);
			holder.hospAddr = (TextView)convertView.findViewById(R.id.hospAddr);
			holder.hospPhone = (TextView)convertView.findViewById(R.id.hospPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The URL stays empty when the map has no hospImg, which skips the image step below; for
		// hospImg a.png it becomes the configured prefix followed by a.png.
		String hosUrl = "";
		if(mData.get(position).get("hospImg") != null){
			hosUrl = ConfigsParam.hospitalImageUrlPrefix +mData.get(position).get("hospImg").toString();
		}
		Log.e("hospitalSmallImage",hosUrl);
		if (StringUtil.isNotBlank(hosUrl)) {
			holder.hospImg.setDefaultImageResId(R.drawable.hospital_photo);
			holder.hospImg.setErrorImageResId(R.drawable.hospital_photo);
			holder.hospImg.setImageUrl(hosUrl, imageLoader);
		}
		// A missing hospitalname falls back to empty text.
		holder.hospName.setText(mData.get(position).get("hospitalname") != null?mData.get(position)
				.get("hospitalname").toString():"");
		// Address and phone are not checked for null, so a missing value appears as the text null
		// after its label, since string concatenation renders null that way.
		holder.hospAddr.setText("地址："+mData.get(position).get("hospAddr"));
		holder.hospPhone.setText("电话："+mData.get(position).get("hospPhone"));
		return convertView;
	}

	class ViewHolder {
		public NetworkImageView hospImg;
		public TextView hospName;
		public TextView hospAddr;
		public TextView hospPhone;
	}
}
