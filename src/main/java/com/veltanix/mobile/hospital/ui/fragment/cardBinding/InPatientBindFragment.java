/*
 * Lists the patient cards the user's hospital holds for patient type _brlx set to 2, and binds the
 * card the user taps. onCreateView starts HospitalCardsTask, which fills cardData, the list the
 * adapter reads. Tapping a card with status "1" copies that card and session data into the shared
 * bind object and runs CardBindingTask. When binding succeeds, the card number is saved in
 * AppContext.userSession and GetPatientTask runs. GetPatientTask reloads the cards into the
 * session, both as a flat list and grouped by card number, then opens HealthCardListActivity.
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
import com.veltanix.android.domain.PatientCardItems;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 页面--住诊卡绑定
 */
public class InPatientBindFragment extends Fragment{
    /** 返回的根view */
    private View _view;
    /** 患者卡资料集合 */
    private List<PatientCardInfo> cardData = new ArrayList<PatientCardInfo>();
    /** 患者卡自定义适配器 */
    private CardListAdapter cardListAdapter;
    /**
     * 当前上下文
     */
    private Context context;
    /**
     * One request object is shared by every tap. onItemClick overwrites each field, and
     * CardBindingTask reads the object later on its worker thread, so every field must be set
     * before the task is executed.
     */
    private IBinding bind = new IBinding();
    /**机构代码*/
    private String jgdm;
    /** 病患类别：2住院，1门诊*/
    private int _brlx = 2;
    /** 用于卡绑定的后台任务 */
    private CardBindingTask task1;
    /** 用于获取卡信息的后台任务 */
    private HospitalCardsTask task2;

    /**
     * Inflates the layout with no parent and wires the adapter directly to cardData. The list
     * stays empty until HospitalCardsTask appends rows, so taps can only happen after that fetch
     * succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        _view = View.inflate(getActivity(), R.layout.fragment_binding_patient, null);
        context = _view.getContext();
        // Snapshot of the org number, used by the card fetch and the bind request. GetPatientTask
        // instead reads the org number from the session again when it runs.
        jgdm = AppContext.userSession.getHospitalallinfo().getHospitalOrgNo();
        TextView tvHospitalName = (TextView)_view.findViewById(R.id.hospital_name_textView);
        tvHospitalName.setText(AppContext.userSession.getHospitalallinfo().
                getHospitalShortName());
        ListView listView = (ListView) _view.findViewById(android.R.id.list);
        // The adapter is given cardData itself, so rows appear by adding to that list and calling
        // notifyDataSetChanged. Assigning a new list to the field would not reach the adapter.
        cardListAdapter = new CardListAdapter(context, cardData);
        listView.setAdapter(cardListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                PatientCardInfo cardInfo = (PatientCardInfo) parent.getItemAtPosition(position);
                // Only a status string equal to "1" starts a binding. Taps on cards with any other
                // status do nothing.
                if(cardInfo.getPatientcardstatus().equals("1")){
                    // For org number "49", a CheckActivity is started with patienttype 1 and
                    // showmode 4. There is no return after it, so the binding below still runs in
                    // the same tap.
                    if("49".equals(AppContext.userSession.getHospitalallinfo().
                            getHospitalOrgNo())){
                        Intent intent=new Intent(context,CheckActivity.class);
                        intent.putExtra("patienttype",1);
                        intent.putExtra("showmode",4);
                        startActivity(intent);
                    }

                    // Combines fields from the tapped card with the session's name, ID card and
                    // user id, plus this fragment's _brlx.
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
                    // An AsyncTask instance can run only once, so each tap creates a new one.
                    // task1 holds the latest instance so the progress dialog's cancel listener can
                    // stop it.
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
                        // After cancel(true), AsyncTask skips onPostExecute, so neither the list
                        // nor the empty-state layout is updated.
                        task2.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. Passes the org number, user name, _brlx, ID card and mobile
         * phone to I.getURLI006, fetches through NetTool, and keeps the whole map in resultData.
         * The "isOK" value is the status code, and 0 is treated as success.
         */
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

        /**
         * For code 0, data.body.list is turned back into JSON and parsed as cards. If that throws,
         * cardList keeps its empty initial value and the empty-state layout is shown. Any other
         * code shows the same layout and passes the "Error" text to handleExceptions.
         */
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
                // Example: three parsed cards are appended to cardData, the adapter redraws three
                // rows, and bindingView_layout becomes visible. Zero cards show the no_card layout
                // instead.
                if(cardList != null && cardList.size() == 0){
                    ApplicationUtil.showNothingLayout(_view, R.drawable.no_card, "\u6ca1\u6709\u76f8\u5173\u7684\u5361\u4fe1\u606f");
                }else{
                    cardData.addAll(cardList);
                    cardListAdapter.notifyDataSetChanged();
                    _view.findViewById(R.id.bindingView_layout).setVisibility(View.VISIBLE);
                }
            }else{
                ApplicationUtil.showNothingLayout(_view, R.drawable.no_card, "\u6ca1\u6709\u76f8\u5173\u7684\u5361\u4fe1\u606f");
                ApplicationUtil.handleExceptions(getActivity(), isOk, resultData.get("Error").
                        toString());
            }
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
            // The request is built from bind when the task runs, so it sends the field values as
            // they stand at that moment.
            String url = I.getURLI001(bind);
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk){
            DialogManage.closeProgressDialog();
            // On code 0, the bound card number becomes the session's hospital card and
            // GetPatientTask refreshes the patient data. On failure the user stays on this list.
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
        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(String... params){
            String url =
                    I.getURLI008(AppContext.userSession.getHospitalallinfo().
                            getHospitalOrgNo());
            NetTool netTool = new NetTool();
            resultData = netTool.getPrivateMap(url);
            return (Integer) resultData.get("isOK");
        }

        /**
         * For code 0, parses data.body.list, sets a check time on each card, and stores the flat
         * and grouped lists in userSession, then navigates. Navigation also happens after a
         * JSONException; in that case the session lists are left unchanged and a toast is shown.
         */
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
                            patientCardInfo.setCheckTime(DateUtil.getDateAdd(new Date(), -1, "M"));
                        }
                    }
                    AppContext.userSession.setPatientCardList(_patientCardList);
                    // 将患者信息以同卡号下不同就诊记录的列表形式保存
                    AppContext.userSession.setPatientCardLists(patientCardInfoToItems(_patientCardList));
                }catch(JSONException e){
                    e.printStackTrace();
                    ToastUtil.showToast(context, "\u5e8f\u5217\u5316\u75c5\u4eba\u5361\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT);
                }
                Intent intent = new Intent(context, HealthCardListActivity.class);
                startActivity(intent);
                // Finishing the host activity removes the binding screen, so going back from the
                // card list does not return here.
                getActivity().finish();
            }else{
                // 显示失败原因
                ToastUtil.showToast(context, resultData.get("Error").toString(),
                        Toast.LENGTH_SHORT);
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    /**
     * 将带有病人就诊信息的列表转换为按就诊卡分类的列表，同一卡号下的多条就诊记录归入同一项。<br/>
     * @param infoList 带有病人就诊信息的列表
     * @return 按就诊卡分类的列表
     *
     */
    private List<PatientCardItems> patientCardInfoToItems(List<PatientCardInfo> infoList){
        // Groups cards by patient card id. Example: cards with ids A, B, A give one item for A
        // holding the first and third cards, and one item for B holding the second. Each group
        // keeps input order.
        List<PatientCardItems> itemsList = new ArrayList<PatientCardItems>();
        // The set collects distinct ids, so the order of the items follows HashSet iteration, not
        // the order of infoList.
        Set<String> cardNo = new HashSet<String>();
        for (PatientCardInfo cardInfo : infoList) {
            cardNo.add(cardInfo.getPatientcardid());
        }
        // Here jgdm holds a card id and shadows the org number field. For each id the whole input
        // is scanned again, so the work grows as distinct ids times list size.
        for (String jgdm : cardNo) {
            PatientCardItems patientCardItems = new PatientCardItems();
            patientCardItems.setCardNo(jgdm);
            List<PatientCardInfo> listItemsInfo = new ArrayList<PatientCardInfo>();
            for (PatientCardInfo patientCardInfo : infoList) {
                if (patientCardInfo.getPatientcardid().equals(jgdm)) {
                    listItemsInfo.add(patientCardInfo);
                }
            }
            patientCardItems.setCards(listItemsInfo);
            itemsList.add(patientCardItems);
        }
        return itemsList;
    }

}
