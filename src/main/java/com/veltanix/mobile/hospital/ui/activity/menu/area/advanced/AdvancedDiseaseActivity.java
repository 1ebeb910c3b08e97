/*
 * Requests the diseases that match a body part, a classification and symptom codes, then shows
 * them in an ExpandableListView with each disease as a group and its department names as children.
 * onCreate reads the codes from the intent and starts DiseaseTask. The task fetches in the
 * background; then, on the main thread, it parses the response into the parallel group and child
 * lists through addInfo and sets a new DiseaseAdapter over them. Tapping a department opens
 * AdvancedDoctorlistActivity with that name as the "department" extra.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SM;
import com.veltanix.android.domain.DiesaesDepartment;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 疾病推荐科室
 */
public class AdvancedDiseaseActivity extends BaseActivity {
	/**
	 * Request parameters, read from the starting intent in onCreate.
	 */
	private String partid, sex, classificcode, symptomcode;
	/**
	 * Optional symptoms from the "symptomlist" extra; doInBackground reads this field directly
	 * when it builds the URL.
	 */
	private List<String> SymptomList;

	private DiseaseTask task;
	private ExpandableListView ev;
	/**
	 * group holds disease names and child holds department lists; child entry i belongs to group
	 * entry i, a pairing that addInfo keeps and DiseaseAdapter depends on.
	 */
	private List<String> group;
	private List<List<String>> child;
	private DiseaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advanced_diease);
		initTitle("疾病推荐科室");

		ev = (ExpandableListView) findViewById(R.id.ev);
		Intent intent = getIntent();
		partid = intent.getStringExtra("partcode");
		sex = intent.getStringExtra("sex");
		classificcode = intent.getStringExtra("classificcode");
		symptomcode = intent.getStringExtra("symptomcode");

		// When a symptom list is present its toString is passed as the fifth argument; otherwise
		// an empty string is passed and SymptomList stays null.
		if (intent.getSerializableExtra("symptomlist") != null) {
			SymptomList = (List<String>) intent
					.getSerializableExtra("symptomlist");

			new DiseaseTask().execute(partid, classificcode, symptomcode, sex,
					SymptomList.toString());
		} else {
			new DiseaseTask().execute(partid, classificcode, symptomcode, sex,
					"");
		}
	}

	public class DiseaseTask extends AsyncTask<String, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			dialog = DialogManage.showProgressDialog(context, this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the progress dialog cancels task, with interruption, only when
					// task is set and not yet finished.
					if (task != null
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The URL is built from the part, classification and symptom codes, a fixed "1" and
			// the SymptomList field.
			String url = SM.getURLSM0601(params[0], params[1],
					params[2], "1", SymptomList);
			NetTool netTool = new NetTool();
			// resultData is written here on the background thread and read in onPostExecute, which
			// AsyncTask runs only after this method returns.
			resultData = netTool.getPublicMap(url);

			// isOK is the status from the network helper; 0 sends onPostExecute into parsing.
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOK) {
			// A non-zero status only closes the progress dialog and reports the error.
			if (isOK == 0) {
				Map tempMap = (Map) resultData.get("data");

				try {
					// The "list" entry under data.body is turned back into JSON and parsed into
					// DiesaesDepartment objects.
					String jsonString = JsonParser
							.map2Json(((Map) tempMap.get("body")).get("list"));
					List<DiesaesDepartment> diesaes = JsonParser
							.fromJson2Diesaes(jsonString);
					// An empty result sets no adapter, so the view shows nothing; a non-empty one
					// replaces group and child with new lists each time.
					if (diesaes.size() > 0) {
						group = new ArrayList<String>();
						child = new ArrayList<List<String>>();
						for (DiesaesDepartment str : diesaes) {
							int size = str.getDepartments().size();
							// The departments are copied to an array because addInfo takes
							// String[]; a disease with two departments gives a length-2 array and
							// a group with two children.
							String[] tstr = str.getDepartments().toArray(
									new String[size]);
							addInfo(str.getName(), tstr);
						}
						ev.setAdapter(new DiseaseAdapter());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed even after a parse error, because the catch only logs it.
				DialogManage.closeProgressDialog();
				super.onPostExecute(isOK);
			} else {
				DialogManage.closeProgressDialog();
				handleExceptions(isOK, resultData.get("Error").toString());
			}
		}
	}

	// 设置内容
	private void addInfo(String g, String[] c) {
		// The group and its child list are appended together, so both lists always have the same
		// length.
		group.add(g);
		List<String> childitem = new ArrayList<String>();
		for (int i = 0; i < c.length; i++) {
			childitem.add(c[i]);
		}
		child.add(childitem);
	}

	// 实现适配器，用于显示列表
	class DiseaseAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are unique only within a group, which is consistent with hasStableIds
			// returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Each call builds a new view and ignores convertView.
			String string = group.get(groupPosition);
			return getGenericView(string);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String string = child.get(groupPosition).get(childPosition);
			return getGeneric2View(string);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public TextView getGenericView(String s) {
			// Row height comes from these layout params as 160 pixels; group text is indented 100
			// px and child text 80 px.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(

			ViewGroup.LayoutParams.MATCH_PARENT, 160);
			TextView text = new TextView(AdvancedDiseaseActivity.this);
			text.setLayoutParams(lp);
			text.setHeight(30);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setPadding(100, 0, 36, 0);
			text.setText(s);
			return text;
		}

		public TextView getGeneric2View(String s) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(

			ViewGroup.LayoutParams.MATCH_PARENT, 160);
			final TextView text = new TextView(AdvancedDiseaseActivity.this);
			text.setLayoutParams(lp);
			text.setHeight(30);
			text.setTextColor(Color.BLUE);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setPadding(80, 0, 36, 0);
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							AdvancedDoctorlistActivity.class);
					// Passes the department name as it is shown; the doctor list screen reads it
					// from "department" as both its title and its query.
					intent.putExtra("department", text.getText().toString());
					startActivity(intent);
				}
			});
			text.setText(s);
			return text;
		}
	}
}
