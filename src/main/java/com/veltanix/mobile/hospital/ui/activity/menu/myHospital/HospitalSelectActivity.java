/*
 * Fetches a list of hospitals from the B001 endpoint and records the user's choice in the shared
 * session. onCreate binds an adapter to map_list_hospital and starts HospitalSelectTask. The task
 * shows a cancellable progress dialog, fetches in the background, and on success turns each list
 * entry into a map with renamed keys before refreshing the adapter. A tap reads that row's map,
 * stores its names and ids on AppContext.userSession's hospital info, and returns RESULT_OK.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.BandHospitalAdapter;
import com.veltanix.android.adapter.HosptialSelectExpandableListAdapter;
import com.veltanix.android.asyncTask.SaveJGDMTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalSelectActivity extends BaseActivity
{
    /**
     * Rows behind the adapter. The task appends to this list and the click handler reads from it
     * by position, so positions match the rows shown.
     */
    private List<HashMap<String, Object>> map_list_hospital = null;
    private BandHospitalAdapter adapter_hospitallist;
    /**
     * Kept in a field so the dialog's cancel listener can cancel the running request.
     */
    private HospitalSelectTask task;
    private HosptialSelectExpandableListAdapter adapter_hsopitalselect;
    private List<HashMap<String, List<HashMap<String, String>>>> data = new ArrayList<HashMap<String, List<HashMap<String, String>>>>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hospital_select);

        initTitle(R.string.title_myHosptial_selectHospital);

        ListView hospitalView = (ListView) findViewById(android.R.id.list);
        map_list_hospital = new ArrayList<HashMap<String, Object>>();
        adapter_hospitallist = new BandHospitalAdapter(context, map_list_hospital);
        hospitalView.setAdapter(adapter_hospitallist);

        hospitalView.setOnItemClickListener(new OnItemListSelectedListener());

        //B001被触发
        task = new HospitalSelectTask();
        task.execute();
    }

    class OnItemListSelectedListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.e("test", "onItem");
            // Each field falls back to an empty string when the row lacks it.
            Object hospShortName = map_list_hospital.get(position)
                    .get("shortname");
            String hospitalName;
            if (hospShortName != null)
            {
                hospitalName = hospShortName.toString();
            }
            else
            {
                hospitalName = "";
            }

            String hospitalId;
            if (map_list_hospital.get(position).get("hospitalId") != null)
            {
                hospitalId = map_list_hospital.get(position).get("hospitalId").toString();
            }
            else
            {
                hospitalId = "";
            }

            String hospitalObjectId;
            if (map_list_hospital.get(position).get("hospitalobjectid") != null)
            {
                hospitalObjectId = map_list_hospital.get(position).get("hospitalobjectid").toString();
            }
            else
            {
                hospitalObjectId = "";
            }
            Log.i("test", "hoi:"+hospitalObjectId);

            // This blank check sees the org number saved before this tap, because the value is
            // overwritten below. SaveJGDMTask runs with the object id only when no org number was
            // saved yet.
            if (StringUtil.isBlank(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo()))
            {
                //保存机构代码
                new SaveJGDMTask().execute(hospitalObjectId);

            }
            // Like the fields above, a missing jgdm falls back to an empty string.
            Object hospOrgNo = map_list_hospital.get(position).get("jgdm");
            AppContext.userSession.getHospitalallinfo().setHospitalOrgNo(hospOrgNo != null ? hospOrgNo.toString() : "");
            AppContext.userSession.getHospitalallinfo().setHospitalNo(hospitalId);
            AppContext.userSession.getHospitalallinfo().setHospitalShortName(hospitalName);
            AppContext.userSession.getHospitalallinfo().setHospitalObjectId(hospitalObjectId);

            // The caller gets RESULT_OK with no extras, so the selection travels only through the
            // session object.
            setResult(RESULT_OK);
            finish();

        }
    }

    class HospitalSelectTask extends AsyncTask<String, String, Integer>
    {
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute()
        {


            this.dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    // Cancelling the dialog stops the request if it has not finished. cancel(true)
                    // may interrupt the worker thread, and a cancelled AsyncTask skips
                    // onPostExecute.
                    if (task != null && task.getStatus() != Status.FINISHED)
                    {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            String url = B.getURLB001();
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // isOK is the status code, and 0 means success.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isOk)
        {

            //如果网络请求成功
            if (isOk == 0)
            {
                //将得到的数据转换成map集合
                @SuppressWarnings("unchecked")
                Map<String, Object> data_first = (Map<String, Object>) resultData
                        .get("data");
                @SuppressWarnings("unchecked")
                Map<String, Object> data_second = (Map<String, Object>) data_first.get("body");
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) data_second.get("list");
                // Each entry is cast to a string map. Keys are renamed (logo to hospImg, yydz to
                // hospAddr, yydh to hospPhone, hospitalid to hospitalId), and missing values
                // become empty strings.
                for (Object resultItem : list)
                {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) resultItem;
                    HashMap<String, Object> temp = new HashMap<String, Object>();
                    temp.put("hospitalname", map.get("hospitalname") != null ?
                            (String) map.get("hospitalname") : "");
                    temp.put("shortname", map.get("shortname") != null ?
                            (String) map.get("shortname") : "");
                    temp.put("hospImg", map.get("logo") != null ?
                            (String) map.get("logo") : "");
                    temp.put("hospAddr", map.get("yydz") != null ?
                            (String) map.get("yydz") : "");
                    temp.put("hospPhone", map.get("yydh") != null ?
                            (String) map.get("yydh") : "");
                    temp.put("hospitalId", map.get("hospitalid") != null ?
                            (String) map.get("hospitalid") : "");
                    temp.put("hospitalobjectid", map.get("hospitalobjectid") != null ?
                            (String) map.get("hospitalobjectid") : "");
                    // Copied as is, so it may be null. The click handler turns null into an empty
                    // string.
                    temp.put("jgdm", map.get("jgdm"));

                    map_list_hospital.add(temp);
                }
                adapter_hospitallist.notifyDataSetChanged();

            }
            else
            {
                // A failure goes to handleExceptions with the response's Error text. The progress
                // dialog is closed in both branches.
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }
}
