/*
 * Shows the sub-categories of one body part and opens the symptom list for whichever one the user
 * taps. onCreate reads the part id, title and sex from the launching Intent, starts a BodyPartTask
 * to fetch the part data, and binds ListAdvanData to the list view. When the fetch succeeds,
 * onPostExecute fills classificsEntities and adds one row per entity to ListAdvanData in the same
 * order, so a row's position is also the index of its entity. A tap sends the part id, the sex
 * flag and the tapped entity's code to AdvancedSymptomActivity.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SM;
import com.veltanix.android.domain.LittleBodyPart;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AdvancedSecondPartActivity extends BaseActivity {
    /**
     * Row maps for the SimpleAdapter: "part" holds the label and "ITEM_RIGHTIMG" the arrow
     * drawable; rows are added only in onPostExecute and stay parallel to classificsEntities.
     */
    private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter adapterList;
    private ListView lv;
    private BodyPartTask task;
    private boolean sex;
    private String partId;
    private String classificcode;
    private String partName;

    /**
     * Sub-categories of the chosen body part. The list is empty until a fetch succeeds, so no rows
     * exist and no click can index it before then.
     */
    private List<LittleBodyPart.ClassificsEntity> classificsEntities = new ArrayList<LittleBodyPart.ClassificsEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_second_part);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        partId = bundle.getString("bodyPartId");
        initTitle(bundle.getString("title"));
        partName = bundle.getString("title");
        sex = bundle.getBoolean("sex");
        task = new BodyPartTask();
        // The task starts before the adapter exists; this works because onPostExecute runs on the
        // main thread only after onCreate has returned.
        task.execute(partId);
        Log.i("mpartId", partId + "");
        adapterList = new SimpleAdapter(this, ListAdvanData,
                R.layout.list_view_style_sections,
                new String[]{"part", "ITEM_RIGHTIMG"},
                new int[]{R.id.item_title, R.id.item_rightimg});
        lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(adapterList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView tv = (TextView) arg1.findViewById(R.id.item_title);
                String mtext = (String) tv.getText();
                // SimpleAdapter reports the position as the row id, so arg3 indexes
                // classificsEntities at the entity shown in that row.
                classificcode = classificsEntities.get((int) arg3).getCode();
                Intent mIntent = new Intent(context, AdvancedSymptomActivity.class);
                mIntent.putExtra("bodyPartId", partId);
                mIntent.putExtra("sex", sex);
                mIntent.putExtra("classificcode", classificcode);
                startActivity(mIntent);
            }
        });
    }


    public class BodyPartTask extends AsyncTask<String, String, Integer> {
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, this);
            // Dismissing the progress dialog cancels an unfinished fetch with interruption; a
            // cancelled AsyncTask skips onPostExecute, so the list stays empty.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null
                            && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the part id given to execute. The URL is built and fetched on the
            // background thread, and resultData is kept for onPostExecute to read.
            String url = SM.getURLSM0201(params[0]);
            NetTool net = new NetTool();
            resultData = net.getPublicMap(url);
            // The "isOK" entry is the status that onPostExecute checks, where 0 means success.
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A non-zero status only closes the progress dialog and reports the error.
            if (result == 0) {
                Map<String, Object> map = (Map<String, Object>) resultData.get("data");// 第一级
                try {
                    // Serializes data.body.list back to JSON so it can be parsed into
                    // LittleBodyPart objects.
                    String json = JsonParser.map2Json(((Map<String, Object>) map.get("body")).get("list"));
                    List<LittleBodyPart> BodyPartList = JsonParser.fromJson2LittleBodyPart(json);

                    if (BodyPartList.size() > 0) {
                        //partcode长度为两位时取最后一项的分类，否则取第一项
                        if (partId.length() == 2) {
                            // Example: a partId of "12" with three parts takes index 2, while a
                            // partId of "1201" takes index 0.
                            classificsEntities = BodyPartList.get(BodyPartList.size() - 1).getClassifics();
                        } else {
                            classificsEntities = BodyPartList.get(0).getClassifics();
                        }

                        for (LittleBodyPart.ClassificsEntity classificsEntity : classificsEntities) {
                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("part", classificsEntity.getName());
                            map1.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
                            ListAdvanData.add(map1);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even when parsing threw, so the list is redrawn with whatever rows
                // were added before the failure.
                adapterList.notifyDataSetChanged();
                DialogManage.closeProgressDialog();
                super.onPostExecute(result);
            } else {
                DialogManage.closeProgressDialog();
                // Passes the status and the server's "Error" text to the base activity's handler.
                handleExceptions(result, resultData.get("Error").toString());
            }
        }
    }

}
