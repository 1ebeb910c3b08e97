/*
 * Collects the registration place and two dates for one step of a multi-step registration, then
 * uploads everything the steps saved. The user fills the qxdz row, then xzdz, then bldw by opening
 * LocationActivity for each; onActivityResult stores the returned codes and names, and onResume
 * enables the next row once the one before it has text. The save button writes these picks and
 * dates to the "SP" preferences. getData then rebuilds the man, woman, child and other maps from
 * that same store. Outside modify mode, BrithTask sends the four maps and stores the returned id
 * as BASEKEY, while Registration1Activity opens as soon as bldw has a value.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.createUrl.bodyUrl.SY;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.myview.SwichView;
import com.veltanix.utils.network.NetTool;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 登记地点与预产期填写页面
 */
public class Registration5Activity extends BaseActivity implements OnClickListener{
	Intent mintent;
	SwichView swichView;
	/**
	 * Shared "SP" store that earlier steps write to; this screen adds its own keys to it and
	 * getData reads all of them back.
	 */
	private SharedPreferences sp;
	
	LinearLayout linearLayout;
	TextView pregnancydate, EDC, qxdz, xzdz, sqmc, bldw;
	String code1, code2, code3, code4, zxdh, bldz, id; //code1-code4 记录各个地址的CODE码
	LinearLayout llqxdz, llbldw, llsqmc, llxzdz;
	TextView tv1, tv2, tv3; //地址项前的标签
	Button button;
	/**
	 * Filled by getData and passed to BrithTask in this order; the task reads them by position, so
	 * the order must match.
	 */
	Map<String, String> man, woman, child, other;
	/**
	 * Used only in modify mode, to prefill the two dates from the separate "RECORDS" store.
	 */
	private SharedPreferences records;
	String basekey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration5);
		init();

		// 获取intent
		mintent = getIntent();

		//修改模式下，读取之前保存的信息
		if(mintent.getStringExtra("Function") != null){
			// Modify mode prefills only EDC and pregnancydate. The place rows stay empty until
			// picked again.
			if(("modify").equals(mintent.getStringExtra("Function"))){
				records = context.getSharedPreferences("RECORDS", Context.MODE_PRIVATE);
				EDC.setText(records.getString("EDC", ""));
				Log.i("test", "@@"+records.getString("EDC", ""));
				pregnancydate.setText(records.getString("pregnancydate",""));
				Log.i("test", "@@"+records.getString("pregnancydate",""));
			}
		}
		Intent intent = getIntent();
		// A value from the caller only overwrites a code when present. code1 seeds the CODE extra
		// sent when the xzdz picker opens.
		if(intent.getStringExtra("CODE1") != null){
			code1 = intent.getStringExtra("CODE1");
		}
		if(intent.getStringExtra("CODE2") != null){
			code2 = intent.getStringExtra("CODE2");
		}
		if(intent.getStringExtra("CODE3") != null){
			code3 = intent.getStringExtra("CODE3");
		}

		pregnancydate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDate(pregnancydate);
				
			}
		});
		EDC.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDate(EDC);
				
			}
		});	
		
		button = (Button)findViewById(R.id.button_back);
		// Stays disabled until onResume finds xzdz filled, so saving needs at least the first two
		// place rows.
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The values are committed before getData runs, because getData reads EDC, ZXDH,
				// BLDZ, JG_ID, JG_AREACODE and pregnancydate back from sp rather than from the
				// views.
				Editor editor = sp.edit();
				
				editor.putString("JG_ID", id);
				editor.putString("JG_AREACODE", code4);
				
				if(pregnancydate.getText() != null){
					editor.putString("pregnancydate", pregnancydate.getText().toString());
				}
				if(EDC.getText() != null){
					editor.putString("EDC", EDC.getText().toString());
				}
				editor.putString("ZXDH", zxdh);
				editor.putString("BLDZ", bldz);
				
				editor.commit();
				
				getData();
				
				Intent intent = new Intent(context, Registration1Activity.class);
				// Modify mode only forwards the flag and skips the upload. Otherwise the upload
				// starts only when a bldw name exists.
				if(mintent.getStringExtra("Function") != null){
					if(("modify").equals(mintent.getStringExtra("Function"))){
						intent.putExtra("Function", "modify");
					}
				}else{
					if(bldw.getText() != null && !("").equals(bldw.getText().toString())){
						new BrithTask().execute(man, woman, child, other);
					}
				}
				// The next screen opens right after the task is started, without waiting for its
				// result, so the success or failure toast may appear over Registration1Activity.
				if(bldw.getText() != null && !("").equals(bldw.getText().toString())){
					context.startActivity(intent);
				}else{
					ToastUtil.showToast(context, "登记地点不允许为空");
				}
				
			}
		});
		this.initTitle("登记地点(4/6)");
	}
	/**
	 * Must run before anything else in onCreate touches the views or sp, since every field used
	 * later is assigned here.
	 */
	private void init() {
		
		man = new HashMap<String, String>();
		woman = new HashMap<String, String>();
		child = new HashMap<String, String>();
		other = new HashMap<String, String>();
		
		sp = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		
		swichView = (SwichView)findViewById(R.id.check);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		pregnancydate = (TextView)findViewById(R.id.pregnancydate);
		EDC = (TextView)findViewById(R.id.EDC);
		llqxdz = (LinearLayout)findViewById(R.id.llqxdz);
		llbldw = (LinearLayout)findViewById(R.id.llbldw);
		llsqmc = (LinearLayout)findViewById(R.id.llsqmc);
		llxzdz = (LinearLayout)findViewById(R.id.llxzdz);
		qxdz = (TextView)findViewById(R.id.tv_qxdz);
		xzdz = (TextView)findViewById(R.id.tv_xzdz);
		sqmc = (TextView)findViewById(R.id.tv_sqmc);
		bldw = (TextView)findViewById(R.id.tv_bldw);
		tv1 = (TextView)findViewById(R.id.tv_1);
		tv2 = (TextView)findViewById(R.id.tv_2);
		tv3 = (TextView)findViewById(R.id.tv_3);
		llqxdz.setOnClickListener(this);
		llbldw.setOnClickListener(this);
		// The bldw, sqmc and xzdz rows start disabled. onResume enables xzdz after qxdz and bldw
		// after xzdz, which enforces the picking order.
		llbldw.setEnabled(false);
		llsqmc.setOnClickListener(this);
		llsqmc.setEnabled(false);
		llxzdz.setOnClickListener(this);
		llxzdz.setEnabled(false);
	}
	
	/**
	 * Opens a date picker preset to today and writes the chosen date into the given TextView.
	 * pregnancydate and EDC share it.
	 */
	private void mDate(final TextView timer){
		
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		//获取年月日
		final int year = d.get(Calendar.YEAR);
		final int month = d.get(Calendar.MONTH);
		final int day = d.get(Calendar.DAY_OF_MONTH);
		
        DatePickerDialog dlg = new DatePickerDialog(Registration5Activity.this, new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	// monthOfYear is zero-based, hence +1; a picked monthOfYear of 2 is written as 3.
            	// Month and day are not zero-padded.
            	timer.setText(Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth));

            }
        }, year, month, day);
        
        dlg.show();
    	
	}

	@Override
	public void onClick(View v) {
		// The Step extra and the request code match (1, 2, 4), and onActivityResult switches on
		// that code. CODE carries the parent selection: empty for the first row, code1 for xzdz,
		// code2 for bldw.
		Intent intent = new Intent(this, LocationActivity.class);
		
		switch(v.getId()){
		
		case R.id.llqxdz:
			intent.putExtra("Step", "1");
			intent.putExtra("CODE", "");
			startActivityForResult(intent, 1);
			break;
		case R.id.llxzdz:
			intent.putExtra("Step", "2");
			intent.putExtra("CODE", code1);
			startActivityForResult(intent, 2);
			break;
		case R.id.llbldw:
			intent.putExtra("Step", "4");
			intent.putExtra("CODE", code2);
			startActivityForResult(intent, 4);
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves all state untouched.
		if(data != null){
			switch(requestCode){
			// A new qxdz choice clears every later row and its codes and disables bldw and the
			// save button. onResume then runs and re-enables only what the new state allows.
			case 1:
				if(data.getStringExtra("CODE1") != null){
					code1 = data.getStringExtra("CODE1");
				}
				qxdz.setText(data.getStringExtra("NAME"));
				Log.i("test", "case1"+code1);
				xzdz.setText("");
				sqmc.setText("");
				bldw.setText("");
				code2 = null;
				code4 = null;
				id = null;
				llbldw.setEnabled(false);
				button.setEnabled(false);
				
				break;
			// A new xzdz choice clears the sqmc and bldw text; code4, id, zxdh and bldz keep their
			// earlier values.
			case 2:
				if(data.getStringExtra("CODE2") != null){
					code2 = data.getStringExtra("CODE2");
				}
				xzdz.setText(data.getStringExtra("NAME"));
				sqmc.setText("");
				bldw.setText("");
				
				break;
			// The bldw pick supplies the institution id, area code, ZXDH and BLDZ that the save
			// button stores under JG_ID, JG_AREACODE, ZXDH and BLDZ.
			case 4:
				if(data.getStringExtra("CODE4") != null){
					code4 = data.getStringExtra("CODE4");
				}
				if(data.getStringExtra("ID") != null){
					id = data.getStringExtra("ID");
				}
				if(data.getStringExtra("ZXDH") != null){
					zxdh = data.getStringExtra("ZXDH");
				}
				if(data.getStringExtra("BLDZ") != null){
					bldz = data.getStringExtra("BLDZ");
				}
				bldw.setText(data.getStringExtra("NAME"));
				
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!("").equals(qxdz.getText()) && qxdz.getText()!=null){
			llxzdz.setEnabled(true);
			tv1.setTextColor(Color.BLACK);
		}
		if(!("").equals(xzdz.getText()) && xzdz.getText() != null){
		}
		if(xzdz.getText() != null && !("").equals(xzdz.getText().toString())){
			llbldw.setEnabled(true);
			tv3.setTextColor(Color.BLACK);
			button.setEnabled(true);
		}
		
	}
	
	/**
	 * Reads keys saved by earlier steps from sp into the four maps. Missing keys become empty
	 * strings, and the maps are overwritten on each save.
	 */
	public void getData(){
		
		
		man.put("sfzh", sp.getString("MAN_ID", ""));
		man.put("nationName", sp.getString("MAN_NATION", ""));
		String mM = "";
		// An unmatched or missing label leaves mM as "". For example, 再婚 gives "23".
		switch(sp.getString("MAN_MARRIAGE", "")){
		case "初婚":
			mM = "21";
			break;
		case "再婚":
			mM = "23";
			break;
		case "复婚":
			mM = "25";
			break;
		}
		man.put("marriage", mM);
		man.put("nation", sp.getString("MAN_NATION_NUM", ""));
		man.put("marriagedate", sp.getString("MAN_TIME", ""));
		man.put("census",sp.getString("MAN_LOCATION1", ""));
		man.put("mobile", sp.getString("MAN_PHONE", ""));
		man.put("name", sp.getString("MAN_NMAE", ""));
		man.put("residence",sp.getString("MAN_LOCATION2", ""));
		
		//输出各变量
		if(Log.isLoggable("Reg5", Log.DEBUG)){
			Log.i("Reg5m", "sfzh:"+sp.getString("MAN_ID", ""));
			Log.i("Reg5m", "nationName:"+sp.getString("MAN_NATION", ""));
			Log.i("Reg5m", "marriage:"+mM);
			Log.i("Reg5m", "nation:"+sp.getString("MAN_NATION_NUM", ""));
			Log.i("Reg5m", "marriagedate:"+sp.getString("MAN_TIME", ""));
			Log.i("Reg5m", "census:"+sp.getString("MAN_LOCATION1", ""));
			Log.i("Reg5m", "mobile:"+sp.getString("MAN_PHONE", ""));
			Log.i("Reg5m", "name:"+sp.getString("MAN_NMAE", ""));
			Log.i("Reg5m", "residence:"+sp.getString("MAN_LOCATION2", ""));
		}
		
		woman.put("sfzh", sp.getString("WO_ID", ""));
		woman.put("nationName", sp.getString("WO_NATION", ""));
		String WM = "";
		String wifeMarriage=sp.getString("WO_MARRIAGE", "");
		int wifeCode;
		// Mapping takes two stages, label to a small index and index to the code string. 再婚 goes
		// to 2 and then "23", and 未婚 goes to 0 and then "10". Any other label gives -1, which
		// matches no case, so WM stays "".
		switch (wifeMarriage) {
		case "复婚":
			wifeCode = 3;
			break;
		case "再婚":
			wifeCode=2;
			break;
		case "未婚":
			wifeCode = 0;
			break;
		case "初婚":
			wifeCode = 1;
			break;
		default:
			wifeCode = -1;
			break;
		}
		switch(wifeCode){
		case 0:
			WM = "10";
			break;
		case 1:
			WM = "21";
			break;
		case 2:
			WM = "23";
			break;
		case 3:
			WM = "25";
			break;
		}
		woman.put("marriage", WM);
		woman.put("nation", sp.getString("WO_NATION_NUM", ""));
		woman.put("marriagedate", sp.getString("WO_TIME", ""));
		woman.put("census",sp.getString("WO_LOCATION1", ""));
		woman.put("mobile", sp.getString("WO_PHONE", ""));
		woman.put("name", sp.getString("WO_NMAE", ""));
		woman.put("residence",sp.getString("WO_LOCATION2", ""));
		
		//输出各变量
		if(Log.isLoggable("Reg5", Log.DEBUG)){
			Log.i("Reg5w", "sfzh:"+sp.getString("WO_ID", ""));
			Log.i("Reg5w", "nationName:"+sp.getString("WO_NATION", ""));
			Log.i("Reg5w", "marriage:"+WM);
			Log.i("Reg5w", "nation:"+sp.getString("WO_NATION_NUM", ""));
			Log.i("Reg5w", "marriagedate:"+sp.getString("WO_TIME", ""));
			Log.i("Reg5w", "census:"+sp.getString("WO_LOCATION1", ""));
			Log.i("Reg5w", "mobile:"+sp.getString("WO_PHONE", ""));
			Log.i("Reg5w", "name:"+sp.getString("WO_NMAE", ""));
			Log.i("Reg5w", "residence:"+sp.getString("WO_LOCATION2", ""));
		}
		
		
		child.put("name", sp.getString("CH_NMAE", ""));
		child.put("sfzh", sp.getString("CH_ID", ""));
		child.put("birthday", sp.getString("CH_BIRTHDAY", ""));
		child.put("marriage", "0");
		child.put("sex", sp.getString("CH_SEX", ""));
		
		// Defaults to "1" when absent; a stored non-numeric value makes parseInt throw
		// NumberFormatException.
		int hc = Integer.parseInt(sp.getString("CH_DJHC", "1"));
		child.put("djhc", hc+"");
		//输出各变量
		if(Log.isLoggable("Reg5", Log.DEBUG)){
			Log.i("Reg5c", "name:"+sp.getString("CH_NMAE", ""));
			Log.i("Reg5c", "sfzh:"+sp.getString("CH_ID", ""));
			Log.i("Reg5c", "birthday:"+sp.getString("CH_BIRTHDAY", ""));
			Log.i("Reg5c", "sex:"+sp.getString("CH_SEX", ""));
			Log.i("Reg5c", "djhc:"+sp.getString("CH_DJHC", ""));
		}
		
		other.put("EDC", sp.getString("EDC", ""));
		other.put("ZXDH", sp.getString("ZXDH", ""));
		other.put("BLDZ", sp.getString("BLDZ", ""));
		other.put("JG_ID", sp.getString("JG_ID", ""));
		other.put("JG_AREACODE", sp.getString("JG_AREACODE", ""));
		other.put("pregnancydate", sp.getString("pregnancydate", ""));
		// other gets one more than the child's value: a stored "2" puts "2" in child and "3" in
		// other.
		other.put("djhc", (hc+1)+"");
		other.put("remark", sp.getString("remark", ""));
		
		//输出各变量
		Log.i("Reg5o", "EDC:"+sp.getString("EDC", ""));
		Log.i("Reg5o", "ZXDH:"+sp.getString("ZXDH", ""));
		Log.i("Reg5o", "BLDZ:"+sp.getString("BLDZ", ""));
		Log.i("Reg5o", "JG_ID:"+sp.getString("JG_ID", ""));
		Log.i("Reg5o", "JG_AREACODE:"+sp.getString("JG_AREACODE", ""));
		Log.i("Reg5o", "pregnancydate:"+sp.getString("pregnancydate", ""));
		Log.i("Reg5o", "djhc:"+(hc+1));
	}
	
	 //将填写信息传给接口方法
 	public class BrithTask extends AsyncTask<Map<String,String>, String, Integer>{
 		private Dialog dialog;
 		private Map<String, Object> resultData;
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}

 		@Override
 		protected Integer doInBackground(Map<String, String>... params) {

 			// Runs off the UI thread. params[0] to params[3] must be man, woman, child and other,
 			// in the order execute received them.
 			String url = SY.getURLSY0101(params[0], params[1], params[2], params[3]);
 			NetTool netTool = new NetTool();
 			resultData = netTool.getPublicMap(url);
 			
 			// The "isOK" entry of NetTool's result map becomes the task result, and onPostExecute
 			// treats 0 as success.
 			return (Integer) resultData.get("isOK");
 		}

 		@SuppressWarnings("unchecked")
 		@Override
 		protected void onPostExecute(Integer isOK) {
 			if (isOK == 0) {// 如果请求服务器成功
 				// The server's data.body.id is serialized back to JSON. A string id comes out
 				// wrapped in double quotes, and the replace removes them before the value is saved
 				// as BASEKEY.
 				Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) resultData.get("data");
 				
 				try {
 					basekey = JsonParser.map2Json(resultMap.get("body").get("id"));
 					Log.i("test", "basekey@"+basekey);
 					// Re-reads the same "SP" store through the outer activity and commits BASEKEY
 					// there.
 					sp=((Context)Registration5Activity.this).getSharedPreferences("SP", Context.MODE_PRIVATE);
 					Editor editor = sp.edit();
 					String newBase = basekey.replace("\"", "");
 					editor.putString("BASEKEY", newBase);
 					Log.i("test", "send end"+newBase);
 					editor.commit();
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				DialogManage.closeProgressDialog();
 				ToastUtil.showToast(context, "基本信息上传成功.");
 				
 				super.onPostExecute(isOK);
 			} else {
 				ToastUtil.showToast(context, "基本信息上传失败.");
 			}

 		}

 	}
	
	
}
