/*
 * Lists patient cards, each showing card type, card number, ID number and name, plus a collapsible
 * block of extra details. Whether the ID number and name appear in full or pass through TextUtil
 * masking depends on whether the signed-in session's hospital org number is in
 * ConfigsTest.checkList. Each bind clears the detail block and adds one new TextView per non-blank
 * detail. A tap on the toggle text shows or hides that block. Row views are recycled through a
 * ViewHolder kept as the view tag.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.TextUtil;

import java.util.List;

/**
 * CardTab绑卡列表数据控制器
 */
public class CardListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater; // 视图容器
    /**
     * Cards are read by position on every bind; the list reference is held, not copied.
     */
    private List<PatientCardInfo> mData;
    

    public CardListAdapter(Context context, List<PatientCardInfo> cardsList) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mData = cardsList;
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
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_view_style_bindnew, null);
            holder.tvCardType = (TextView) convertView.findViewById(R.id.card_type_textView);
            holder.tvCardNumber = (TextView) convertView.findViewById(R.id.card_number_textView);
            holder.tvIdCard = (TextView) convertView.findViewById(R.id.card_idcard_textView);
            holder.tvName = (TextView) convertView.findViewById(R.id.card_name_textView);
            holder.llMore = (LinearLayout) convertView.findViewById(R.id.more_layout);
            holder.tvShow = (TextView) convertView.findViewById(R.id.more_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // card type
        switch (mData.get(position).getPatientcardtype()) {
            // Only the codes smk and byk get their own labels; any other code, including an empty
            // one, shows the default label, while a null code makes the String switch throw
            // NullPointerException.
            case "smk":
                holder.tvCardType.setText("市民卡");
                break;
            case "byk":
                holder.tvCardType.setText("本院卡");
                break;
            default:
                holder.tvCardType.setText("医保卡");
        }
        // clear the extra details first
        holder.llMore.removeAllViewsInLayout();
        // card number
        String cardNumber = mData.get(position).getPatientcardid();
        // A blank card number is replaced by a placeholder, so the field is never left empty.
        holder.tvCardNumber.setText(StringUtil.isBlank(cardNumber) ? "暂无卡号" : cardNumber);
        // hospitals in the check list show the full id card and name
        if (ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {
            // The check runs on every bind and reads the session's hospital, so rows change form
            // if the session's hospital changes and the list is redrawn.
            holder.tvIdCard.setText(mData.get(position).getPatientcardno());
            holder.tvName.setText(mData.get(position).getPatientname());

        } else {
            // otherwise mask them
            holder.tvIdCard.setText(TextUtil.encryptIdCard(mData.get(position).getPatientcardno()));
            holder.tvName.setText(TextUtil.encryptName(mData.get(position).getPatientname()));
        }
        // fill the collapsible details
        if (!StringUtil.isBlank(mData.get(position).getJlsj())&&mData.get(position).getPatienttype()==2) {
            // Admission time is added only for patienttype 2 with a non-blank jlsj; rows of other
            // types omit it.
            TextView tvTemp = new TextView(context);
            tvTemp.setText("入院时间:" + mData.get(position).getJlsj());
            holder.llMore.addView(tvTemp);
        }
        
        
        // The remaining details follow in a fixed order: home address, phone, inpatient number,
        // ward, bed, outpatient number, each only when non-blank; if every field is blank the
        // block has no children.
        if (!StringUtil.isBlank(mData.get(position).getJtdz())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("家庭地址:" + mData.get(position).getJtdz());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(mData.get(position).getLxdh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("联系电话:" + mData.get(position).getLxdh());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(mData.get(position).getZyh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("住院号:" + mData.get(position).getZyh());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(mData.get(position).getSzbq())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("住院病区:" + mData.get(position).getSzbq());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(mData.get(position).getSzcw())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("床位号:" + mData.get(position).getSzcw());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(mData.get(position).getMzh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("门诊号:" + mData.get(position).getMzh());
            holder.llMore.addView(tvTemp);
        }
        // The anonymous listener below captures this final copy of the holder.
        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind and flips the detail block: VISIBLE becomes GONE
        // with label 展示, and any other state becomes VISIBLE with label 收起.
        holder.tvShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView self = (TextView) v;
                if (finalHolder.llMore.getVisibility() == View.VISIBLE) {
                    self.setText("展示");
                    finalHolder.llMore.setVisibility(View.GONE);
                } else {
                    self.setText("收起");
                    finalHolder.llMore.setVisibility(View.VISIBLE);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the views found once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder {
        public TextView tvCardType;// 卡类型
        public TextView tvCardNumber;// 卡号
        public TextView tvIdCard;// 身份证
        public TextView tvName;// 姓名
        public TextView tvShow;// 展示
        public LinearLayout llMore;// 更多
    }
}
