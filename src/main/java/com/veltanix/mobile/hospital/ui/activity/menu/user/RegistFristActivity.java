/*
 * Runs the first step of registration, checking a phone number and an SMS code. Tapping the send
 * label validates the number and starts PhoneCheckTask. When that returns 0 it chains
 * MessageSendTask, which on success starts a MyCountTimer on the label. Tapping the verify button
 * checks the inputs and the label text. checkCodeTask then sends the number and code and, on 0,
 * opens RegistSecondActivity with both as extras. Failures in every task go to handleExceptions
 * with the Error text.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.createUrl.bodyUrl.T;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.MyCountTimer;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 注册第一步：验证手机号和验证码的准确性
 */
public class RegistFristActivity extends BaseActivity {
	//用户输入的手机号码
	private EditText _etSjhm;
	//用户输入的短信验证码
	private EditText _etDxyzm;
	//用于获取验证码、重新获取
	private TextView _tvSendMsg;
	//异步加载对象
	private checkCodeTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist_first);
		initTitle(R.string.title_user_regist);
		//初始化控件资源
		_etSjhm = (EditText) findViewById(R.id.sjhm_editText);
		_etDxyzm = (EditText) findViewById(R.id.dxyzm_editText);
		// The label serves both as the send button and as the countdown display, and its text is
		// read later to decide whether a code may be verified.
		_tvSendMsg = (TextView) findViewById(R.id.sendMsg1_textView);

		Button _getVCode = (Button) findViewById(R.id.getVCode);
		_tvSendMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a number that passes ValidationUtil.isMobile starts the uniqueness check,
				// and the SMS is sent only through that check.
				if (ValidationUtil.isMobile(_etSjhm.getText().toString())){
					//网络请求：获得手机号码，验证唯一性，完毕后根据结果代码调用短信接口
					new PhoneCheckTask().execute();
				}else {
					ToastUtil.showToast(context,"请输入正确的手机号码",Toast.LENGTH_SHORT);
				}
			}
		});
		
		_getVCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//校验手机号和验证码后提交验证
				if (TextUtils.isEmpty(_etSjhm.getText()) || TextUtils.isEmpty(_etDxyzm.getText())){
					ToastUtil.showToast(RegistFristActivity.this,"请输入手机号码或验证码",Toast.LENGTH_SHORT);
				}else {
					// After the emptiness test the checks go: mobile format, then exactly 4 code
					// characters, then the label state. The first failure shows its toast.
					if (!ValidationUtil.isMobile(_etSjhm.getText().toString())){
						ToastUtil.showToast(context,"手机号不正确,请重新填写",Toast.LENGTH_SHORT);
					}else if (_etDxyzm.getText().length() !=4){
						ToastUtil.showToast(context,"请输入正确的验证码",Toast.LENGTH_SHORT);
					}else if (!(_tvSendMsg.getText().toString().split("新")[0]).equals("重")){
						ToastUtil.showToast(context,"验证码已经失效，请重新获取验证码",Toast.LENGTH_SHORT);
					}else {
						//请求验证短信验证码
						new checkCodeTask().execute();
					}
				}
			}
		});
		}

		//异步获取手机号码唯一性验证对象
		class PhoneCheckTask extends AsyncTask<Void,String,Integer>{
			//请求返回结果
			private Map<String, Object> resultData;
			@Override
			protected Integer doInBackground(Void... params) {
				//创建请求串
				String url = A.getURLA006(_etSjhm.getText().toString());
				//请求数据
				NetTool netTool = new NetTool();
				resultData = netTool.getPublicMap(url);
				// A result code of 0 from the uniqueness check is the only path that sends the
				// SMS.
				return (Integer) resultData.get("isOK");
			}

			@Override
			protected void onPostExecute(Integer isOk) {
				if (isOk.intValue() == 0){
					// The SMS request starts only after the uniqueness result arrives, so the two
					// requests never overlap.
					new MessageSendTask().execute();
				}else{
					RegistFristActivity.this.handleExceptions(isOk,resultData.get("Error").toString());
				}
				super.onPostExecute(isOk);
			}
		}

	//异步发送短信验证码
	class MessageSendTask extends AsyncTask<Void,String,Integer>{
		//请求返回结果
		private Map<String, Object> resultData;
		@Override
		protected Integer doInBackground(Void... params) {
			//创建请求串
			String url = T.getURLT001(_etSjhm.getText().toString(),"A001");
			//请求数据
			NetTool netTool = new NetTool();
			// The request carries the entered number and the literal "A001".
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk.intValue() == 0){
				//短信接口调用完毕后开启定时任务
				MyCountTimer myCountTimer = new MyCountTimer(_tvSendMsg,R.color.contents_text,R.color.text_color_grey);
				// onTick is called once with 61000 before start, so the first tick's handling runs
				// immediately instead of waiting for the timer.
				myCountTimer.onTick(61000);
				myCountTimer.start();
			}else{
				// On failure a fixed toast is shown as well as the handleExceptions message.
				ToastUtil.showToast(context,"短信验证码发送失败！",Toast.LENGTH_SHORT);
				RegistFristActivity.this.handleExceptions(isOk,resultData.get("Error").toString());
			}
			super.onPostExecute(isOk);
		}

	}

	//异步验证短信验证码
	class checkCodeTask extends AsyncTask<Void, String, Integer>{
		//请求返回结果
		private Map<String, Object> resultData;
		//用于显示正在加载的对话框
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			// 显示ProgressDialog
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_noreturn);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// The listener reads the activity's task field rather than this instance.
					if (RegistFristActivity.this.task != null) {
						if (RegistFristActivity.this.task.getStatus() != AsyncTask.Status.FINISHED) {
							RegistFristActivity.this.task.cancel(true);
							Log.e("dialog","is cancel And cancel task");
						}
					}
				}
			});

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			//创建请求串
			String url = T.getURLT003Public(_etSjhm.getText().toString(),_etDxyzm.getText().toString());
			//请求数据
			NetTool netTool = new NetTool();
			resultData = netTool.getPublicMap(url);
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk.intValue() == 0){
				//验证码验证成功，跳转到注册第二步
				Intent intent = new Intent(RegistFristActivity.this.context, RegistSecondActivity.class);
				intent.putExtra("PhoneNum",_etSjhm.getText().toString());
				intent.putExtra("CheckCode",_etDxyzm.getText().toString());
				RegistFristActivity.this.startActivity(intent);

			}else{
				RegistFristActivity.this.handleExceptions(isOk,resultData.get("Error").toString());
			}

			//关闭ProgressDialog窗体
			DialogManage.closeProgressDialog();

			// The dialog is closed whatever the result, so a wrong code leaves the user on this
			// screen to retry.
			super.onPostExecute(isOk);
		}
	}
}
