/*
 * Lists patient cards for selection, showing card number, card type, patient type, name, ID number
 * and a collapsible detail block per card. A card is marked when its patient id equals that of the
 * target card given to the constructor, so every card sharing that patient id is marked. Each bind
 * resets the mark, then clears and refills the detail block before the toggle listener is set. As
 * a result, recycled row views carry no content over from earlier rows.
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

import java.util.ArrayList;
import java.util.List;

/*****
 *
 *  card list for selecting a card; the target patient's card is marked
 *
 * ******/
public class CardSelectAdapter  extends  BaseAdapter{

    private Context context;

    /**
     * The empty list is replaced by the constructor argument, which is held rather than copied.
     */
    private List<PatientCardInfo> cardsList=new ArrayList<>();

       /**
        * May be null, in which case no row is marked.
        */
       private PatientCardInfo tragetPatient;


    public CardSelectAdapter(Context context,List<PatientCardInfo> cardsList,PatientCardInfo tragetPatient) {
        this.context = context;
           this.cardsList=cardsList;
        this.tragetPatient = tragetPatient;
    }


    @Override
    public int getCount() {
        return  cardsList.size();
    }

    @Override
    public final Object getItem(int position) {
      // Returns null for every position, so rows cannot be read back through the adapter.
      return  null;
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
            // A new inflater is fetched from the context on each inflation instead of being kept
            // in a field.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_card_select, null);
            holder.tvTraget=(TextView)convertView.findViewById(R.id.traget_textView);
            holder.tvCardNo=(TextView)convertView.findViewById(R.id.cardNo_textView);
            holder.tvPatientType=(TextView)convertView.findViewById(R.id.patientType_textView);
            holder.tvCardType=(TextView)convertView.findViewById(R.id.cardType_textView);
            holder.tvPatientName=(TextView)convertView.findViewById(R.id.patientName_textView);
            holder.tvIdCard=(TextView)convertView.findViewById(R.id.patientIdCard_textView);
            holder.llMore=(LinearLayout)convertView.findViewById(R.id.more_layout);
            holder.tvShow=(TextView)convertView.findViewById(R.id.more_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatientCardInfo patientCardInfo=cardsList.get(position);
        // The mark is hidden first and shown only on a match, so a recycled view does not keep the
        // mark from an earlier row.
        holder.tvTraget.setVisibility(View.GONE);
        // Matching calls equals on the row card's patient id, so that id must be non-null whenever
        // a target is set.
        if(tragetPatient!=null) {
            // show the targetCard
            if (patientCardInfo.getPatientid().equals(tragetPatient.getPatientid())) {
                // show the targetTextView
                holder.tvTraget.setVisibility(View.VISIBLE);
            }
        }
        //card No
        holder.tvCardNo.setText(StringUtil.isBlank(patientCardInfo.getPatientcardid())?"暂无卡号":patientCardInfo.getPatientcardid());
        // The card type is shown as returned by getCardType, with no mapping.
        holder.tvCardType.setText(patientCardInfo.getCardType());
        // patienttype 1 shows the outpatient label; any other value, 2 or 0 alike, shows the
        // inpatient label.
        holder.tvPatientType.setText(patientCardInfo.getPatienttype()==1 ?"门诊病人":"住院病人");

        holder.tvPatientName.setText(patientCardInfo.getPatientname());
        holder.tvIdCard.setText(patientCardInfo.getPatientcardno());

        // Clearing first keeps detail lines from piling up when a recycled view is bound again.
        holder.llMore.removeAllViewsInLayout();

        // Admission time needs a non-blank jlsj and patienttype 2. The other details only need a
        // non-blank value and follow in the order address, phone, ward, inpatient number, bed,
        // outpatient number.
        if ((!StringUtil.isBlank(patientCardInfo.getJlsj()))&& patientCardInfo.getPatienttype() == 2) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("入院时间:" + patientCardInfo.getJlsj());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getJtdz())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("家庭地址:" + patientCardInfo.getJtdz());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getLxdh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("联系电话:" + patientCardInfo.getLxdh());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getSzbq())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("住院病区:" + patientCardInfo.getSzbq());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getZyh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("住院号:" + patientCardInfo.getZyh());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getSzcw())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("床位号:" + patientCardInfo.getSzcw());
            holder.llMore.addView(tvTemp);
        }
        if (!StringUtil.isBlank(patientCardInfo.getMzh())) {
            TextView tvTemp = new TextView(context);
            tvTemp.setText("门诊号:" + patientCardInfo.getMzh());
            holder.llMore.addView(tvTemp);
        }
        // The anonymous listener captures this final copy of the holder.
        final  ViewHolder finalHolder = holder;
        // Tapping flips the block: VISIBLE becomes GONE with label 展示, and any other state becomes
        // VISIBLE with label 收起.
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

        return   convertView;
    }


    class ViewHolder{

        /**
         * Mark view, shown only on a row whose card shares the target's patient id.
         */
        public  TextView tvTraget;

        /**
         *
         * card's base info
         *
         * ***/
        public TextView tvCardNo;// 卡号
        public TextView tvPatientType;//患者的类型
        public TextView tvCardType;//  卡的名称
        public TextView tvPatientName;// 名称
        public TextView tvIdCard;//身份证号
        public LinearLayout llMore;//展示更多的文字
        public  TextView  tvShow;// 展示的按钮

    }


}
