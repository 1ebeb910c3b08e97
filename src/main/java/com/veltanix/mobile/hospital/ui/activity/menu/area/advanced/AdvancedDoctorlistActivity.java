/*
 * Looks up hospital departments for the department name received in the "department" extra and
 * lists each one with its hospital. onCreate starts DepartmentTask and then creates a
 * SimpleAdapter over ListAdvanData. The task fetches in the background; then, on the main thread,
 * it fills departmentList and ListAdvanData in the same order and refreshes the adapter. Tapping a
 * row opens DoctorListActivity with the department code and hospital object id of the
 * departmentList entry at that position.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SM;
import com.veltanix.android.domain.AdvDepartment;
import com.veltanix.android.domain.BodyPart;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.reservation.DoctorListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 医生列表显示
 */
public class AdvancedDoctorlistActivity extends BaseActivity {
    /**
     * The department name, used both as the title and as the only request parameter.
     */
    private String departs;
    private boolean sex;
    private List<BodyPart.SubpartEntity> subpartEntities = new ArrayList<BodyPart.SubpartEntity>();
    /**
     * The parsed response, kept so item clicks can read codes by row position; only onPostExecute
     * assigns it.
     */
    private List<AdvDepartment> departmentList;

    private ListView lv;  // 列表展示，对应xml中的listview
    private SimpleAdapter adapterList;  // 列表数据展示适配器
    private DepartmentTask task;
    /**
     * The adapter's backing list; rows are appended here and appear after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();  // 用于供适配器传递数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_doctorlist);
        departs = getIntent().getStringExtra("department"); // 拿到科室名称
        initTitle(departs);

        // The task starts before the adapter exists, but onPostExecute runs on the main thread
        // only after onCreate returns, so adapterList is set by the time it is used.
        new DepartmentTask().execute(departs); // 启动后台任务

        adapterList = new SimpleAdapter(this, ListAdvanData, R.layout.list_view_advdoctor_list, new String[]{"department", "hospital", "ITEM_RIGHTIMG"}, new int[]{R.id.item_ks, R.id.item_yy, R.id.item_rightimg});
        lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(adapterList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView Tv1 = (TextView) view.findViewById(R.id.item_title);
                //开启一个意图
                Intent intent = new Intent(AdvancedDoctorlistActivity.this, DoctorListActivity.class);
                // SimpleAdapter reports the position as the row id, and rows were added in
                // departmentList order, so id i selects departmentList entry i.
                intent.putExtra("Departmentcode", departmentList.get((int) id).getDepartmentcode());
                intent.putExtra("HospitalObjectId", departmentList.get((int) id).getHospitalobjid());
                intent.putExtra("YYJL", "1");
                intent.putExtra("TYPE", "yy");
                startActivity(intent);
            }
        });

    }

    /**
     * 该任务主要用于获取科室信息
     */
    public class DepartmentTask extends AsyncTask<String, String, Integer> {  // doInBackground这个方法使用，就放了这个String
        private Dialog dialog;
        private Map<String, Object> resultData;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog cancels task, with interruption, only when
                    // task is set and not yet finished.
                    if (task != null
                            && task.getStatus() != AsyncTask.Status.FINISHED) {
                        // 如果异步任务存在
                        task.cancel(true);
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The department name is the only input to the request URL.
            String url = SM.getURLSM0701(params[0]); // 获取请求url地址
            NetTool netTool = new NetTool();
            // resultData is filled on the background thread and read in onPostExecute, which runs
            // after this method finishes.
            resultData = netTool.getPublicMap(url);
            // 上面拿到了数据
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        protected void onPostExecute(Integer isOK) {
            // A non-zero status only closes the progress dialog and reports the error.
            if (isOK == 0) {
                Map tempMap = (Map) resultData.get("data");
                try {
                    // The "list" entry under data.body is turned back into JSON so JsonParser can
                    // build AdvDepartment objects from it.
                    String jsonString = JsonParser.map2Json(((Map) tempMap.get("body")).get("list")); // 拿到 list数据
                    departmentList = JsonParser.fromJson2Department(jsonString);
                    // 将数据加载入map对象中，用于展示绑定
                    if (departmentList != null && !departmentList.isEmpty()) {
                        for (int i = 0; i < departmentList.size(); i++) {
                            HashMap<String, Object> tempMap2 = new HashMap<String, Object>();
                            tempMap2.put("department", departmentList.get(i).getDepartmentname());
                            tempMap2.put("hospital", departmentList.get(i).getHospitalname());
                            tempMap2.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
                            ListAdvanData.add(tempMap2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a JSONException; in that case the loop was never reached,
                // so the list stays empty.
                adapterList.notifyDataSetChanged(); // 刷新！！！！，当数据改变的时候
                // 关闭滚轮盘
                DialogManage.closeProgressDialog();
                super.onPostExecute(isOK);
            } else {
                DialogManage.closeProgressDialog();
                handleExceptions(isOK, resultData.get("Error").toString());
            }
        }
    }

}
