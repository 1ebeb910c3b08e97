/*
 * Lists a patient's hospital cards fetched from the server and lets the user bind one whose status
 * is "1". onCreate reads the patient's phone, name and ID card from the launching intent and takes
 * _jgdm from the session's hospital org number. It attaches cardData to the list and starts
 * HospitalCardsTask, which fills cardData. Tapping an available card copies its fields into the
 * shared bind object and runs CardBindingTask. On success that task records the card number in the
 * session and chains GetPatientTask, which refreshes the session's card lists, opens
 * HealthCardListActivity and finishes this screen.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.CardListAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.createUrl.domain.IBinding;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OutPatientBind11Activity extends BaseActivity {

    /**
     * Patient identity from the launching intent; together with _jgdm these are the only inputs to
     * the card query in HospitalCardsTask.
     */
    private String _phone;
    private String _name;
    private String _jgdm;
    private String _idcard;
    /**
     * Backing list handed to cardListAdapter; only HospitalCardsTask adds to it, so the adapter
     * must be notified after each change.
     */
    private List<PatientCardInfo> cardData = new ArrayList<>();
    private CardListAdapter cardListAdapter;
    /**
     * One request object reused by every tap: the click handler overwrites the fields below before
     * CardBindingTask reads them in the background, and bind's card number is read again after a
     * successful bind.
     */
    private IBinding bind = new IBinding();
    /**
     * Held in fields so each progress dialog's cancel listener can reach the task it belongs to.
     */
    private CardBindingTask task1;
    private HospitalCardsTask task2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code11_binding_outpatient);
        initTitle("门诊绑卡");
        // The launching intent must carry extras under patientphone, patientname and
        // patientidcard.
        Bundle bundle = getIntent().getExtras();
        _phone = bundle.getString("patientphone");
        _name = bundle.getString("patientname");
        _idcard = bundle.getString("patientidcard");
        _jgdm = AppContext.userSession.getHospitalallinfo().getHospitalOrgNo();
        ListView listView = (ListView) findViewById(android.R.id.list);
        cardListAdapter = new CardListAdapter(context, cardData);
        listView.setAdapter(cardListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PatientCardInfo cardInfo = (PatientCardInfo) adapterView.getItemAtPosition(i);
                // Only cards with status "1" are bound; any other status shows a toast, and no
                // request is sent.
                if (cardInfo.getPatientcardstatus().equals("1")) {
                    bind.setJgdm(cardInfo.getHospitalcode());
                    bind.setCardNum(cardInfo.getPatientcardid());
                    bind.setName(cardInfo.getPatientname());
                    bind.setSfzh(cardInfo.getPatientcardno());
                    bind.setYymc(cardInfo.getHospitalname());
                    bind.setType(cardInfo.getPatientcardtype());
                    bind.setBrId(cardInfo.getPatientid());
                    bind.setUserId(AppContext.userSession.getUserId());
                    bind.setJlsj(cardInfo.getJlsj());
                    bind.setBrlx(cardInfo.getPatienttype());
                    bind.setLxdh(cardInfo.getLxdh());
                    // A new task is created for each tap because an AsyncTask instance can run
                    // only once; reassigning task1 points the cancel listener at the latest run.
                    task1 = new CardBindingTask();
                    task1.execute();
                } else {
                    ToastUtil.showToast(context, "该卡已经被绑定,请确认");
                }
            }
        });
        // Card loading starts at once; the list stays empty until this task's onPostExecute adds
        // results.
        task2 = new HospitalCardsTask();
        task2.execute();
    }

    class CardBindingTask extends AsyncTask<Void, String, Integer> {
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, "正在绑定卡...");
            // Cancelling the dialog cancels task1 with interruption, unless that task has already
            // finished.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task1 != null && task1.getStatus() != Status.FINISHED) {
                        task1.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The request is built from bind's current fields; isOK in the reply is the result
            // code, and Error holds the message on failure.
            String url = I.getURLI001(bind);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer integer) {
            DialogManage.closeProgressDialog();
            // A code of 0 means the card is bound. The session's current card is set to this card
            // number, then GetPatientTask reloads the session's cards before the screen is left.
            if (integer == 0) {
                ToastUtil.showToast(context, "就诊卡绑定成功", 1);
                AppContext.userSession.setHospitalCard(bind.getCardNum());
                new GetPatientTask().execute();
            } else {
                // Any non-zero code goes to handleExceptions together with the server's Error
                // text.
                ApplicationUtil.handleExceptions(OutPatientBind11Activity.this, integer, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(integer);
        }
    }

    class HospitalCardsTask extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, "正在获取信息...");
            // Same cancel rule as the bind dialog, applied to task2.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task2 != null && task2.getStatus() != Status.FINISHED) {
                        task2.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String url = I.getURLI006(_jgdm, _name, 1, _idcard, _phone);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == 0) {
                // The cards sit under data, then body, then list. They are serialised back to JSON
                // and parsed into PatientCardInfo objects. Any exception here leaves cardList as
                // the empty list, so a parse failure shows the same empty layout as having no
                // cards.
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
                List<PatientCardInfo> cardList = new ArrayList<>();
                try {
                    String jsonString = JsonParser.map2Json(resultMap.get("body").get("list"));
                    cardList = JsonParser.fromJson2Card(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cardList == null || cardList.size() == 0) {
                    ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有相关的卡信息");
                } else {
                    // addAll appends to the list the adapter already holds, so
                    // notifyDataSetChanged is what makes the new rows appear; the binding layout
                    // is revealed only once cards exist.
                    cardData.addAll(cardList);
                    cardListAdapter.notifyDataSetChanged();
                    findViewById(R.id.bindingView_layout).setVisibility(View.VISIBLE);
                }
            } else {
                // On failure the no-card layout is shown first, then handleExceptions reports the
                // code and Error text.
                ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有相关的卡信息");
                ApplicationUtil.handleExceptions(OutPatientBind11Activity.this, integer, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(integer);
        }

    }

    class GetPatientTask extends AsyncTask<String, String, Integer> {
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... strings) {
            // Loads the card list for the session's hospital org number, which is the same number
            // used for _jgdm.
            String url = I.getURLI008(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == 0) {
                Map<String, Object> map = (Map<String, Object>) resultData.get("data");
                try {
                    String jsonString = JsonParser.map2Json(((Map<String, Object>) map.get("body")).get("list"));
                    List<PatientCardInfo> _patientCardList = JsonParser.fromJson2Card(jsonString);
                    if (_patientCardList != null) {
                        // Every parsed card gets the same check time, derived from the current
                        // date, before the list is stored.
                        for (PatientCardInfo patientCardInfo : _patientCardList) {
                            patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }
                    // Both session forms are replaced: the raw card list and its converted items.
                    // A JSONException skips both, shows a toast, and the code still moves on to
                    // the card list screen.
                    AppContext.userSession.setPatientCardList(_patientCardList);
                    AppContext.userSession.setPatientCardLists(PatientCardInfo.patientCardInfoToItems(_patientCardList));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "序列化病人卡信息失败", 0);
                }
                // On success this activity is finished and replaced by HealthCardListActivity,
                // even after a parse failure.
                Intent intent = new Intent(context, HealthCardListActivity.class);
                startActivity(intent);
                finish();
            } else {
                // On failure only the Error text is shown, and the user stays on this screen.
                ToastUtil.showToast(context, resultData.get("Error").toString(), 0);
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(integer);
        }
    }
}
