/*
 * Lets the user tick one or more sub-symptoms and passes their codes to the disease screen.
 * onCreate reads the part, sex, classification and symptom codes from the Intent, and an AsyncTask
 * fetches matching sub-symptoms through SM.getURLSM0501 and NetTool to fill the ListView. Row taps
 * toggle a checkbox and record it by position in OtherSymptomAdapter's static selection map. The
 * next button reads that map back and maps checked positions to codes from otherSymptomList.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.android.adapter.OtherSymptomAdapter;
import com.veltanix.android.createUrl.bodyUrl.SM;
import com.veltanix.android.domain.OtherSymptom;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 其他症状二级目录页
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class AdvancedOtherSymptomActivity extends BaseActivity {
	private Button btnnext;
	private String partid;
	private String sex;
	private String classificcode;
	private String symptomcode;

	private OtherSymptomAdapter mAdapter;
	// Symptom names shown by the adapter, in the same order as otherSymptomList, so one row
	// position indexes both.
	private ArrayList<String> list = new ArrayList<String>();
	// Set only by a successful fetch; the next button turns checked positions into symptom codes
	// through it.
	private List<OtherSymptom> otherSymptomList;
	private ListView lv;
	private OtherSymptomTask task;
	private int checkNum;// 记录选中的条目数量

	private TextView tv_show;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_other_syptom);
		initTitle("症状选择");
		btnnext = (Button) findViewById(R.id.button);
		lv = (ListView) findViewById(R.id.lv);

		Intent intent = getIntent();
		partid = intent.getStringExtra("bodyPartId");
		sex = intent.getStringExtra("sex");
		classificcode = intent.getStringExtra("classificcode");
		symptomcode = intent.getStringExtra("symptomcode");
		// Loads the sub-symptoms for this part, classification, symptom and sex.
		new OtherSymptomTask().execute(partid, classificcode, symptomcode, sex);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each row view carries its OtherSymptomAdapter.ViewHolder as its tag, so a tap
				// anywhere on the row flips that row's checkbox.
				OtherSymptomAdapter.ViewHolder holder = (OtherSymptomAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();
				// The selection map is reached statically and keyed by list position; the next
				// button reads this same map.
				OtherSymptomAdapter.getIsSelected().put(position,
						holder.cb.isChecked());

				if (holder.cb.isChecked()) {
					checkNum++;
				} else {
					checkNum--;
				}
			}
		});

		btnnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Map<Integer, Boolean> checkMap = OtherSymptomAdapter
						.getIsSelected();
				List<String> symptomlist = new ArrayList<String>();
				// Walks positions 0 to size-1, so it relies on the map holding an entry for each
				// position from 0 that matches otherSymptomList; with nothing checked an empty
				// list is still sent.
				for (int i = 0; i < checkMap.size(); i++) {
					if (checkMap.get(i)) {
						symptomlist.add(otherSymptomList.get(i)
								.getSymptomcode());
						Log.i("test", "add:" + i);
					}
				}
				Intent intent = new Intent(context,
						AdvancedDiseaseActivity.class);
				// The ArrayList is Serializable, so the codes travel as one extra; note that
				// partid goes out under the key partcode, not bodyPartId.
				intent.putExtra("symptomlist", (Serializable) symptomlist);
				intent.putExtra("partcode", partid);
				intent.putExtra("classificcode", classificcode);
				intent.putExtra("sex", sex);
				intent.putExtra("symptomcode", symptomcode);
				startActivity(intent);
			}
		});

	}

	public class OtherSymptomTask extends AsyncTask<String, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
				}
			});

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params arrive in the order given to execute: part id, classification code, symptom
			// code, sex.
			String url = SM.getURLSM0501(params[0], params[1],
					params[2], params[3]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			// resultData stays on the task so onPostExecute, on the UI thread, can read its data
			// or Error entry.
			return (Integer) resultData.get("isOK");

		}

		@Override
		protected void onPostExecute(Integer isOK) {
			// A non-zero status only closes the progress dialog and reports the error.
			if (isOK == 0) {
				Map map = (Map) resultData.get("data");
				try {
					String jsonString;

					// Re-serializes data.body.list to a JSON string so JsonParser can build
					// OtherSymptom objects from it.
					jsonString = JsonParser.map2Json(((Map) map.get("body"))
							.get("list"));
					otherSymptomList = JsonParser
							.fromJson2OtherSymptom(jsonString);
					// With an empty result no adapter is set and the ListView is not made visible,
					// though the dialog still closes.
					if (otherSymptomList.size() > 0) {
						// Cleared first so a repeated load does not append duplicate names.
						list.clear();
						for (OtherSymptom otherSymptom : otherSymptomList) {
							list.add(otherSymptom.getSymptomname());
						}

						mAdapter = new OtherSymptomAdapter(list,
								AdvancedOtherSymptomActivity.this);
						lv.setAdapter(mAdapter);
						lv.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					// A parse error is only printed; the progress dialog is still closed below.
					e.printStackTrace();
				}
				DialogManage.closeProgressDialog();
				super.onPostExecute(isOK);
			} else {
				DialogManage.closeProgressDialog();
				handleExceptions(isOK, resultData.get("Error").toString());
			}

		}
	}

}
