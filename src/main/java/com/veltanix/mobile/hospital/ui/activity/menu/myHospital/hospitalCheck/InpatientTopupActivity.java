/*
 * Shows the current user's inpatient cards and their balances in a list. It reads a serialized
 * card list from the launching Intent and groups it into per-patient items. It keeps only cards
 * whose patient type is 2, then shows one row per surviving group, with a child view per card.
 * Each child view starts its own background balance query that writes into that view's money
 * label. Tapping recharge or details fires a background binding request and opens the matching
 * screen; a successful binding then reloads the session's card lists. When no group survives the
 * filter, an empty-state layout links to the card list screen.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalCheck;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.TextUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InpatientTopupActivity extends BaseActivity {
    /**
     * Groups that kept at least one type-2 card, each with its card list cut down to those cards;
     * filled once in onCreate and read by the adapter by position.
     */
    private List<PatientCardItems> mapListCard = new ArrayList<>();
    private ExpandableCardAdapter expandableCardAdapter;
    /**
     * Intent extra key; its value must be a serializable List<PatientCardInfo>, since onCreate
     * casts it without a check.
     */
    public static final String PATIENTCARDLIST = "patientlist";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inpatient_cardlist);
        initTitle("住院列表");

        ListView lvPaymentList = (ListView) findViewById(android.R.id.list);
        LinearLayout llPaymentListView = (LinearLayout) findViewById(R.id.cardListView_layout);
        // Turns the flat card list from the extra into per-patient groups through
        // PatientCardInfo.patientCardInfoToItems.
        List<PatientCardItems> _patientCardList = PatientCardInfo.patientCardInfoToItems((List<PatientCardInfo>) getIntent().getSerializableExtra(PATIENTCARDLIST));

        // Example: a group holding cards of types 1, 2, 2 keeps its two type-2 cards, while a
        // group with only type-1 cards is dropped. As a result no group in mapListCard has an
        // empty card list, which getView relies on when it reads index 0.
        for (PatientCardItems patientCardItems : _patientCardList) {
            List<PatientCardInfo> listPatientInfo = new ArrayList<>();
            for (PatientCardInfo temp : patientCardItems.getCards()) {
                if (temp.getPatienttype() == 2) {
                    listPatientInfo.add(temp);
                }
            }
            if (listPatientInfo.size() != 0) {
                // Replaces the group's card list in place, so the filtered list is what every
                // later getView call sees.
                patientCardItems.setCards(listPatientInfo);
                mapListCard.add(patientCardItems);
            }
        }

        if (mapListCard.size() != 0) {
            llPaymentListView.setVisibility(View.VISIBLE);
        } else {
            ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card,
                    "没找到相关卡信息");

            // The empty-state button leaves for the card list screen. finish() removes this empty
            // screen from the back stack, so pressing Back there does not return here.
            findViewById(R.id.nothing_btnText_textView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(context, HealthCardListActivity.class));
                            finish();
                        }
                    });
        }
        // The adapter is created in both branches, so onResume can always call
        // notifyDataSetChanged on it.
        expandableCardAdapter = new ExpandableCardAdapter(context);
        lvPaymentList.setAdapter(expandableCardAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing reruns getView for the visible rows, and each run starts a fresh balance query
        // per card. This refreshes the balances after returning from the recharge or detail
        // screen.
        expandableCardAdapter.notifyDataSetChanged();
    }

    /**
     * One list row per patient group: a header filled from the group's first card, plus one child
     * view per card in the group.
     */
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
            // Rows are addressed only by position, so code that needs a row's data must read
            // mapListCard directly rather than getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: the child lookups run once per inflated row, and recycled
            // rows take their holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_hosp_group, null);
                holder.tvCardType = (TextView) convertView.findViewById(R.id.cardInfo_type_textView);//卡种名字
                holder.tvCardNum = (TextView) convertView.findViewById(R.id.cardInfo_cardNum_textView);//卡号
                holder.tvPatientName = (TextView) convertView.findViewById(R.id.patientName_textView);//病人名字
                holder.tvIdCard = (TextView) convertView.findViewById(R.id.idCard_textView);//卡证件号
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);//子Item所在的layout

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PatientCardItems patientCardItems = mapListCard.get(position);
            List<PatientCardInfo> listCard = patientCardItems.getCards();
            // The header shows the first card's number and type; the patient name and ID number
            // pass through the TextUtil masking helpers before display.
            PatientCardInfo patientCardInfo = listCard.get(0);
            holder.tvCardNum.setText(patientCardInfo.getPatientcardid());//卡号
            holder.tvCardType.setText(patientCardInfo.getCardType());//卡种
            holder.tvPatientName.setText(TextUtil.encryptName(patientCardInfo.getPatientname()));//病人名字
            holder.tvIdCard.setText(TextUtil.encryptIdCard(patientCardInfo.getPatientcardno()));//分证件号进行加密

            // A recycled row still holds the previous group's card views, so without this clear
            // the child views would pile up on every redraw.
            holder.itemLayout.removeAllViews();
            for (int i = 0; i < listCard.size(); i++) {
                final PatientCardInfo patientCardInfo1 = listCard.get(i);
                View itemview = LayoutInflater.from(context).inflate(R.layout.activity_card_item, null);
                // Child view ids run from 0 to n-1 within the row, matching each card's index in
                // listCard.
                itemview.setId(i);
                itemview.setPadding(0, 15, 0, 0);
                holder.itemLayout.addView(itemview);// 将该条目按照需求的子Item布局添加到父Item中
                final TextView patientType = (TextView) itemview.findViewById(R.id.patientType_textView);
                final TextView moneyView = (TextView) itemview.findViewById(R.id.money_textView);
                final TextView tvCharge = (TextView) itemview.findViewById(R.id.charge_button);
                final TextView tvDital = (TextView) itemview.findViewById(R.id.dital_button);
                TextView tvShowMessage = (TextView) itemview.findViewById(R.id.inpatient_message_textView);
                // Type 1 is labelled as an outpatient balance and any other type as an inpatient
                // balance.
                patientType.setText(patientCardInfo1.getPatienttype() == 1 ? "门诊账户余额" : "住院账户余额");
                tvShowMessage.setVisibility(View.GONE);
                // Placeholder text that stays until this card's balance task finishes and
                // overwrites it.
                moneyView.setText("正在查询...");

                //查看详情关联事件
                tvDital.setOnClickListener(new DitalOnClickListener(patientCardInfo1));
                //充值关联事件
                tvCharge.setVisibility(View.VISIBLE);
                tvCharge.setOnClickListener(new BtnOnClickListener(patientCardInfo1));
                //查询余额
                new CardQueryAccountTask(patientCardInfo1.getPatientid(), moneyView, patientCardInfo1.getPatienttype(), patientCardInfo1.getHospitalcode()).execute();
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
     * Sends the I001 request built from the chosen card. On isOK 0 it starts GetPatientTask to
     * reload the session card lists, and in all cases it closes the progress dialog.
     */
    class CardBindingTask extends AsyncTask<Void, String, Integer> {
        private PatientCardInfo _patientCardInfo;
        private Map<String, Object> resultData;

        public CardBindingTask(PatientCardInfo patientCardInfo) {
            this._patientCardInfo = patientCardInfo;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String url = I.getURLI001(_patientCardInfo);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            // All three tasks in this activity treat an isOK value of 0 as success.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer result) {
            DialogManage.closeProgressDialog();

            //请求成功
            if (result.intValue() == 0) {
                // Only AppContext.userSession is refreshed; this screen's own mapListCard is left
                // unchanged.
                new GetPatientTask().execute();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the card list for the session hospital's organization number. On success it stores
     * the result in the session both as a flat list and as per-patient groups; on failure it hands
     * the error to ApplicationUtil.
     */
    class GetPatientTask extends AsyncTask<String, String, Integer> {

        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... arg0) {
            String url = I.getURLI008(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer result) {
            //请求成功
            if (result.intValue() == 0) {

                Map<String, Object> data = (Map<String, Object>) resultData.get("data");
                try {
                    // Takes data.body.list from the response, converts it back to a JSON string,
                    // and parses that string into PatientCardInfo objects.
                    String jsonString = JsonParser.map2Json(((Map<String, Object>) data.get("body")).get("list"));
                    List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(jsonString);
                    if (_patientCardList != null) {
                        for (PatientCardInfo patientCardInfo : _patientCardList) {
                            // Each parsed card gets a check time computed by DateUtil.getDateAdd
                            // from the current date with -1 and "M".
                            patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }
                    // A parse result of null is stored as is; a JSONException leaves the session
                    // lists unchanged.
                    AppContext.userSession.setPatientCardList(_patientCardList);
                    AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any non-zero isOK is passed on together with the response's Error text.
                ApplicationUtil.handleExceptions(InpatientTopupActivity.this, result, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Queries one card's balance. kh, type and jgdm are the patient id, patient type and hospital
     * code passed from getView, and tvMoney is the label that receives the result.
     */
    public class CardQueryAccountTask extends AsyncTask<Void, String, Integer> {

        private Map<String, Object> resultData;
        private String kh;
        private TextView tvMoney;
        private int type;
        private String jgdm;

        public CardQueryAccountTask(String kh, TextView tvMoney, int type, String jgdm) {
            this.tvMoney = tvMoney;
            this.kh = kh;
            this.type = type;
            this.jgdm = jgdm;

        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            String url = I.getURLI002(kh, type, jgdm);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK.intValue() == 0) {
                Map<String, Object> data = (Map<String, Object>) resultData.get("data");
                // Reads data.body.ye. For example, a ye of 12.5 shows "￥12.5", while a missing or
                // empty ye shows "0.00" without the currency sign.
                Object ye = ((Map<String, Object>) data.get("body")).get("ye");
                String money = ye != null ? ye.toString() : null;
                if (null != money && !money.isEmpty()) {
                    tvMoney.setText("￥" + money);
                } else {
                    tvMoney.setText("0.00");
                }
            } else {
                // On any failure code the label names the unsupported query kind: type 1 shows the
                // outpatient message, and any other type shows the inpatient message.
                if (1 == type)
                    tvMoney.setText("不支持门诊查询");
                else
                    tvMoney.setText("不支持住院查询");
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

    /**
     * Recharge tap: starts the binding task and opens TopupAndDetailActivity right away, without
     * waiting for the task. The card is passed under the "PatientCardInfo" extra.
     */
    class BtnOnClickListener implements View.OnClickListener {

        private PatientCardInfo patientCardInfo;

        public BtnOnClickListener(PatientCardInfo patientCardInfo) {
            this.patientCardInfo = patientCardInfo;
        }

        @Override
        public void onClick(View v) {
            new CardBindingTask(patientCardInfo).execute();
            Intent intent = new Intent(context, TopupAndDetailActivity.class);
            intent.putExtra("PatientCardInfo", patientCardInfo);
            startActivity(intent);
        }
    }

    /**
     * Detail tap: the same binding-then-open sequence as the recharge tap, but it opens
     * CardDetailListActivity with the card under the "PatientCardInfo" extra.
     */
    class DitalOnClickListener implements View.OnClickListener {

        private PatientCardInfo patientCardInfo;

        public DitalOnClickListener(PatientCardInfo patientCardInfo) {
            this.patientCardInfo = patientCardInfo;
        }

        @Override
        public void onClick(View v) {
            new CardBindingTask(patientCardInfo).execute();
            Intent intent = new Intent(context, CardDetailListActivity.class);
            intent.putExtra("PatientCardInfo", patientCardInfo);
            startActivity(intent);
        }
    }
}
