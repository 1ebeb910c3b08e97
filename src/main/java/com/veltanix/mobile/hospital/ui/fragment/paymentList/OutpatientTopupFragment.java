/*
 * Lists the signed-in user's patient cards from the session in groups, showing each card's account
 * balance and a top-up button. onCreateView fills mapListCard from the session and attaches
 * ExpandableCardAdapter; with no cards, a placeholder instead links to the health card list. For
 * each group, getView shows the first card's owner details with masked name and ID number, then
 * adds one row per card. Each row starts a CardQueryAccountTask that fetches that card's balance
 * in the background and writes it into the row's amount text. Top-up buttons open
 * TopupAndDetailActivity for their own card through BtnOnClickListener.
 */
package com.veltanix.mobile.hospital.ui.fragment.paymentList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardDetailListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 门诊预交款
 */

public class OutpatientTopupFragment extends Fragment {

    /**
     * Taken from the inflated view in onCreateView; the adapter and BtnOnClickListener use it to
     * inflate rows and build intents, so it is null until onCreateView has run.
     */
    private Context context;

    /**
     * Card groups the adapter shows, one list row per entry; getCount returns its size and getView
     * reads entries by position.
     */
    private List<PatientCardItems> mapListCard = new ArrayList<>();
    private ExpandableCardAdapter expandableCardAdapter;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private IntentFilter intentFilter;
    // 门诊就诊卡的就诊卡基本信息类
    private PatientCardInfo patientCardInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_payment_inpatientpay, null);
        context = view.getContext();
        ListView lvPaymentList = (ListView) view.findViewById(android.R.id.list);
        LinearLayout llPaymentListView = (LinearLayout) view.findViewById(R.id.cardListView_layout);
        TextView tvHospitalName = (TextView) view.findViewById(R.id.hospitalName_textView);
        tvHospitalName.setText(AppContext.userSession.getHospitalallinfo().getHospitalShortName());
        // Cleared before refilling because onCreateView can run again on the same fragment
        // instance, and appending again would duplicate every group.
        mapListCard.clear();
        // 获得就诊卡列表
        mapListCard.addAll(PatientCardInfo.cardListToItems(
                AppContext.userSession.getPatientCardList(), 1));
        Log.i("test", "getPatientCardList" + AppContext.userSession.getPatientCardList().size());
        Log.i("test", "mapListCard" + mapListCard.size());
        // The list container is made visible only when at least one group exists; with none, the
        // placeholder's button opens the health card list and finishes the host activity.
        if (mapListCard.size() != 0) {
            llPaymentListView.setVisibility(View.VISIBLE);
        } else {
            ApplicationUtil.showNothingLayout(view, R.drawable.no_card, "您还没有门诊卡", "请到健康卡中心添加", "跳转到健康卡");
            view.findViewById(R.id.nothing_btnText_textView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HealthCardListActivity.class));
                    getActivity().finish();
                }
            });

        }
        // Created even when the list is empty, which keeps expandableCardAdapter non-null for
        // onResume, since onResume always follows onCreateView.
        expandableCardAdapter = new ExpandableCardAdapter(context);
        lvPaymentList.setAdapter(expandableCardAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding makes getView run again for the visible rows, which starts a fresh balance
        // query for every card they show, so balances refresh each time the fragment resumes.
        expandableCardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        super.onDestroy();
    }

    private class ExpandableCardAdapter extends BaseAdapter {

        private Context context;

        public ExpandableCardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mapListCard.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row brings its ViewHolder in the tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_hosp_group, null);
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
            // The group header uses the first card, so every group must hold at least one card or
            // get(0) throws. The fragment's shared patientCardInfo field is overwritten here and
            // again for each card in the loop below.
            patientCardInfo = listCard.get(0);
            holder.tvCardNum.setText(patientCardInfo.getPatientcardid());
            holder.tvCardType.setText(patientCardInfo.getCardType());
            holder.tvPatientName.setText(TextUtil.encryptName(patientCardInfo.getPatientname()));
            holder.tvIdCard.setText(TextUtil.encryptIdCard(patientCardInfo.getPatientcardno()));
            // A recycled row still holds the card rows of the group it showed before; without
            // clearing, rows would pile up on each rebind.
            holder.itemLayout.removeAllViews();
            for (int i = 0; i < listCard.size(); i++) {
                patientCardInfo = listCard.get(i);
                View itemview = LayoutInflater.from(context).inflate(
                        R.layout.activity_card_item, null);
                // Ids run from 0 to the group's card count minus one, so they are unique only
                // within one group.
                itemview.setId(i);
                itemview.setPadding(0, 15, 0, 0);  //上间隔
                holder.itemLayout.addView(itemview);

                TextView patientType = (TextView) itemview.findViewById(R.id.patientType_textView);
                TextView moneyView = (TextView) itemview.findViewById(R.id.money_textView);
                TextView tvCharge = (TextView) itemview.findViewById(R.id.charge_button);
                TextView tvDital = (TextView) itemview.findViewById(R.id.dital_button);
                // Type 1 gives the outpatient balance label; any other value, for example 2, gives
                // the inpatient label.
                patientType.setText((patientCardInfo.getPatienttype() == 1 ? "门诊账户余额" : "住院账户余额"));
                moneyView.setText("正在查询...");
                tvDital.setVisibility(View.GONE);
                tvDital.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CardDetailListActivity.class);
                        // Reads the fragment's field when clicked, not when the listener is
                        // created, so it passes whichever card getView assigned last rather than
                        // necessarily this row's card.
                        intent.putExtra("PatientCardInfo", OutpatientTopupFragment.this.patientCardInfo);
                        startActivity(intent);
                    }
                });
                tvCharge.setVisibility(View.VISIBLE);
                // Each charge listener keeps the card it was built with, so the button opens
                // top-up for the card in its own row.
                tvCharge.setOnClickListener(new BtnOnClickListener(patientCardInfo));
                // One task per card on every bind; the row shows the "正在查询..." text until that
                // task's onPostExecute replaces it.
                new CardQueryAccountTask(patientCardInfo.getPatientid(), moneyView,
                        patientCardInfo.getPatienttype(), patientCardInfo.getHospitalcode()).execute();
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvCardType;
            public TextView tvCardNum;
            public TextView tvPatientName;
            public TextView tvIdCard;
            public LinearLayout itemLayout;
        }
    }

    /**
     * 门诊就诊卡余额查询
     */
    public class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {
        private TextView tvMoney;
        /**
         * Patient id from getView, sent together with type and jgdm to build the query URL.
         */
        private String kh;
        private int type;
        private String jgdm;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only
         * after the first returns, so no extra locking is involved.
         */
        private Map<String, Object> resultData;

        public CardQueryAccountTask(String kh, TextView tvMoney,
                                    int type, String jgdm) {
            this.tvMoney = tvMoney;
            this.kh = kh;
            // 就诊卡类型 1门诊 2住院
            this.type = type;
            // 机构代码
            this.jgdm = jgdm;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Runs on the background thread; the returned map must hold an Integer under isOK,
            // which becomes the task's result.
            String url = I.getURLI002(kh, type, jgdm);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            // 0 means success. The comparison unboxes the value, so a null isOK throws here. On
            // success the balance is read from data, then body, then ye, with each level cast to a
            // map.
            if (isOK == 0) {
                Object body = ((Map<String, Object>) resultData.get("data")).get("body");
                Object yeObj = ((Map<String, Object>) body).get("ye");
                // A missing balance "ye" in the response body is treated as an empty string; an
                // empty string is shown as 0.00.
                String money = yeObj == null ? "" : yeObj.toString();
                if (money != null && !money.isEmpty()) {
                    // A present value is prefixed with the yuan sign, for example ye 12.50 shows
                    // as "￥12.50", while the empty case below shows plain "0.00" without the sign.
                    tvMoney.setText("￥" + money);
                } else {
                    tvMoney.setText("0.00");
                }
            } else {
                // Any non-zero isOK shows the unsupported-query message instead of a balance.
                tvMoney.setText("不支持门诊查询");
            }
            // Runs once for every finished query, whatever its outcome, so with several cards it
            // is called several times.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

    /**
     * Carries the card it was built with and opens TopupAndDetailActivity for it under the
     * "PatientCardInfo" extra, the same key the detail button uses for CardDetailListActivity.
     */
    class BtnOnClickListener implements View.OnClickListener {

        private PatientCardInfo patientCardInfo;

        public BtnOnClickListener(PatientCardInfo patientCardInfo) {
            this.patientCardInfo = patientCardInfo;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TopupAndDetailActivity.class);
            intent.putExtra("PatientCardInfo", patientCardInfo);
            startActivity(intent);
        }
    }
}
