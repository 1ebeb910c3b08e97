/*
 * Binds a list of PatientCardInfo objects to rows built from the list_code11_card_list layout.
 * getCount sizes the list from cardsList. getView inflates a row only when no recycled view is
 * passed, caches the row's child views in a ViewHolder stored as the row's tag, and then fills the
 * card number, the card type, and the name and ID number as returned by TextUtil. These values are
 * written on every call, so a recycled row always shows the item at the requested position.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class CardsSimpleAdapter extends BaseAdapter {
	
	private Context context ;
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * same list object the caller holds and sees its later changes.
	 */
	private List<PatientCardInfo> cardsList = new ArrayList<PatientCardInfo>();
	
	public CardsSimpleAdapter(Context context , List<PatientCardInfo> cardsList){
		this.context = context ;
		this.cardsList = cardsList ;
	}

	@Override
	public int getCount() {
		return cardsList.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// A null convertView means no recycled row is available, so findViewById runs only here;
		// reused rows get their views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.list_code11_card_list,
					null);

			holder.tvCardNo = (TextView) convertView
					.findViewById(R.id.cardNo_textView);
			holder.tvCardType = (TextView) convertView
					.findViewById(R.id.cardType_textView);
			holder.tvPatientName = (TextView) convertView
					.findViewById(R.id.patientName_textView);
			holder.tvIdCard = (TextView) convertView
					.findViewById(R.id.patientIdCard_textView);
			holder.llMore = (LinearLayout) convertView
					.findViewById(R.id.more_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PatientCardInfo pCard = cardsList.get(position);
		// When StringUtil.isBlank reports the card id as blank, a fixed placeholder label is shown
		// instead of the id.
		holder.tvCardNo.setText(StringUtil.isBlank(pCard.getPatientcardid())?"暂无卡号":pCard.getPatientcardid());
		holder.tvCardType.setText(pCard.getCardType());
		holder.tvPatientName.setText(TextUtil.encryptName(pCard.getPatientname()));
		holder.tvIdCard.setText(TextUtil.encryptIdCard(pCard.getPatientcardno()));

		return convertView;
	}

	class ViewHolder {
		public TextView tvCardNo;
		public TextView tvCardType;
		public TextView tvPatientName;
		public LinearLayout llMore;
		public TextView tvIdCard;
	}

}
