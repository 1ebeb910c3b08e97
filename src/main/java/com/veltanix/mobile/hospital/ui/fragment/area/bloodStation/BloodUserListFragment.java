/*
 * Shows the blood-donation records that the server returns for one card type and card number,
 * either as a tappable list or as one detailed profile. onCreateView reads the card arguments and
 * binds a SimpleAdapter to the shared bloodsDatas list, then starts the CardNum2List task. That
 * task shows a progress dialog, fetches a result map off the main thread, and on the main thread
 * chooses a view by the number of records in data.body.list. More than one record fills the list,
 * exactly one fills the detail text views, and none or a failed request shows the empty layout.
 */
package com.veltanix.mobile.hospital.ui.fragment.area.bloodStation;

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
import android.widget.SimpleAdapter;

import com.veltanix.android.createUrl.bodyUrl.BS;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation.BloodRecordActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation.BloodUserInfoActivity;
import com.veltanix.utils.baseutil.AndroidUtils;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects arguments holding "cardnum" and "cardType", because onCreateView reads both from
 * getArguments() without a null check on the Bundle.
 */
public class BloodUserListFragment extends Fragment {

    private Context context;
    /**
     * Backing list of the SimpleAdapter; onPostExecute changes it in place and must then call
     * notifyDataSetChanged so the ListView picks up the change.
     */
    private List<HashMap<String, String>> bloodsDatas = new ArrayList<>();
    private View _view;
    private String _cardType;
    private SimpleAdapter simpleAdapter;
    private String _cardNum;
    private ListView lvUserBloods;
    /**
     * Kept as a field so the progress dialog's cancel listener can reach the running task and
     * cancel it.
     */
    private CardNum2List task;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _view = View.inflate(getActivity(), R.layout.fragment_blood_userlist, null);
        context = getActivity();
        _cardNum = getArguments().getString("cardnum");
        _cardType = getArguments().getString("cardType");
        lvUserBloods = _view.findViewById(android.R.id.list);
        // Binds the three map keys, in order, to the three text views of each row layout; keys
        // missing from a row map leave that view unset.
        simpleAdapter = new SimpleAdapter(context, bloodsDatas, R.layout.list_blood_userinfo,
                new String[]{"dor_name", "certificates_num", "org_name"},
                new int[]{R.id.cardType_textView, R.id.cardNo_textView, R.id.patientName_textView});

        lvUserBloods.setAdapter(simpleAdapter);
        lvUserBloods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The item at the tapped position is one of the HashMaps from bloodsDatas, so the
                // whole record is passed on as the "UserData" extra.
                HashMap<String, String> userInfo = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(getActivity(), BloodUserInfoActivity.class);
                intent.putExtra("UserData", userInfo);
                startActivity(intent);

            }
        });
        // A new task runs every time the view is created, so recreating the fragment fetches the
        // data again.
        task = new CardNum2List();
        task.execute();
        return _view;

    }

    /**
     * Keeps the first 10 characters of the value's string form, for example a 19-character
     * timestamp becomes its 10-character leading part; shorter text is returned unchanged and null
     * gives an empty string.
     */
    private static String datePart(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        return text.length() > 10 ? text.substring(0, 10) : text;
    }

    /**
     * Runs in the usual AsyncTask order: onPreExecute shows the dialog, doInBackground does the
     * network call, and onPostExecute updates the views; resultData carries the full response from
     * the second step to the third.
     */
    class CardNum2List extends AsyncTask<String, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the worker, and a cancelled AsyncTask skips
                    // onPostExecute, so no view is updated after the user dismisses the dialog.
                    if ((task != null) && (task.getStatus() != Status.FINISHED)) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The URL is built only from the card type and number read in onCreateView; the
            // varargs passed to execute are not used.
            String url = BS.getURLBS001(_cardType, _cardNum);

            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);

            // The "isOK" entry is the status code that onPostExecute tests, where 0 means success.
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOK) {


            if (isOK == 0) {
                bloodsDatas.clear();
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
                // Records are read from the nested path data → body → list; the size of this list
                // decides which of the three views is shown.
                List<HashMap<String, String>> data = (List<HashMap<String, String>>) resultMap.get("body").get("list");
                Log.i("test", data.toString());
                if (data.size() > 1) {
                    bloodsDatas.addAll(data);
                    simpleAdapter.notifyDataSetChanged();
                    lvUserBloods.setVisibility(View.VISIBLE);

                } else if (data.size() == 1) {
                    // With exactly one record the list stays hidden and the detail fields inside
                    // one_user_blood_info_scrollview are filled instead.
                    HashMap<String, String> userData = data.get(0);
                    AndroidUtils.setTextViewValue(_view, R.id.org_name_textview, (String) userData.get("org_name"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_id_textview, (String) userData.get("dor_id"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_name_textview, (String) userData.get("dor_name"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_sex_textview, (String) userData.get("dor_sex"));
                    AndroidUtils.setTextViewValue(_view, R.id.certificates_type_textview,
                            (String) userData.get("certificates_type"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_blood_type_textview,
                            (String) userData.get("dor_blood_type"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_blood_rh_textview,
                            BloodUserInfoActivity.Texttype((String) userData.get("dor_blood_rh")));
                    AndroidUtils.setTextViewValue(_view, R.id.don_type_textview,
                            (String) userData.get("don_type"));
                    AndroidUtils.setTextViewValue(_view, R.id.don_blood_num_textview,
                            (String) userData.get("don_blood_num") + "次");

                    AndroidUtils.setTextViewValue(_view, R.id.don_blood_amount_textview,
                            (String) userData.get("don_blood_amount"));
                    AndroidUtils.setTextViewValue(_view, R.id.don_aphe_num_textview,
                            (String) userData.get("don_aphe_num") + "次");
                    AndroidUtils.setTextViewValue(_view, R.id.don_aphe_amount_textview,
                            BloodRecordActivity.getAmounUnit((String) userData.get("don_aphe_amount"), "单采"));
                    AndroidUtils.setTextViewValue(_view, R.id.don_last_date_textview,
                            (String) userData.get("don_last_date").split(" ")[0]);
                    AndroidUtils.setTextViewValue(_view, R.id.dor_occupation_textview,
                            (String) userData.get("dor_occupation"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_eduction_textview,
                            (String) userData.get("dor_eduction"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_status_textview,
                            (String) userData.get("dor_status"));
                    AndroidUtils.setTextViewValue(_view, R.id.don_last_what_textview,
                            (String) userData.get("don_last_what"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_cancel_reason_textview,
                            (String) userData.get("dor_cancel_reason"));
                    AndroidUtils.setTextViewValue(_view, R.id.dor_cancel_date_textview,
                            (String) userData.get("dor_cancel_date"));
                    // don_status, bld_don_date and aphe_don_date come from the body map, not from
                    // the record; datePart lets the two date fields be absent.
                    AndroidUtils.setTextViewValue(_view, R.id.don_status_textview,
                            resultMap.get("body").get("don_status").toString());
                    Log.i("don_status", resultMap.get("body").get("don_status").toString());

                    AndroidUtils.setTextViewValue(_view, R.id.bld_don_date_textview,
                            datePart(resultMap.get("body").get("bld_don_date")));
                    AndroidUtils.setTextViewValue(_view, R.id.aphe_don_date_textview,
                            datePart(resultMap.get("body").get("aphe_don_date")));

                    _view.findViewById(R.id.one_user_blood_info_scrollview).setVisibility(View.VISIBLE);

                } else {
                    // Zero records and a failed status (the next else) lead to the same
                    // empty-state layout.
                    ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "没有个人信息");
                }

            } else {
                ApplicationUtil.showNothingLayout(_view, R.drawable.no_list, "没有个人信息");

            }
            // Runs after every branch so the progress dialog opened in onPreExecute is closed
            // whether or not data arrived.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }
}
