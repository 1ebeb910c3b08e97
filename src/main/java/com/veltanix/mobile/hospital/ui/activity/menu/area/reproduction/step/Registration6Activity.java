/*
 * Shows the last step of a registration for review by reading the man's, woman's and child's
 * details and delivery fields from shared preferences into read-only text views. The "Activity"
 * extra picks the source. From BirthRecordsActivity it reads the RECORDS file, whose nation and
 * marriage codes are turned into labels; otherwise it reads the SP file, whose values are shown as
 * stored. The back button either sends changed data with ChangeMessageTask, which on success
 * chains imageCheckTask, or starts imageCheckTask directly and opens MainActivity. init must run
 * before getData, since both read the sp field that init sets.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds the views, the chosen preferences file and four request maps shared by init, getData and
 * the two tasks.
 */
public class Registration6Activity extends BaseActivity {
	TextView manId, manName, manTime, manPhone, manNation,
			manMarriage, manLocation1, manLocation2, woId, woName,
			woTime, woPhone, woNation, woMarriage, woLocation1,
			woLocation2, chId, chName, chSex, chTimer, chRemarks, recivePhone,
			consignee, sjdz, remark;
	Button button;
	Intent mintent;
    SharedPreferences sp, records;
	Context ctx;
	/**
	 * Created empty in init and filled by getData; ChangeMessageTask receives them in the order
	 * man, woman, child, other.
	 */
	Map<String, String> man;
	Map<String, String> woman;
	Map<String, String> childen;
	Map<String, String> other;
	List<String> photo;
	/**
	 * Read from sp in init and again in getData, and the only parameter passed to imageCheckTask.
	 */
	String basekey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration6);
		mintent = getIntent();
		photo = new ArrayList<String>();
		mintent = getIntent();
		if (mintent.getStringExtra("Function") != null
				&& "modify".equals(mintent.getStringExtra("Function"))) {
			// When the Function extra is "modify", the RECORDS preferences are also opened into
			// records.
			records = context.getSharedPreferences("RECORDS", 0);
		}
		// Must run after mintent is set, because init branches on the Activity extra to choose
		// which preferences file becomes sp.
		init();
		button = (Button) findViewById(R.id.button_back);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mintent.getStringExtra("Activity") != null){
					if ("BirthRecordsActivity".equals(mintent
							.getStringExtra("Activity"))) {// 从历史登记跳转过来
						initTitle("历史登记");
						button.setVisibility(View.GONE);
						// The four maps hold only what getData has put into them, and their order
						// matters because ChangeMessageTask reads them by position.
						new ChangeMessageTask().execute(man,woman,childen,other);
					}
				}else{
				    // MainActivity opens at once without waiting for the request, so only the
				    // task's toast reports whether the confirmation succeeded.
				    new imageCheckTask().execute(basekey);
				    Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// Opened from the history list, the screen gets the history title and the back button is
		// hidden as soon as it is created.
		if (mintent.getStringExtra("Activity") != null
				&& "BirthRecordsActivity".equals(mintent
						.getStringExtra("Activity"))) {// 从历史登记跳转过来
			initTitle("历史登记");
			button.setVisibility(View.GONE);
		}
	}
	private void init() {
		man = new HashMap<String, String>();
		woman = new HashMap<String, String>();
		childen = new HashMap<String, String>();
		other = new HashMap<String, String>();

		manId = (TextView) findViewById(R.id.man_id);
		manMarriage = (TextView) findViewById(R.id.man_marriage);
		manName = (TextView) findViewById(R.id.man_name);
		manPhone = (TextView) findViewById(R.id.man_phone);
		manTime = (TextView) findViewById(R.id.man_time);
		manNation = (TextView) findViewById(R.id.man_nation);
		manLocation1 = (TextView) findViewById(R.id.man_locatin1);
		manLocation2 = (TextView) findViewById(R.id.man_locatin2);

		recivePhone = (TextView)findViewById(R.id.et_recivephone);
		consignee = (TextView)findViewById(R.id.et_consignee);
		sjdz = (TextView)findViewById(R.id.et_sjdz);
		remark = (TextView)findViewById(R.id.et_remark);
		
		woId = (TextView) findViewById(R.id.wo_id);
		woMarriage = (TextView) findViewById(R.id.wo_marriage);
		woName = (TextView) findViewById(R.id.wo_name);
		woNation = (TextView) findViewById(R.id.wo_nation);
		woPhone = (TextView) findViewById(R.id.wo_phone);
		woTime = (TextView) findViewById(R.id.wo_time);
		woLocation1 = (TextView) findViewById(R.id.wo_locatin1);
		woLocation2 = (TextView) findViewById(R.id.wo_locatin2);

		chId = (TextView) findViewById(R.id.et_child_id);
		chName = (TextView) findViewById(R.id.et_child_name);
		chRemarks = (TextView) findViewById(R.id.et_child_remarks);
		chTimer = (TextView) findViewById(R.id.tv_child_timer);
		chSex = (TextView) findViewById(R.id.et_child_sex);

		ctx = this;
		if (mintent.getStringExtra("Activity") != null) {
			if ("BirthRecordsActivity".equals(mintent.getStringExtra("Activity"))) {
				// History records store nation and marriage as codes, so both are converted to
				// labels before display.
				sp = ctx.getSharedPreferences("RECORDS", 0);
				String[] nationName = getResources().getStringArray(
						R.array.nationtrue);
				// An empty stored nation leaves the label blank; any other value must parse as an
				// integer, or parseInt throws.
				if ("".equals(sp.getString("MAN_NATION", "1")) || sp.getString("MAN_NATION", "1") == null) {

				} else {
					int mindex = Integer
							.parseInt(sp.getString("MAN_NATION", "1"));
					// codes above 90 are shifted down by 41 to index the nation array
					if (mindex > 90) {
						mindex -= 41;
					}
					// Example: code "1" shows nationName[0]; code "97" becomes 56 and shows
					// nationName[55].
					manNation.setText(nationName[mindex - 1]);
				}
				Log.i("test", "mana:" + sp.getString("MAN_NATION", ""));
				// Codes 21, 23 and 25 become marriage labels; any other value, including an empty
				// one, is shown as stored.
				String tempw = sp.getString("WO_MARRIAGE", "");
				switch (tempw) {
				case "21":
					tempw = "初婚";
					break;
				case "23":
					tempw = "再婚";
					break;
				case "25":
					tempw = "复婚";
					break;
				}
				String tempm = sp.getString("MAN_MARRIAGE", "");
				switch (tempm) {
				case "21":
					tempm = "初婚";
					break;
				case "23":
					tempm = "再婚";
					break;
				case "25":
					tempm = "复婚";
					break;
				}
				manMarriage.setText(tempm);
				if ("".equals(sp.getString("WO_NATION", "1")) || sp.getString("WO_NATION", "1") == null) {

				} else {
					int index = Integer
							.parseInt(sp.getString("WO_NATION", "1"));
					if (index > 90) {
						index -= 41;
					}
					woNation.setText(nationName[index - 1]);
				}
				Log.i("test", "wona:" + sp.getString("WO_NATION", ""));

				woMarriage.setText(tempw);
				consignee.setText(sp.getString("consignee", ""));
				sjdz.setText(sp.getString("address", ""));
				remark.setText(sp.getString("remark", ""));
				recivePhone.setText(sp.getString("phone", ""));
			}
		}else{
            // Here the SP file already holds nation and marriage as display text, so they are set
            // without conversion.
            sp = ctx.getSharedPreferences("SP", 0);
			manNation.setText(sp.getString("MAN_NATION", ""));
			manMarriage.setText(sp.getString("MAN_MARRIAGE", ""));
			woNation.setText(sp.getString("WO_NATION", ""));
			woMarriage.setText(sp.getString("WO_MARRIAGE", ""));
			consignee.setText(sp.getString("consignee", ""));
			sjdz.setText(sp.getString("address", ""));
			recivePhone.setText(sp.getString("phone", ""));
			remark.setText(sp.getString("remark", ""));
		}
		// The fields below have the same keys in both files, so they are read from whichever file
		// sp points to.
		basekey = sp.getString("BASEKEY","");
		manName.setText(sp.getString("MAN_NMAE", ""));
		manId.setText(sp.getString("MAN_ID", ""));
		manPhone.setText(sp.getString("MAN_PHONE", ""));
		manTime.setText(sp.getString("MAN_TIME", ""));
		manLocation1.setText(sp.getString("MAN_LOCATION1", ""));
		manLocation2.setText(sp.getString("MAN_LOCATION2", ""));

		// CH_SEX "1" shows the male label and "2" the female label; anything else leaves the view
		// blank.
		if ("1".equals(sp.getString("CH_SEX", ""))) {
			chSex.setText("男");
		} else if ("2".equals(sp.getString("CH_SEX", ""))) {
			chSex.setText("女");
		} else {
			chSex.setText("");
		}
		// A missing child key shows a single space rather than an empty string.
		chTimer.setText(sp.getString("CH_BIRTHDAY", " "));
		chName.setText(sp.getString("CH_NMAE", " "));
		chRemarks.setText(sp.getString("CH_REMARK", " "));
		chId.setText(sp.getString("CH_ID", " "));

		woName.setText(sp.getString("WO_NMAE", ""));
		woId.setText(sp.getString("WO_ID", ""));
		woPhone.setText(sp.getString("WO_PHONE", ""));
		woTime.setText(sp.getString("WO_TIME", ""));
		woLocation1.setText(sp.getString("WO_LOCATION1", ""));
		woLocation2.setText(sp.getString("WO_LOCATION2", ""));
		
	}

	/**
	 * Fills the four request maps from sp, turning the stored marriage labels back into codes 10,
	 * 21, 23 and 25; an unknown label sends an empty code. Existing keys are overwritten, so
	 * calling it again replaces entries instead of adding more.
	 */
	public void getData() {
		basekey = sp.getString("BASEKEY","");
		man.put("sfzh", sp.getString("MAN_ID", ""));
		man.put("nationName", sp.getString("MAN_NATION", ""));
		String manMarriage = "";
		switch (sp.getString("MAN_MARRIAGE", "")) {
		case "未婚":
			manMarriage = "10";
			break;
		case "初婚":
			manMarriage = "21";
			break;
		case "再婚":
			manMarriage = "23";
			break;
		case "复婚":
			manMarriage = "25";
			break;
		}
		man.put("marriage", manMarriage);
		man.put("nation", sp.getString("MAN_NATION_NUM", ""));
		man.put("marriagedate", sp.getString("MAN_TIME", ""));
		man.put("census", sp.getString("MAN_LOCATION1", ""));
		man.put("mobile", sp.getString("MAN_PHONE", ""));
		man.put("name", sp.getString("MAN_NMAE", ""));
		man.put("residence", sp.getString("MAN_LOCATION2", ""));

		woman.put("sfzh", sp.getString("WO_ID", ""));
		woman.put("nationName", sp.getString("WO_NATION", ""));
		String womanMarriage = sp.getString("WO_MARRIAGE", "");
		String wM = "";

		// The woman's label is first mapped to an index, with -1 for unknown. That index matches
		// no case and leaves wM empty, so the result is the same as the man's direct mapping.
		int index = -1;
		switch (womanMarriage) {
		case "未婚":
			index = 0;
			break;
		case "初婚":
			index = 1;
			break;
		case "再婚":
			index = 2;
			break;
		case "复婚":
			index = 3;
			break;
		}
		switch (index) {
		case 0:
			wM = "10";
			break;
		case 1:
			wM = "21";
			break;
		case 2:
			wM = "23";
			break;
		case 3:
			wM = "25";
			break;
		}
		woman.put("marriage", wM);

		woman.put("nation", sp.getString("WO_NATION_NUM", ""));
		woman.put("marriagedate", sp.getString("WO_TIME", ""));
		woman.put("census", sp.getString("WO_LOCATION1", ""));
		woman.put("mobile", sp.getString("WO_PHONE", ""));
		woman.put("name", sp.getString("WO_NMAE", ""));
		woman.put("residence", sp.getString("WO_LOCATION2", ""));

		childen.put("name", sp.getString("CH_NMAE", ""));
		childen.put("sfzh", sp.getString("CH_ID", ""));
		childen.put("birthday", sp.getString("CH_BIRTHDAY", ""));
		childen.put("marriage", "0");
		// Sex is sent as "2" only when stored as "2"; any other value, even an empty one, is sent
		// as "1".
		if ("2".equals(sp.getString("CH_SEX", ""))) {
			childen.put("sex", "2");
		} else {
			childen.put("sex", "1");
		}
		// Example: CH_DJHC "3" sends djhc 3 with the child and 4 with other; a missing key gives 1
		// and 2. A non-numeric value makes parseInt throw.
		int hc = Integer.parseInt(sp.getString("CH_DJHC", "1"));
		childen.put("djhc", hc + "");

		other.put("consignee", sp.getString("consignee", ""));
		other.put("deliveryway", sp.getString("deliveryway", ""));
		other.put("phone", sp.getString("phone", ""));
		other.put("EDC", sp.getString("EDC", ""));
		other.put("ZXDH", sp.getString("ZXDH", ""));
		other.put("BLDZ", sp.getString("BLDZ", ""));
		other.put("JG_ID", sp.getString("JG_ID", ""));
		other.put("JG_AREACODE", sp.getString("JG_AREACODE", ""));
		other.put("pregnancydate", sp.getString("pregnancydate", ""));
		other.put("djhc", "" + (hc + 1));
		

	}

	
	
	/**
	 * Sends the confirmation request for one basekey and reports the outcome with a toast.
	 */
	public class imageCheckTask extends AsyncTask<String, String, Integer> {
		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the basekey. The URL is built from it and fetched in the background,
			// and the result map is kept for onPostExecute.
			String url = SY.getURLSY0601(params[0]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOK) {
			// isOK 0 is the success path; any other value shows the failure toast and does not
			// close the progress dialog.
			switch (isOK) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) resultData.get("data");
				try {
					// If converting body.list throws JSONException, the stack trace is printed and
					// the success toast skipped, but the dialog is still closed below.
					JsonParser.map2Json(((Map<String, Object>) (map.get("body"))).get("list"));
					ToastUtil.showToast(context, "确认提交信息成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogManage.closeProgressDialog();
				super.onPostExecute(isOK);
				break;
			default:
				ToastUtil.showToast(context, "确认提交信息失败");
				break;
			}
		}
	}
	
	
	
	/**
	 * Sends the edited man, woman, child and other maps, and on success starts the confirmation
	 * request.
	 */
	public class ChangeMessageTask extends AsyncTask<Map<String,String>, String, Integer> {

		private Dialog dialog;
		private Map<String, Object> resultData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Map<String, String>... params) {
			// Parameters are read by position as man, woman, child, other, matching the order in
			// the click handler's execute call.
			String url = SY.getURLSY0201(params[0], params[1], params[2], params[3]);
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer isOK) {
			switch (isOK) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) resultData.get("data");
				try {
					JsonParser.map2Json(((Map<String, Object>) (map.get("body"))).get("list"));
					// Confirmation starts only after the change succeeds and body.list converts
					// without error.
					new imageCheckTask().execute(basekey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogManage.closeProgressDialog();
				super.onPostExecute(isOK);
				break;
			// A non-zero isOK ends without a toast, without closing the dialog and without
			// starting confirmation.
			default:
				break;
			}
		}
	}
}
