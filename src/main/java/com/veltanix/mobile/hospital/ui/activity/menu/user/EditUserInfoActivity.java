/*
 * Shows the current user's real name, phone, ID card number and address from
 * AppContext.userSession for editing, and locks the first three when the user has a card bound. On
 * submit the phone and ID card are validated and the fields are checked for emptiness. XB and CSNY
 * are then derived from the ID card before ResetUserInfoTask sends all six values. On a result
 * code of 0 the task writes the new values into the shared session, saves the config and opens
 * MainActivity. Otherwise it forwards the Error text to handleExceptions. The progress dialog
 * opened by the click handler is closed by the task.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.MainActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

/**
 * 修改用户信息（完善信息）
 */
public class EditUserInfoActivity extends BaseActivity {
	//性别
	private String XB;
	//出生年月日
	private String CSNY;
	//用户ID
	private String yhid;
	//用户名
	private String yhm;
	//用户真实姓名
	private TextView realName;
	//用户电话号码
	private TextView tel;
	//用户身份证号
	private TextView idcard;
	//用户地址
	private TextView addr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_completeinformation);
		initTitle(R.string.title_user_editUserInfo);
		//从当前会话读取用户名和用户ID
		yhm =  AppContext.userSession.getUserName();
		yhid =  AppContext.userSession.getUserId();
		realName = (TextView) findViewById(R.id.real_name);
		realName.setText(AppContext.userSession.getUserRealName());
		tel = (TextView) findViewById(R.id.tel);
		tel.setText(AppContext.userSession.getMobilePhone());
		idcard = (TextView) findViewById(R.id.id_card);
		idcard.setText(AppContext.userSession.getIdCard());
		addr = (TextView) findViewById(R.id.dxyzm_editText);
		addr.setText(AppContext.userSession.getAddress());

		//已经绑定卡之后的用户信息不能修改
		if (AppContext.userSession.getHasCard()){

			// Only the address field stays editable when a card is bound, although all four values
			// are still validated and sent.
			realName.setEnabled(false);
			realName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tel.setEnabled(false);
			tel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			idcard.setEnabled(false);
			idcard.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		Button change =(Button)findViewById(R.id.edit_commit);
		
		// The checks run in this order: mobile number format, then ID card format, then all four
		// fields non-empty. The first failing check shows a toast and nothing is sent.
		change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//验证手机号是否有效
				if (!ValidationUtil.isMobile(tel.getText().toString().trim())){
					ToastUtil.showToast(EditUserInfoActivity.this,"手机号不正确,请重新填写",Toast.LENGTH_SHORT);
				//验证身份证号是不是有效
				}else if (!ValidationUtil.isIdcard(idcard.getText().toString())){
					ToastUtil.showToast(EditUserInfoActivity.this,"身份证号不正确,请重新填写",Toast.LENGTH_SHORT);
				//填写的内容不能为空
				}else if (!(TextUtils.isEmpty(realName.getText()) || TextUtils.isEmpty(idcard.getText())
						|| TextUtils.isEmpty(addr.getText()) || TextUtils.isEmpty(tel.getText()))
						){
					//提交修改内容并在本地更改userSession内容
					DialogManage.showProgressDialog(context,"正在处理，请稍候...");
					// XB comes from the parity of the character at index 16 of the ID card: even
					// gives "2" and odd gives "1", so a 7 there gives "1".
					String sexId = idcard.getText().toString().substring(16,17);
					XB = Integer.parseInt(sexId)%2==0?"2":"1";
					//获取身份证里面的出生年月
					String yy = idcard.getText().toString().substring(6, 10);
					String mm = idcard.getText().toString().substring(10, 12);
					String dd = idcard.getText().toString().substring(12, 14);
					// CSNY joins characters 6–9, 10–11 and 12–13 of the ID card with hyphens, so
					// "19900115" in those positions gives "1990-01-15".
					CSNY = yy + "-" + mm + "-" + dd;
					// XB and CSNY must be set before the task starts, because doInBackground reads
					// them when it builds the request.
					new ResetUserInfoTask().execute();
				}else {
					//否则，任何一项都不能为空
					ToastUtil.showToast(EditUserInfoActivity.this,"任何一项都不能为空",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	//异步修改用户信息
	class ResetUserInfoTask extends AsyncTask<Void, String, Integer>{
		private Map<String, Object> resultData;
		@Override
		protected Integer doInBackground(Void... params) {

			//创建请求串
			String url = A.getURLA004(realName.getText().toString().trim(),idcard.getText().toString().trim(),XB,CSNY,tel.getText().toString().trim(),addr.getText().toString().trim());
			//请求数据
			NetTool netTool = new NetTool();
			// This screen calls getPrivateMap, while the other screens call getPublicMap. The
			// result is read for "isOK" and, on failure, for "Error".
			resultData = netTool.getPrivateMap(url);

			return (Integer) resultData.get("isOK");
		}

		@Override
		protected void onPostExecute(Integer isOk) {
			if (isOk.intValue() == 0){
				//修改AppContext.userSession后台的信息（用户session）
				UserSession user = AppContext.userSession;
				user.setUserId(yhid);
				user.setUserName(yhm);
				user.setUserRealName(realName.getText().toString().trim());
				user.setIdCard(idcard.getText().toString().trim());
				user.setSex(XB);
				user.setBirthTime(CSNY);
				user.setMobilePhone(tel.getText().toString().trim());
				user.setAddress(addr.getText().toString().trim());
				AppContext.userSession = user;
				MyApplication.getInstance().setmUserInfo(user);
				AppContext.configs.updateConfig();
				//并保存在本地，修改信息成功之后跳转
				ToastUtil.showToast(context,"修改成功",Toast.LENGTH_SHORT);
				Intent intent =new Intent(EditUserInfoActivity.this,MainActivity.class);
				startActivity(intent);

			}else{
				// The dialog is closed on both paths, so a failed update leaves the form open for
				// another attempt.
				EditUserInfoActivity.this.handleExceptions(isOk, resultData.get("Error").toString());
			}
			//关闭ProgressDialog窗体
			DialogManage.closeProgressDialog();
			super.onPostExecute(isOk);
		}
	}
}
