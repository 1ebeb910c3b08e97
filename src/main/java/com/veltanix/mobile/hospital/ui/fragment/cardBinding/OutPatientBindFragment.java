/*
 * Runs the same list-and-bind flow with _brlx set to 1. HospitalCardsTask fills cardData from the
 * server, and a tap on a card with status "1" fills bind and runs CardBindingTask. When binding
 * succeeds, GetPatientTask reloads the session's patient cards and opens the card list. Grouping
 * by card number comes from PatientCardInfo.patientCardInfoToItems, and navigation only happens
 * while the fragment is still attached.
 */
package com.veltanix.mobile.hospital.ui.fragment.cardBinding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.adapter.CardListAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.I;
import com.veltanix.android.createUrl.domain.IBinding;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.HealthCardListActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 页面--就诊卡绑定
 */
public class OutPatientBindFragment extends Fragment{
    /** 返回的根view */
    private View _view;
    /** 患者卡资料集合 */
    private List<PatientCardInfo> cardData = new ArrayList<PatientCardInfo>();
    /** 患者卡自定义适配器 */
    private CardListAdapter cardListAdapter;
    /** 当前上下文 */
    private Context context;
    /**
     * Reused request for every tap. Each bindable tap overwrites all of its fields, and
     * CardBindingTask reads it on the worker thread rather than taking its own copy.
     */
    private IBinding bind = new IBinding();
    /**机构代码*/
    private String jgdm;
    /** 病患类别：2住院，1门诊*/
    private int _brlx = 1;
    /** 用于卡绑定的后台任务 */
    private CardBindingTask task1;
    /** 用于获取卡信息的后台任务 */
    private HospitalCardsTask task2;

    /**
     * Caches the view's Context for dialogs, toasts and intents, and hands cardData itself to the
     * adapter. Rows are only added by HospitalCardsTask, which is started at the end of this
     * method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        _view = View.inflate(getActivity(), R.layout.fragment_binding_patient, null);
        context = _view.getContext();
        // Read once here and used by the fetch and the bind request. GetPatientTask looks up the
        // org number in the session again.
        jgdm = AppContext.userSession.getHospitalallinfo().getHospitalOrgNo();
        TextView tvHospitalName = (TextView)_view.findViewById(R.id.hospital_name_textView);
        tvHospitalName.setText(AppContext.userSession.getHospitalallinfo().
                getHospitalShortName());
        ListView listView = (ListView) _view.findViewById(android.R.id.list);
        // Rows appear by mutating cardData and notifying the adapter, never by replacing the list.
        cardListAdapter = new CardListAdapter(context, cardData);
        listView.setAdapter(cardListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                PatientCardInfo cardInfo = (PatientCardInfo) parent.getItemAtPosition(position);
                // Cards whose status is anything other than "1" ignore the tap.
                if(cardInfo.getPatientcardstatus().equals("1")){
                    // With org number "49", CheckActivity opens with patienttype 1 and showmode 4.
                    // The binding request below is still sent because nothing returns here.
                    if("49".equals(AppContext.userSession.getHospitalallinfo().
                            getHospitalOrgNo())){
                        Intent intent=new Intent(context,CheckActivity.class);
                        intent.putExtra("patienttype",1);
                        intent.putExtra("showmode",4);
                        startActivity(intent);
                    }
                    // Fills the request from the tapped card's number, hospital name, type,
                    // patient id, jlsj and phone. The session's name, ID card and user id are
                    // added, along with _brlx.
                    bind.setJgdm(jgdm);
                    bind.setCardNum(cardInfo.getPatientcardid());
                    bind.setName(AppContext.userSession.getUserRealName());
                    bind.setSfzh(AppContext.userSession.getIdCard());
                    bind.setYymc(cardInfo.getHospitalname());
                    bind.setType(cardInfo.getPatientcardtype());
                    bind.setBrId(cardInfo.getPatientid());
                    bind.setUserId(AppContext.userSession.getUserId());
                    bind.setJlsj(cardInfo.getJlsj());
                    bind.setBrlx(_brlx);
                    bind.setLxdh(cardInfo.getLxdh());
                    // A fresh task per tap, because an AsyncTask runs only once. Keeping it in
                    // task1 lets the dialog's cancel listener stop it.
                    task1 = new CardBindingTask();
                    task1.execute();
                }
            }
        });
        task2 = new HospitalCardsTask();
        task2.execute();
        return _view;
    }
    /**
     * 异步任务，获取医院患者卡信息
     */
    class HospitalCardsTask extends AsyncTask<String, String, Integer>{
        /**
         * 进度条
         */
        private Dialog dialog;
        /**
         * 返回数据
         */
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute(){
            dialog =
                    DialogManage.showProgressDialog(
                            context, "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //按返回键时也做cancel
                    if(task2!=null&&task2.getStatus()!= Status.FINISHED)
                    {
                        // Once cancelled, the task gets no onPostExecute call, so cardData stays
                        // as it was.
                        task2.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params){
            String url =
                    I.getURLI006(jgdm, AppContext.userSession.getUserRealName(),
                            _brlx, AppContext.userSession.getIdCard(), AppContext.userSession.
                                    getMobilePhone());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk){
            if(isOk == 0){
                Map<String, Map<String, Object>> resultMap =
                        (Map<String, Map<String, Object>>) resultData.get("data");
                List<PatientCardInfo> cardList = new ArrayList<PatientCardInfo>();
                try{
                    String jsonString =
                            com.veltanix.utils.baseutil.JsonParser.map2Json(resultMap.get("body").get(
                                    "list"));
                    cardList = com.veltanix.utils.baseutil.JsonParser.fromJson2Card(jsonString);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // An empty or null list shows the empty-state layout.
                if(cardList == null || cardList.size() == 0){
                    ApplicationUtil.showNothingLayout(_view, R.drawable.no_card, "\u6ca1\u6709\u76f8\u5173\u7684\u5361\u4fe1\u606f");
                }else{
                    // Example: two parsed cards become two rows, and bindingView_layout is shown.
                    cardData.addAll(cardList);
                    cardListAdapter.notifyDataSetChanged();
                    _view.findViewById(R.id.bindingView_layout).setVisibility(View.VISIBLE);
                }
            }else{
                ApplicationUtil.showNothingLayout(_view, R.drawable.no_card, "\u6ca1\u6709\u76f8\u5173\u7684\u5361\u4fe1\u606f");
                ApplicationUtil.handleExceptions(getActivity(), isOk, resultData.get("Error").
                        toString());
            }
            // Reached after both branches, so the progress dialog is closed on success and on
            // failure.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }

    }
    /**
     * 异步任务，绑定卡信息
     */
    class CardBindingTask extends AsyncTask<Void, String, Integer>{
        /**
         * 进度条
         */
        private Dialog dialog;
        /**
         * 返回数据
         */
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute(){
            dialog =
                    DialogManage.showProgressDialog(
                            context, "\u6b63\u5728\u7ed1\u5b9a\u5361...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //按返回键时也做cancel
                    if(task1!=null&&task1.getStatus()!= Status.FINISHED)
                    {
                        task1.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params){
            // Uses bind as it stands when the worker runs, which is the state left by the latest
            // tap.
            String url = I.getURLI001(bind);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk){
            DialogManage.closeProgressDialog();
            // Success saves the card number as the session's hospital card, then chains
            // GetPatientTask. A non-zero code goes to handleExceptions and leaves the list on
            // screen.
            if(isOk == 0){
                ToastUtil.showToast(context, "\u5c31\u8bca\u5361\u7ed1\u5b9a\u6210\u529f", Toast.LENGTH_LONG);
                //将新增的就诊卡号更新到userSession
                AppContext.userSession.setHospitalCard(bind.getCardNum());
                //更新病人信息
                new GetPatientTask().execute();
            }else{
                ApplicationUtil.handleExceptions(getActivity(), isOk, resultData.get("Error").
                        toString());
            }
            super.onPostExecute(isOk);
        }

    }
    /**
     * 异步任务：查询病人就诊信息
     */
    class GetPatientTask extends AsyncTask<String, String, Integer>{
        /**
         * Written by doInBackground and read by onPostExecute on the UI thread.
         */
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... params){
            // Reads the org number from the session at run time, not from the jgdm field.
            String url =
                    I.getURLI008(AppContext.userSession.getHospitalallinfo().
                            getHospitalOrgNo());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk){
            Map<String, Object> map;
            List<PatientCardInfo> _patientCardList;
            if(isOk==0){
                map = (Map<String, Object>) resultData.get("data");
                try{
                    String jsonString =
                            com.veltanix.utils.baseutil.JsonParser.map2Json(((Map<String, Object>) map
                                    .get("body")).get("list"));
                    _patientCardList =
                            com.veltanix.utils.baseutil.JsonParser.fromJson2Card(jsonString);
                    if(_patientCardList != null){
                        for(PatientCardInfo patientCardInfo : _patientCardList){
                            // Each card's check time comes from DateUtil.getDateAdd applied to the
                            // current date with -1 and "M".
                            patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }
                    // The flat list is stored first; the grouped list is then built from that same
                    // parsed list.
                    AppContext.userSession.setPatientCardList(_patientCardList);
                    // 将患者信息以同卡号下不同就诊记录的列表形式保存
                    AppContext.userSession.setPatientCardLists(PatientCardInfo.
                            patientCardInfoToItems(_patientCardList));
                }catch(JSONException e){
                    e.printStackTrace();
                    ToastUtil.showToast(context, "\u5e8f\u5217\u5316\u75c5\u4eba\u5361\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT);
                }
                // On success, while still attached, this screen opens the card list and finishes its
                // activity, even after a parse error toast.
                if(getActivity() != null){
                    Intent intent = new Intent(context, HealthCardListActivity.class);
                    startActivity(intent);
                    // Finishing the host activity means back from the card list does not return to
                    // this screen.
                    getActivity().finish();
                }
            }else{
                // 显示失败原因
                ToastUtil.showToast(context, resultData.get("Error").toString(),
                        Toast.LENGTH_SHORT);
            }
            // Runs for both codes, after any navigation has been started.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

}
