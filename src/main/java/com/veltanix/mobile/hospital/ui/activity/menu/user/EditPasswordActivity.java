/*
 * Lets a logged-in user change their password. A click handler checks the three password fields
 * and, if they pass, starts ChuangPwdTask, which sends the old and new password in the background
 * together with the current user's object id and session id. On a result code of 0 the task wipes
 * the stored login state and opens MainActivity. Any other code goes to the inherited
 * handleExceptions with the server's Error text. A progress dialog is shown before the request and
 * closed after the result is handled.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.C;
import com.veltanix.android.managers.SharedPreferenceManager;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 修改密码
 */
public class EditPasswordActivity extends BaseActivity {
	//两次新密码输入框
	private TextView newPass;
	private TextView confPass;
	//旧密码
	private TextView oldPass;
	//异步修改密码任务对象
	private ChuangPwdTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_alterpassword);
		initTitle(R.string.title_user_editPassword);
		// 初始化控件
		oldPass = (TextView) findViewById(R.id.old_password);
		newPass = (TextView) findViewById(R.id.set_password);
		confPass = (TextView) findViewById(R.id.confirm_password);
		Button change = (Button) findViewById(R.id.bottom_button2);
		change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown, so a 5-character
				// new password gets the length toast even when the confirmation differs.
				String oldpass = oldPass.getText().toString();
				// newpass holds the confPass field and confpass holds the newPass field. Only the
				// length and emptiness checks depend on which one is which, and they run on the
				// newPass field's text.
				String newpass = confPass.getText().toString();
				String confpass = newPass.getText().toString();
				//如果密码长度不足6位
				if(confpass.length()<6){
					ToastUtil.showToast(EditPasswordActivity.this,"密码长度不小于7位",Toast.LENGTH_SHORT);
				//如果新密码的长度不小于6位但是为空
				}else if (confpass.isEmpty()){
					ToastUtil.showToast(EditPasswordActivity.this,"新密码输入不能为空!",Toast.LENGTH_SHORT);
				//如果两次新密码不相等
				}else if(!newpass.equals(confpass) ){
					ToastUtil.showToast(EditPasswordActivity.this, "两次密码输入不一致，请重新输入!", Toast.LENGTH_SHORT);
				//如果旧密码为空
				}else if (oldpass.isEmpty()){
					ToastUtil.showToast(EditPasswordActivity.this,"请输入密码!",Toast.LENGTH_SHORT);
				// 前期的数据验证结束之后
				}else{
					//调用异步修改密码
					new ChuangPwdTask().execute();
				}
			}
		});
	}

	//异步修改密码
	class  ChuangPwdTask extends AsyncTask<Void, String, Integer>{
		//修改请求的返回结果
		private Map<String, Object> resultData;
		//线程处理对话框
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			// 显示ProgressDialog
			dialog = DialogManage.showProgressDialog(context,
					R.string.progress_loading_noreturn);
			// Cancelling the dialog reaches the task field rather than this instance, and
			// interrupts it if it is still running.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							task.cancel(true);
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
			String url = C.v2_getURLC006(mUserInfo.getUserObjectId(),mUserInfo.getSessionId(),oldPass.getText().toString(),newPass.getText().toString());
			//请求数据
			NetTool netTool = new NetTool();
			// The returned map is read for "isOK" here and, on failure, for "Error" in
			// onPostExecute.
			resultData = netTool.getPublicMap(url);

			// The Integer is handed to onPostExecute on the main thread, where 0 means success.
			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk.intValue() == 0){
				//修改成功后清除登录状态，跳转到主界面
				ToastUtil.showToast(context,"密码修改成功，请重新登陆",Toast.LENGTH_SHORT);
				// The session's auto-login and remember-password flags are cleared and saved
				// through updateConfig before the session reference is dropped, because the
				// setters need the session object.
				AppContext.userSession.setIfAutoLogin(false);
				AppContext.userSession.setIfRememberPwd(false);
				AppContext.configs.updateConfig();
				AppContext.userSession = null;
				//初始化全局变量
				MyApplication.getInstance().setmUserInfo(null);
				// The config copies of the same flags and the shared-preference isLogin flag are
				// also cleared, so nothing left over logs the user in automatically.
				AppContext.configs.setIfAutoLogin(false);
				AppContext.configs.setIfRemember(false);
				SharedPreferenceManager.getEditor(SharedPreferenceManager.ShareName.Hospital).putBoolean("isLogin", false).apply();
				// MainActivity is opened only after all login state is cleared, so the user has to
				// log in again with the new password.
				Intent intent = new Intent(context,MainActivity.class);
				startActivity(intent);
			}else{
				// Any nonzero code is passed to handleExceptions together with the server's Error
				// text.
				EditPasswordActivity.this.handleExceptions(isOk,resultData.get("Error").toString());
			}
			//关闭ProgressDialog窗体
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
}
