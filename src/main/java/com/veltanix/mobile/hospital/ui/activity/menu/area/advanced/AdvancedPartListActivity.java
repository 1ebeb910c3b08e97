/*
 * Lists the sub-parts of a chosen body part followed by the part itself, and opens
 * AdvancedSecondPartActivity for the picked row. onCreate reads partId, title and sex from the
 * extras, starts BodyPartTask and binds a SimpleAdapter to ListAdvanData. The task fetches through
 * SM.getURLSM0101, adds a row per sub-part of the first BodyPart returned, then a row for the
 * part's own name, and notifies the adapter. A tap resolves the part code, pads it to two
 * characters and sends it on with the title and sex.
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
import com.veltanix.android.domain.BodyPart;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.PropertyUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

public class AdvancedPartListActivity extends BaseActivity {
	/**
	 * Row data for the SimpleAdapter: a name under part and an arrow drawable under ITEM_RIGHTIMG.
	 * The adapter holds this same list, so rows are added in place and then notified.
	 */
	private List<HashMap<String, Object>> ListAdvanData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sub-parts in row order, so a sub-part row's id indexes this list; empty until the task
	 * succeeds.
	 */
	private List<BodyPart.SubpartEntity> subpartEntities = new ArrayList<BodyPart.SubpartEntity>();
	private SimpleAdapter adapterList;
	private String partId;
	private ListView lv;
	private String partName;
	private boolean sex;
	private BodyPartTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_advanced);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		partId = extras.getString("partId");
		initTitle(extras.getString("title"));
		partName = extras.getString("title");
		sex = extras.getBoolean("sex");
		new BodyPartTask().execute(partId);
		// Bound with the still-empty list, so the task's later additions appear once it calls
		// notifyDataSetChanged.
		adapterList = new SimpleAdapter(this, ListAdvanData,
				R.layout.list_view_style_sections, new String[] { "part",
						"ITEM_RIGHTIMG" }, new int[] { R.id.item_title,
						R.id.item_rightimg });

		lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long id) {
				TextView textView = (TextView) view
						.findViewById(R.id.item_title);
				String partTitle = (String) textView.getText();
				String bodyPartId;
				// A row titled with the parent part's name maps back to partId; any other row is a
				// sub-part looked up by its id, which for a SimpleAdapter is its position.
				if (partTitle.equals(partName)) {
					bodyPartId = partId;
				} else {
					bodyPartId = subpartEntities.get((int) id).getPartcode();
				}
				// One-character codes get a leading zero, so 5 becomes 05; longer codes pass
				// unchanged.
				if (bodyPartId.length() == 1) {
					bodyPartId = "0" + bodyPartId;
				}
				Intent intent = new Intent(context,
						AdvancedSecondPartActivity.class);
				intent.putExtra("bodyPartId", bodyPartId);
				intent.putExtra("title", partTitle);
				intent.putExtra("sex", sex);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads a comma-separated list of part names for partId from part.properties and appends one
	 * row per name.
	 */
	private void getListAdvanData() {
		Properties prop = PropertyUtil.loadConfig(context, "part.properties");
		String tempData = prop.getProperty(partId);
		// A missing or empty entry adds no rows.
		if (tempData != null && !tempData.isEmpty()) {
			String[] stringData = tempData.split(",");
			List<String> originalData = Arrays.asList(stringData);
			for (String part : originalData) {
				HashMap<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("part", part);
				tempMap.put("ITEM_RIGHTIMG",
						R.drawable.index_daozhen_jiantou);
				ListAdvanData.add(tempMap);
			}
		}
	}

	public class BodyPartTask extends AsyncTask<String, String, Integer> {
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
			// params[0] is the partId passed to execute in onCreate.
			String url = SM.getURLSM0101(params[0]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			// The full reply stays on the task for onPostExecute; only the isOK status crosses
			// back as the result.
			return (Integer) resultData.get("isOK");

		}

		@Override
		protected void onPostExecute(Integer isOK) {
			if (isOK == 0) {
				Map map = (Map) resultData.get("data");
				try {
					String jsonString;

					jsonString = JsonParser.map2Json(((Map) map.get("body"))
							.get("list"));
					List<BodyPart> BodyPartList = JsonParser
							.fromJson2BodyPart(jsonString);
					if (BodyPartList.size() > 0) {
						// Only the first BodyPart's sub-parts are used; replacing the reference
						// keeps row ids aligned with this list.
						subpartEntities = BodyPartList.get(0).getSubpart();
						for (BodyPart.SubpartEntity subpartEntity : subpartEntities) {
							HashMap<String, Object> tempMap = new HashMap<String, Object>();
							tempMap.put("part",
									subpartEntity.getPartname());
							tempMap.put("ITEM_RIGHTIMG",
									R.drawable.index_daozhen_jiantou);
							ListAdvanData.add(tempMap);
						}
					}
					// The parent part's own row follows the sub-parts and is matched by title on
					// tap; it is added even when the reply holds no BodyPart.
					HashMap<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("part", partName);
					tempMap.put("ITEM_RIGHTIMG",
							R.drawable.index_daozhen_jiantou);
					ListAdvanData.add(tempMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSON error, but only when isOK is 0.
				adapterList.notifyDataSetChanged();
			}
			// The dialog closes whatever isOK is; a non-zero status leaves the list as it was.
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOK);
		}
	}

}
