/*
 * Lists the user's birth registration records and opens a follow-up screen for the one tapped.
 * RecordTask fetches the list in the background, parses it into brithRecordses, and
 * getListAdvanData turns each record into one row map in ListAdvanData, which the SimpleAdapter
 * shows once notified. The click listener reads the record at the tapped row, copies its fields
 * into the "RECORDS" SharedPreferences file, and then starts either BirthRegistrationResults4 or
 * Registration6Activity depending on the record status. The screens started here read their data
 * from that file, not from Intent extras.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.domain.BodyPart;
import com.veltanix.android.domain.area.BrithRecords;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step.Registration6Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 生育记录
 */
public class BirthRecordsActivity extends BaseActivity {
    RecordTask task;
    /**
     * Stays null until RecordTask parses a response. Taps are ignored while it is null. Its order
     * matches the rows in ListAdvanData, so a row index is also an index into this list.
     */
    List<BrithRecords> brithRecordses;
    //填充控件用的记录信息
    private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
    private String partId;
    private String partName;
    private ListView lv;
    /**
     * Holds ListAdvanData by reference, so rows added later appear only after notifyDataSetChanged
     * is called.
     */
    private SimpleAdapter adapterList;
    private List<BodyPart.SubpartEntity> subpartEntities = new ArrayList<BodyPart.SubpartEntity>();
    private boolean sex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_records);
        initTitle("生育记录");
        // The task starts before adapterList is created. This still works because AsyncTask runs
        // onPostExecute on the main thread, which cannot happen until onCreate has returned.
        new RecordTask().execute();
        // Each key in the from array maps by position to the view id at the same index: "text2_0"
        // goes to item_title2_0, and the last key "textview12" goes to textView12. A key missing
        // from a row map is bound as empty text.
        adapterList = new SimpleAdapter(this, ListAdvanData,
                R.layout.recorfslist, new String[]{"text2_0", "text2_1", "text2_2", "text2_9", "text1",
                "text3", "kdgs", "kddh", "reicer", "address", "station", "lxdh", "phone", "text4", "ITEM_RIGHTIMG", "textview12"}, new int[]{R.id.item_title2_0, R.id.item_title2_1, R.id.item_title2_2, R.id.item_title2_9,
                R.id.item_title, R.id.item_title3, R.id.item_kdgs, R.id.item_kddh, R.id.item_reicer, R.id.item_address, R.id.item_station, R.id.item_reicerPhone, R.id.item_phone, R.id.item_title4, R.id.item_rightimg, R.id.textView12});
        lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(adapterList);

        // SimpleAdapter's item id equals the row position, so (int) id picks the record that
        // produced the tapped row.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode 0 is MODE_PRIVATE. BirthRegistrationResults4 opens the same "RECORDS" file
                // and reads REASON, DEPARTMENT, DWDZ and ZXDH from it.
                SharedPreferences sp = getSharedPreferences("RECORDS", 0);
                SharedPreferences.Editor editor = sp.edit();
                //保存数据
                if (brithRecordses != null) {
                    editor.putString("MAN_NATION", brithRecordses.get((int) id).getMan().getNation());
                    // The nation code is always written as "01", whatever nation the record holds.
                    // The same applies to WO_NATION_NUM below.
                    editor.putString("MAN_NATION_NUM", "01");
                    editor.putString("MAN_MARRIAGE", brithRecordses.get((int) id).getMan().getMarriage());
                    editor.putString("MAN_NMAE", brithRecordses.get((int) id).getMan().getName());
                    editor.putString("MAN_ID", brithRecordses.get((int) id).getMan().getSfzh());
                    editor.putString("MAN_PHONE", brithRecordses.get((int) id).getMan().getMobile());
                    editor.putString("MAN_TIME", brithRecordses.get((int) id).getMan().getMarriagedate());
                    editor.putString("MAN_LOCATION1", brithRecordses.get((int) id).getMan().getCensus());
                    editor.putString("MAN_LOCATION2", brithRecordses.get((int) id).getMan().getResidence());
                    editor.putString("WO_NATION", brithRecordses.get((int) id).getWoman().getNation());
                    editor.putString("WO_NATION_NUM", "01");
                    editor.putString("WO_MARRIAGE", brithRecordses.get((int) id).getWoman().getMarriage());
                    editor.putString("WO_NMAE", brithRecordses.get((int) id).getWoman().getName());
                    editor.putString("WO_ID", brithRecordses.get((int) id).getWoman().getSfzh());
                    editor.putString("WO_PHONE", brithRecordses.get((int) id).getWoman().getMobile());
                    editor.putString("WO_TIME", brithRecordses.get((int) id).getWoman().getMarriagedate());
                    editor.putString("WO_LOCATION1", brithRecordses.get((int) id).getWoman().getCensus());
                    editor.putString("WO_LOCATION2", brithRecordses.get((int) id).getWoman().getResidence());

                    //分娩记录保存
                    if (brithRecordses.get((int) id).getChild() != null) {
                        editor.putString("CH_NMAE", brithRecordses.get((int) id).getChild().getName());
                        editor.putString("CH_SEX", brithRecordses.get((int) id).getChild().getSex());
                        editor.putString("CH_ID", brithRecordses.get((int) id).getChild().getSfzh());
                        editor.putString("CH_BIRTHDAY", brithRecordses.get((int) id).getChild().getBirthday());
                        // The record remark is stored twice, here as CH_REMARK (only when a child
                        // exists) and below as "remark" (always).
                        editor.putString("CH_REMARK", brithRecordses.get((int) id).getRemark());
                        editor.putString("CH_DJHC", brithRecordses.get((int) id).getDjhc());
                    }

                    editor.putString("REASON", brithRecordses.get((int) id).getReason());
                    editor.putString("phone",brithRecordses.get((int) id).getPhone());
                    Log.i("BR","phone"+brithRecordses.get((int) id).getPhone());
                    editor.putString("address", brithRecordses.get((int) id).getAddress());
                    editor.putString("DEPARTMENT",brithRecordses.get((int)id).getDepartment());

                    //快递保存
                    editor.putString("deliveryway", brithRecordses.get((int)id).getDeliveryway());
                    editor.putString("consignee", brithRecordses.get((int) id).getConsignee());
                    editor.putString("ZXDH", brithRecordses.get((int) id).getZxdh());
                    editor.putString("DWDZ", brithRecordses.get((int) id).getDwdz());

                    editor.putString("remark",brithRecordses.get((int)id).getRemark());
                    Log.i("test", "getRemark" + brithRecordses.get((int) id).getRemark());

                    // BASEKEY is only written when the record has an id, so a record without one
                    // leaves the previous BASEKEY in the file.
                    if(brithRecordses.get((int)id).getId()!=null){
                        editor.putString("BASEKEY", brithRecordses.get((int)id).getId());
                    }
                    editor.putString("EDC",brithRecordses.get((int)id).getEDC());
                    editor.putString("pregnancydate",brithRecordses.get((int)id).getPregnancydate());
                    // commit writes synchronously, so the values are on disk before the next
                    // activity starts and reads them.
                    editor.commit();
                    Intent intent = null;
                    // Status "0" (submitted, not confirmed) and "2" (returned) go to the failure
                    // screen. Statuses "1" and "9", and any other value, go to
                    // Registration6Activity, which is told its caller through the "Activity"
                    // extra.
                    if ("0".equals(brithRecordses.get((int) id).getStatus()) || "2".equals(brithRecordses.get((int) id).getStatus())) { //提交失败的跳转到新的页面
                        intent = new Intent(context, BirthRegistrationResults4.class);
                    } else {
                        intent = new Intent(context, Registration6Activity.class);
                        intent.putExtra("Activity", "BirthRecordsActivity");
                    }
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * 获取列表信息
     */
    private void getListAdvanData() {
        // Appends one map per record and never clears ListAdvanData first, so a second call would
        // duplicate every row. A null list adds nothing.
        if (brithRecordses != null) {
            for (BrithRecords br : brithRecordses) {
                HashMap<String, Object> tempMap = new HashMap<String, Object>();
                String temp = null;
                //显示登记状态
                if ("1".equals(br.getStatus())) {
                    temp = "登记成功";
                    tempMap.put("text2_0", "");
                    tempMap.put("text2_1", temp);
                    tempMap.put("text2_2", "");
                    tempMap.put("text2_9", "");
                    tempMap.put("textview12",
                            "登记编号：" + br.getDjbh());
                } else if ("0".equals(br.getStatus())) {
                    temp = "提交未确认";
                    tempMap.put("text2_0", temp);
                    tempMap.put("text2_1", "");
                    tempMap.put("text2_2", "");
                    tempMap.put("text2_9", "");
                } else if ("9".equals(br.getStatus())) {
                    temp = "已提交，等待审核...";
                    tempMap.put("text2_0", "");
                    tempMap.put("text2_1", "");
                    tempMap.put("text2_2", "");
                    tempMap.put("text2_9", temp);
                } else if ("2".equals(br.getStatus())) {
                    temp = "退回";
                    tempMap.put("text2_0", "");
                    tempMap.put("text2_1", "");
                    tempMap.put("text2_2", temp);
                    tempMap.put("text2_9", "");
                }
                // getMan() and getWoman() are dereferenced with no check, so each record must
                // carry both.
                tempMap.put("text1", br.getMan().getName() + "/" + br.getWoman().getName() + " 生育登记");
                // Signdate takes priority over djrq. If both are null or empty, "text3" is not put
                // and the view shows empty text.
                if (br.getSigndate() != null && !"".equals(br.getSigndate())) {
                    tempMap.put("text3", br.getSigndate());
                } else if (br.getDjrq() != null && !"".equals(br.getDjrq()))
                    tempMap.put("text3", br.getDjrq());
                // The reason is shown for every status except "1" (registered).
                if (!"1".equals(br.getStatus())) {
                    tempMap.put("text4", br.getReason());
                }
                // Delivery way "02" shows only the courier labels without values, and takes the
                // address from dwdz. Any other way fills the courier company, tracking number,
                // recipient, phone and address from the record.
                if ("02".equals(br.getDeliveryway())) {
                    tempMap.put("kdgs", "快递公司：");
                    tempMap.put("kddh", "快递单号：");
                    tempMap.put("reicer", "收  件 人：");
                    tempMap.put("lxdh", "联系电话：");
                    tempMap.put("address", "收件地址：" + br.getDwdz());
                } else {
                    tempMap.put("kdgs", "快递公司：" + br.getKdgs());
                    tempMap.put("kddh", "快递单号：" + br.getExpressnum());
                    tempMap.put("reicer", "收  件 人：" + br.getConsignee());
                    tempMap.put("lxdh", "联系电话：" + br.getPhone());
                    tempMap.put("address", "收件地址：" + br.getAddress());
                }
                tempMap.put("station", "受理单位：" + br.getDepartment());
                tempMap.put("phone", "咨询电话：" + br.getZxdh());
                // An Integer drawable id, which SimpleAdapter binds to the ImageView item_rightimg
                // as an image resource.
                tempMap.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
                ListAdvanData.add(tempMap);
            }
        }
    }


    /**
     * AsyncTask 异步线程数据
     */
    public class RecordTask extends AsyncTask<Map<String, String>, String, Integer> {
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask runs the two in that
         * order.
         */
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is closed in onPostExecute through
            // DialogManage.closeProgressDialog, on both the success and the error paths.
            dialog = DialogManage.showProgressDialog(context, this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true); //将此任务取消
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Map<String, String>... params) {
            String url = SY.getURLSY0401();
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // getPublicMap returns a map whose "isOK" entry is an Integer status code.
            // onPostExecute treats 0 as success.
            return (Integer) resultData.get("isOK");
        }

        /**
         * 两项作判断：1、isOK返回信息；2、异常情况（即Error）
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOK) {
            if (isOK == 0) {
                // On success the list sits at data.body.list. It is serialised back to a JSON
                // string and parsed into BrithRecords objects.
                Map map = (Map) resultData.get("data");
                try {
                    String jsonString = JsonParser.map2Json(((Map) map.get("body")).get("list"));
                    brithRecordses = JsonParser.fromJson2BrithRecords(jsonString);
                    // A null parse result shows the "no records" placeholder. getListAdvanData
                    // then adds no rows because it checks for null.
                    if (brithRecordses == null) {
                        ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有找到登记记录");
                    }
                    getListAdvanData();

                } catch (JSONException e) {
                    // A parse failure is only printed, so brithRecordses and the rows keep
                    // whatever they held before.
                    e.printStackTrace();
                }
            } else {
                // On a nonzero code, the code and the "Error" text go to handleExceptions, and the
                // empty placeholder is shown.
                handleExceptions(isOK, resultData.get("Error").toString());
                ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_list, "没有找到登记记录");
            }
            // Notifying in both branches keeps the list in step with ListAdvanData, whichever
            // branch ran.
            adapterList.notifyDataSetChanged();
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOK);
        }
    }

}
