/*
 * Screen for sending a test request by hand. The user types a code, adds any number of key/value
 * rows, picks one of two spinner entries and submits. onClick builds rows on demand and hides them
 * on delete. On submit it gathers the visible rows into a map, which AgreementTask passes with the
 * code to BuildUrlCetner.creatUrl. The task fetches the URL through NetTool on a background thread
 * and writes the returned "json" entry into a text view, showing a progress dialog while it runs.
 */
package com.veltanix.mobile.hospital.ui.activity.testActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.veltanix.android.createUrl.BuildUrlCetner;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementAcitivty extends BaseActivity implements
	View.OnClickListener{
	private EditText etCode ;
	private Spinner spinner;
	private LinearLayout llKeyValue;
	/**
	 * Every row ever added, in insertion order, including rows later hidden by their delete icon;
	 * this list never shrinks, so submit filters by visibility instead.
	 */
	private List<LinearLayout> keyValues = new ArrayList<LinearLayout>();
	private AgreementTask  task;
	/**
	 * Spinner choices; AgreementTask.doInBackground compares the selection with the second entry
	 * to decide whether the URL is rewritten.
	 */
	private String[] items = { "测试库", "正式库" };
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_argeement);
		initTitle("规约单元测试",R.id.add_imageButton);
		llKeyValue = (LinearLayout) findViewById(R.id.datalist_layout);
		etCode = (EditText) findViewById(R.id.code_editText);
		spinner = (Spinner) findViewById(R.id.teststyle_spinner);
		Button btnSubimt = (Button) findViewById(R.id.submit_button);
		btnSubimt.setOnClickListener(this);
		findViewById(R.id.add_imageButton).setOnClickListener(this);
		
		ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this.context,
				android.R.layout.simple_spinner_dropdown_item, items);
		spinner.setAdapter(spinnerAdapter);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_imageButton:{
			// Each row is built in code: a horizontal layout holding a key field, a value field
			// and a delete icon.
			LinearLayout linearLayout = new LinearLayout(this.context);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(lParams);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);

			EditText editText1 = new EditText(this.context);
			editText1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			// Every row reuses the same framework ids for its children, so lookups must be made on
			// the row itself, as submit does, rather than on the whole window.
			editText1.setId(android.R.id.text1);
			editText1.setHint("key");

			EditText editText2 = new EditText(this.context);
			editText2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			editText2.setHint("value");
			editText2.setId(android.R.id.text2);

			ImageView imageView = new ImageView(this.context);
			imageView.setId(android.R.id.button1);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(55, 55);
			imageView.setLayoutParams(lp);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.zndz_delete_symptom);
			// The icon shares this click listener; its id routes it to the button1 case below,
			// where its parent is the row to hide.
			imageView.setOnClickListener(this);
			linearLayout.addView(editText1);
			linearLayout.addView(editText2);
			linearLayout.addView(imageView);
			llKeyValue.addView(linearLayout);
			keyValues.add(linearLayout);

		}

		break;
		case android.R.id.button1:
			LinearLayout delLayout = (LinearLayout)view.getParent();
			// The row is hidden, not removed, so it stays in keyValues with its text intact but is
			// skipped on submit.
			delLayout.setVisibility(View.GONE);
			break;
		case R.id.submit_button:
			HashMap<String, Object> data = new HashMap<String, Object>();
			// Rows are read in the order they were added, so with duplicate keys the later row
			// wins, e.g. rows ("a","1") then ("a","2") give {a=2}.
			for (LinearLayout tempLayout : keyValues) {
				if (tempLayout.getVisibility() == View.VISIBLE) {
					EditText tempText1 = (EditText) tempLayout
							.findViewById(android.R.id.text1);
					EditText tempText2 = (EditText) tempLayout
							.findViewById(android.R.id.text2);
					data.put(tempText1.getText().toString(), tempText2.getText()
							.toString());
				}
			}
			// A new task is created for each submit; the code text goes in as params[0] and the
			// key/value map through the constructor.
			new AgreementTask(data).execute(etCode.getText().toString());
			break;
		default:
			break;
		}
	}
	public class AgreementTask extends AsyncTask<String, String, Integer> {
		private HashMap<String, Object> data;
		private Dialog dialog;
		/**
		 * Set in doInBackground and read in onPostExecute for its "isOK" and "json" entries.
		 */
		private Map<String, Object> resultStr ;

		public AgreementTask(HashMap<String, Object> data){
			this.data = data;
		}

		/* 连接网络前,在主线程(UI线程)中执行 可以在此处显示进度对话框 */
		@Override
		protected void onPreExecute() {
			// The progress dialog stays up for the whole request and is closed in onPostExecute
			// through DialogManage.closeProgressDialog.
			dialog = DialogManage
					.showProgressDialog(context,
							R.string.progress_loading_return);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (task != null
							&& task.getStatus() != Status.FINISHED) {
						task.cancel(true); // 如果Task还在运行，则先取消它
						Log.e("dialog", "is cancel And cancel task");
					}
				}
			});
			super.onPreExecute();
		}

		/* 实现后台任务,完成异步操作,在后台线程执行 */
		@Override
		protected Integer doInBackground(String... params) {
			String url = BuildUrlCetner.creatUrl(data, params[0]);
			// When the second spinner entry is selected, every "5088" in the built URL becomes
			// "8088"; replaceAll takes a regex, but plain digits match literally.
			if (spinner.getSelectedItem().toString().equals(items[1])) {
				url = url.replaceAll("5088", "8088");
			}
			NetTool netTool = new NetTool();
			resultStr =  netTool.getPrivateMap(url);
			// The result code goes to onPostExecute, which does not check it and shows the "json"
			// entry either way.
			return (Integer) resultStr.get("isOK");
		}

		/*
		 * 在主线程中执行,返回值由doInBackground()返回 ,doInBackground方法执行完毕通知主线程更新UI
		 * 可在此方法中更新UI
		 */
		@Override
		protected void onPostExecute(Integer isOk) {
			setTextViewValue(R.id.json_textView,resultStr.get("json").toString());
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}

}
