/*
 * Lists the signed-in user's patient cards in groups, with a live balance and a top-up button for
 * each card. onCreateView copies the groups from the session card list, drops cards with status 1
 * and any group left empty, and then shows either the list or an empty-state layout that links to
 * the health card list. The adapter draws one row per group, headed by the group's first card, and
 * adds a sub-row per card whose balance is filled in by its own CardQueryAccountTask. Rows rebuild
 * their sub-rows on every bind, so the refresh in onResume queries every visible balance again.
 */
package com.veltanix.mobile.hospital.ui.fragment.paymentList;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InpatientTopupFragment extends Fragment {

    private Context context;
    /**
     * Filled by onCreateView and read by the adapter. It is cleared before filling so that
     * recreating the view does not duplicate groups.
     */
    private List<PatientCardItems> mapListCard = new ArrayList<>();
    private ExpandableCardAdapter expandableCardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _view = View.inflate(getActivity(), R.layout.fragment_payment_inpatientpay, null);
        context = _view.getContext();

        ListView lvPaymentList = (ListView) _view.findViewById(android.R.id.list);
        LinearLayout llPaymentListView = (LinearLayout) _view.findViewById(R.id.cardListView_layout);
        //set select hospitalName
        TextView tvHospitalName = (TextView) _view.findViewById(R.id.hospitalName_textView);
        // Requires the session to already hold the selected hospital's info.
        tvHospitalName.setText(AppContext.userSession.getHospitalallinfo().getHospitalShortName());

        //get cardEmp
        mapListCard.clear();
        // Each PatientCardItems groups several PatientCardInfo entries; the argument 2 is passed
        // through as is.
        mapListCard.addAll(PatientCardInfo.cardListToItems(AppContext.userSession.getPatientCardList(), 2));

        //drop cards with status 1 and groups left without cards
        for (Iterator<PatientCardItems> itemIterator = mapListCard.iterator(); itemIterator.hasNext(); ) {
            PatientCardItems patientCardItem = itemIterator.next();
            List<PatientCardInfo> cards = patientCardItem.getCards();
            for (Iterator<PatientCardInfo> cardIterator = cards.iterator(); cardIterator.hasNext(); ) {
                if (cardIterator.next().getStatus() == 1) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // it edits the list returned by getCards in place.
                    cardIterator.remove();
                }
            }
            if (cards.size() == 0) {
                itemIterator.remove();
            }
        }
        // The card list layout is made visible only when at least one group remains.
        if (mapListCard.size() != 0) {
            llPaymentListView.setVisibility(View.VISIBLE);
        } else {
            ApplicationUtil.showNothingLayout(_view, R.drawable.no_card, "您还没有住院卡", "请到健康卡中心添加", "跳转到健康卡");
            // The empty-state button opens the health card list and finishes the hosting activity.
            _view.findViewById(R.id.nothing_btnText_textView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HealthCardListActivity.class));
                    getActivity().finish();
                }
            });
        }

        // The adapter is set even when no groups remain; getCount then returns 0 and no rows are
        // drawn.
        expandableCardAdapter = new ExpandableCardAdapter(context);
        lvPaymentList.setAdapter(expandableCardAdapter);
        return _view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding the rows starts fresh balance queries, so the balances refresh when the user
        // returns, for example from the top-up screen.
        expandableCardAdapter.notifyDataSetChanged();
    }

    private class ExpandableCardAdapter extends BaseAdapter {
        private Context context;

        /**
         * constructor with parameter context
         *
         * @param context
         */
        public ExpandableCardAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * returns size of map list
         */
        @Override
        public int getCount() {
            // One row per card group.
            return mapListCard.size();
        }

        /**
         * getView reads mapListCard by position directly, so getItem and getItemId return fixed
         * values.
         */
        @Override
        public final Object getItem(int arg0) {
            return null;
        }

        /**
         * returns itemId
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The standard ViewHolder pattern: views are looked up once per inflated row and
            // reused through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_hosp_group, null);
                holder.tvCardType = (TextView) convertView.findViewById(R.id.cardInfo_type_textView);
                holder.tvCardNum = (TextView) convertView.findViewById(R.id.cardInfo_cardNum_textView);
                holder.tvPatientName = (TextView) convertView.findViewById(R.id.patientName_textView);
                holder.tvIdCard = (TextView) convertView.findViewById(R.id.idCard_textView);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PatientCardItems patientCardItems = mapListCard.get(position);
            List<PatientCardInfo> listCard = patientCardItems.getCards();

            // Index 0 is always present because onCreateView removed every empty group.
            PatientCardInfo patientCardInfo = listCard.get(0);
            holder.tvCardNum.setText(patientCardInfo.getPatientcardid());
            holder.tvCardType.setText(patientCardInfo.getCardType());
            // Name and ID number are shown through TextUtil's encrypt helpers rather than as raw
            // text.
            holder.tvPatientName.setText(TextUtil.encryptName(patientCardInfo.getPatientname()));
            holder.tvIdCard.setText(TextUtil.encryptIdCard(patientCardInfo.getPatientcardno()));
            // A recycled row still holds the previous group's sub-rows, so they are cleared before
            // adding this group's.
            holder.itemLayout.removeAllViews();

            for (int i = 0; i < listCard.size(); i++) {
                PatientCardInfo patientCardInfo1 = listCard.get(i);
                View itemview = LayoutInflater.from(context).inflate(R.layout.activity_card_item, null);
                // Each sub-row's id is its index within the group, so the same ids repeat across
                // rows.
                itemview.setId(i);
                itemview.setPadding(0, 15, 0, 0);
                holder.itemLayout.addView(itemview);
                TextView patientType = (TextView) itemview.findViewById(R.id.patientType_textView);
                final TextView moneyView = (TextView) itemview.findViewById(R.id.money_textView);
                TextView tvCharge = (TextView) itemview.findViewById(R.id.charge_button);
                TextView tvDital = (TextView) itemview.findViewById(R.id.dital_button);
                TextView tvShowMessage = (TextView) itemview.findViewById(R.id.inpatient_message_textView);
                // Type 1 gets the outpatient balance label and any other type the inpatient one;
                // type 2 also shows the extra message view.
                patientType.setText(patientCardInfo1.getPatienttype() == 1 ? "门诊账户余额" : "住院账户余额");
                if (patientCardInfo1.getPatienttype() == 2) {
                    tvShowMessage.setVisibility(View.VISIBLE);
                }
                // Placeholder text until the card's balance query finishes.
                moneyView.setText("正在查询...");
                tvDital.setVisibility(View.GONE);
                tvCharge.setVisibility(View.VISIBLE);
                tvCharge.setOnClickListener(new BtnOnClickListener(patientCardInfo1));
                // One request per card on every bind, so scrolling or notifyDataSetChanged starts
                // new ones.
                new CardQueryAccountTask(patientCardInfo1.getPatientid(), moneyView, patientCardInfo1.getPatienttype(), patientCardInfo1.getHospitalcode()).execute();
            }
            return convertView;
        }

        /**
         * Holds the views of one card group row
         */
        class ViewHolder {
            public TextView tvCardType;
            public TextView tvCardNum;
            public TextView tvPatientName;
            public TextView tvIdCard;
            public LinearLayout itemLayout;
        }
    }

    /**
     * Captures the card at bind time, so each top-up button opens its own card.
     */
    class BtnOnClickListener implements View.OnClickListener {
        private PatientCardInfo patientCardInfo;

        public BtnOnClickListener(PatientCardInfo patientCardInfo) {
            this.patientCardInfo = patientCardInfo;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TopupAndDetailActivity.class);
            // The whole card object is passed to TopupAndDetailActivity under the
            // "PatientCardInfo" key.
            intent.putExtra("PatientCardInfo", patientCardInfo);
            startActivity(intent);
        }
    }

    /**
     * Queries one card's balance in the background and writes the result into the TextView passed
     * in, on the UI thread.
     */
    public class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;
        private TextView tvMoney;
        private String kh;
        private int type;
        private String jgdm;

        public CardQueryAccountTask(String patientcardid,
                                    TextView accountText, int type, String jgdm) {
            super();
            tvMoney = accountText;
            kh = patientcardid;
            this.type = type;
            this.jgdm = jgdm;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The request is built from the card's patient id, the account type and the hospital
            // code given to the constructor.
            String url = I.getURLI002(kh, type, jgdm);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);

            return (Integer) resultData.get("isOK");

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOK) {
            // For example, a "ye" of 12.5 shows as ￥12.5, while the fallback shows 0.00 without
            // the currency sign.
            if (isOK == 0) {
                // A missing "ye" or an empty string falls back to 0.00.
                Object ye = ((Map<String, Object>) ((Map<String, Object>) resultData.get("data")).get("body")).get("ye");
                String money = ye == null ? null : ye.toString();
                if (money != null && !money.isEmpty()) {
                    tvMoney.setText("￥" + money);
                } else {
                    tvMoney.setText("0.00");
                }
            } else {
                // On failure the message depends on the type: 1 reports that outpatient queries
                // are unsupported, and any other type reports inpatient.
                if (1 == type) {
                    tvMoney.setText("不支持门诊查询");
                } else {
                    tvMoney.setText("不支持住院查询");
                }
            }
            // Closes whatever progress dialog DialogManage is currently showing; this task does
            // not open one itself.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }
}
