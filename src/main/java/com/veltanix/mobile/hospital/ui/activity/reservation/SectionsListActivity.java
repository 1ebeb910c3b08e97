/*
 * Shows a two-level list of hospital sections and, from a second-level choice, opens the next
 * screen. The first load queries by department with B003, or by hospital with B004 using HOSPID
 * and YYDM. Tapping a first-level row reloads the list for that section and raises level to 2, and
 * Back at level 2 rebuilds the first list from the cached first response. Tapping a second-level
 * row opens either the activity class passed as "nextactivity" or DoctorListActivity with the
 * chosen section. The list, the adapter and the level counter are shared by the task, the click
 * listener and onBackPressed.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SectionsListActivity extends BaseActivity {
    private String jym;
    private String deptid;
    private String deptname;
    private String bzksdm;
    private String bzksmc;
    private TextView tvMessageInfo;
    /**
     * Holds the first-level response so Back can restore that list without another request.
     */
    private Map<String, Map<String, Object>> resultMap1;
    private List resultList;
    private SimpleAdapter adapter_sections;
    /**
     * The current depth of the list: 1 for top-level sections and 2 after a row is chosen; it
     * decides what a tap and Back do.
     */
    private int level = 1;
    private ArrayList<HashMap<String, String>> map_list_sections = null;
    private Bundle bundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_sectionslist);
        initTitle(R.string.title_sections_list);
        tvMessageInfo = (TextView) findViewById(R.id.messageInfo);
        Intent intent = getIntent();
        bundle = intent.getExtras();
        jym = bundle.getString("JYM");
        deptid = bundle.getString("DEPTID");
        deptname = bundle.getString("DEPTNAME");

        // If the "show" extra equals View.GONE, the section header layout is hidden; any other
        // value shows it.
        int show = bundle.getInt("show");

        LinearLayout section_layout = (LinearLayout) findViewById(R.id.section_layout);
        if (show == View.GONE)
            section_layout.setVisibility(View.GONE);
        else
            section_layout.setVisibility(View.VISIBLE);

        init();

    }

    /**
     * @Title: init
     * @Description: <重建列表并加载科室数据>
     */
    private void init() {
        // The progress dialog shown here is closed in SectionsListTask.onPostExecute on both
        // success and failure.
        DialogManage.showProgressDialog(context, R.string.progress_loading_return);
        // A fresh list and adapter are created on each call, so rows from the previous level are
        // dropped and not merged with the new ones.
        map_list_sections = new ArrayList<HashMap<String, String>>();

        adapter_sections = new SimpleAdapter(this, map_list_sections, R.layout.list_view_style_sections,
                new String[]{"ITEM_TITLE"}, new int[]{R.id.item_title});
        ListView mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(adapter_sections);
        mListView.setOnItemClickListener(new OnItemListSelectedListener());

        SectionsListTask task = new SectionsListTask();
        task.execute();
    }

    class SectionsListTask extends AsyncTask<Void, String, Integer> {


        private Map<String, Object> resultData;

        @Override
        protected Integer doInBackground(Void... params) {

            String url;
            // The jym value picks the query: "B003" searches by department name and id, and any
            // other value queries by hospital with HOSPID and YYDM from the extras.
            if ("B003".equals(jym))
                url = B.getDepartURLB003(deptname, deptid);
            else
                url = B.getHospitalURLB004(bundle.getString("HOSPID"), bundle.getString("YYDM"), deptname, deptid);

            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                tvMessageInfo.setVisibility(View.GONE);

                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");

                // onItemClick raises level right after starting the task, and onPostExecute runs
                // later on the main thread, so only the first load is cached here; the
                // second-level response does not overwrite resultMap1.
                if (level == 1)
                    resultMap1 = resultMap;

                // The rows are read from data.body.list of the response.
                resultList = (ArrayList) resultMap.get("body").get("list");
                initConfigsListData(map_list_sections, resultList);
                adapter_sections.notifyDataSetChanged();
            } else {
                tvMessageInfo.setVisibility(View.VISIBLE);
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    /*
     * 在下级列表时返回第一级科室列表
     */
    @Override
    public void onBackPressed() {
        // At level 2, Back rebuilds the rows from the cached first response and lowers level,
        // without finishing the activity or sending a request.
        if (level != 1) {

            map_list_sections.clear();
            resultList = (ArrayList) resultMap1.get("body").get("list");
            initConfigsListData(map_list_sections, resultList);
            adapter_sections.notifyDataSetChanged();
            level--;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @param resultList
     * @Title: initConfigsListData
     * @Description: <初始化表数据>
     */
    private void initConfigsListData(ArrayList<HashMap<String, String>> resultList, List map_list) {
        Map map = null;
        HashMap<String, String> row;
        // The first parameter receives the rows and the second is the source list; the row is
        // added in the loop's update clause, so each source map adds exactly one row, and an empty
        // source adds none.
        for (Iterator i = map_list.iterator(); i.hasNext(); resultList.add(row)) {
            map = (Map) i.next();
            row = new HashMap<String, String>();

            // ITEM_TITLE is the column the adapter binds to item_title, and BZKSMC and BZKSDM are
            // the values a tap reads back.
            row.put("ITEM_TITLE", map.get("bzksmc").toString());
            row.put("BZKSDM", map.get("bzksdm").toString());
            row.put("BZKSMC", map.get("bzksmc").toString());
        }
    }

    /**
     * @Title: clickEvent
     * @Description: <初始化点击事件>
     */
    @SuppressWarnings("unchecked")
    private void clickEvent() {
        Class<?> classObject = null;
        Intent intent;
        Intent intent1 = getIntent();
        // A Class passed under "nextactivity" takes priority, and it is started with no extras.
        if (intent1.getExtras() != null && intent1.getExtras().containsKey("nextactivity"))
            classObject = (Class<?>) intent1.getExtras().get("nextactivity");

        // Without that extra, DoctorListActivity receives the chosen section code and name, the
        // department id, HOSPID, and TYPE "1".
        if (classObject != null) {
            intent = new Intent(SectionsListActivity.this, classObject);
            startActivity(intent);
        } else {
            // 挂号医生查询列表
            intent = new Intent(SectionsListActivity.this, DoctorListActivity.class);// 去到医生列表页面
            intent.putExtra("BZKSDM", bzksdm);
            intent.putExtra("BZKSMC", bzksmc);
            intent.putExtra("DEPTID", deptid);
            intent.putExtra("HOSPID", bundle.getString("HOSPID"));
            intent.putExtra("TYPE", "1");
            startActivity(intent);
        }
    }

    /**
     * @ClassName: OnItemListSelectedListener
     * @Description: <OnItemListSelectedListener>
     */
    class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

        /**
         * 第一级点击进入下级科室列表，下级点击进入下一页面
         *
         * @param parent   表实例
         * @param view     选中值
         * @param position 在表中的位置
         * @param id       ID值
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // At level 1 the tapped row's name and code become deptname and deptid, the inputs for
            // the next query.
            if (level == 1) {
                deptname = map_list_sections.get(position).get("BZKSMC");
                deptid = map_list_sections.get(position).get("BZKSDM");
                Log.i("test", deptname + "@@" + deptid);
                // 有医院编号时按医院查询科室
                if (bundle.getString("HOSPID") != null && !bundle.getString("HOSPID").equals(""))
                    jym = "B004";
                init();
                // Level is raised after init() only starts the asynchronous task, so onPostExecute
                // for this load already sees level 2.
                level++;
            } else {
                // The second-level values are copied into fields because clickEvent reads them
                // from there and not from the row.
                deptid = map_list_sections.get(position).get("DEPTID");
                bzksdm = map_list_sections.get(position).get("BZKSDM");
                bzksmc = map_list_sections.get(position).get("BZKSMC");
                clickEvent();
            }
        }
    }
}
