/*
 * Lists the symptoms of one body-part sub-category and opens further symptoms for whichever one is
 * tapped. onCreate reads the part id, classification code and sex flag, turns the flag into "1" or
 * "0", and starts a PartSymptomTask with those values. When the task succeeds, symptomList is set
 * and one row per symptom is appended to ListAdvanData in the same order, so a tapped row's
 * position indexes its Symptom. The tap forwards that symptom's own part, classification and
 * symptom codes, together with the sex string, to AdvancedOtherSymptomActivity.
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
import com.veltanix.android.domain.Symptom;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AdvancedSymptomActivity extends BaseActivity {
    private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
    /**
     * This stays null until a fetch succeeds; rows, and therefore taps, exist only after it is
     * set.
     */
    private List<Symptom> symptomList;//症状集合
    private SimpleAdapter adapterList;
    private ListView lv;
    private PartSymptomTask task;
    private String partId;
    /**
     * The sex flag as the "1"/"0" string, used both in the request URL and in the Intent to the
     * next screen.
     */
    private String bodysex;
    private boolean sex;
    private String classificcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_classifics);
        initTitle("症状选择");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        partId = bundle.getString("bodyPartId");
        classificcode = bundle.getString("classificcode");
        sex = bundle.getBoolean("sex");
        if (sex == true) {
            bodysex = "1";
        } else {
            bodysex = "0";
        }
        task = new PartSymptomTask();
        // The arguments map in order to params[0..4] of doInBackground: part id, classification
        // code, the fixed values "1" and "5", then the sex string. Example: sex true gives bodysex
        // "1".
        task.execute(partId, classificcode, "1", "5", bodysex);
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

                // For a SimpleAdapter, arg3 is the row position, and rows were added in
                // symptomList order, so this is the tapped symptom.
                Symptom temp = symptomList.get((int) arg3);
                Intent mIntent = new Intent(context, AdvancedOtherSymptomActivity.class);
                // These codes come from the Symptom itself, not from the values this screen
                // received.
                mIntent.putExtra("bodyPartId", temp.getPartcode());
                // Sent as the "1"/"0" string rather than as the boolean read in onCreate.
                mIntent.putExtra("sex", bodysex);
                Log.i("AdvancedSymptomActivity", "&&" + sex);
                mIntent.putExtra("classificcode", temp.getClassificcode());
                mIntent.putExtra("symptomcode", temp.getSymptomcode());
                startActivity(mIntent);
            }
        });
    }


    public class PartSymptomTask extends AsyncTask<String, String, Integer> {
        private Map<String, Object> resultData;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(context, this);
            // Dismissing the dialog cancels an unfinished fetch; a cancelled AsyncTask never
            // reaches onPostExecute.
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
            // Builds the URL from all five execute arguments and fetches it off the main thread;
            // resultData is read later in onPostExecute.
            String url = SM.getURLSM0301(params[0], params[1], params[2], params[3], params[4]);
            NetTool net = new NetTool();
            resultData = net.getPublicMap(url);
            return (Integer) resultData.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A non-zero status only closes the progress dialog and reports the error.
            if (result == 0) {
                Map<String, Object> map = (Map<String, Object>) resultData.get("data");// 第一级
                try {
                    String json = JsonParser.map2Json(((Map<String, Object>) map.get("body")).get("list"));
                    // Replaces symptomList. If parsing throws, the previous value is kept, which
                    // is null on the first run.
                    symptomList = JsonParser.fromJson2Symptom(json);
                    if (symptomList.size() > 0) {
                        for (Symptom symptom : symptomList) {
                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("part", symptom.getSymptomname());
                            map1.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
                            ListAdvanData.add(map1);
                        }
                    } else {
                        // An empty result adds no rows; the dialog is closed and a toast is shown
                        // instead.
                        DialogManage.closeProgressDialog();
                        ToastUtil.showToast(context, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a parse error, so the list always redraws with the rows
                // collected so far.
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
