/*
 * Second registration step: the phone number arrives in the launching Intent and is shown
 * read-only, while the user enters a password, real name and ID number. A click validates those
 * fields locally and only then starts RegistUserTask. The task derives sex and birth date from the
 * ID number on the UI thread, sends them with the Intent's SMS code through a public request, and
 * on success stores the account in AppContext.configs and opens LoginActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.A;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.util.HashMap;
import java.util.Map;

public class RegistSecondActivity extends BaseActivity{
    /**
     * Filled from the PHONENUM extra and disabled, so the submitted phone number is always the one
     * from the previous step.
     */
    private EditText _etSjhm;
    private EditText _etPwd;
    private EditText _etRealName;
    private EditText _etIdCard;
    public static final String PHONENUM = "PhoneNum";
    public static final String CHECKCODE = "CheckCode";
    /**
     * Read by the progress dialog's cancel listener; a RegistUserTask started from the click is
     * not stored here.
     */
    private RegistUserTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist_second);
        initTitle(R.string.title_user_regist);

        _etSjhm = (EditText) findViewById(R.id.sjhm_editText);
        _etSjhm.setText(getIntent().getStringExtra(PHONENUM));
        _etSjhm.setEnabled(false);

        _etPwd = (EditText) findViewById(R.id.pwd_editText);
        _etRealName = (EditText) findViewById(R.id.realName_editText);
        _etIdCard = (EditText) findViewById(R.id.idCard_editText);
        Button _getVCode=(Button)findViewById(R.id.getVCode);
        _getVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so only one toast is shown
                // per click; the task starts only when all four pass.
                if(TextUtils.isEmpty(_etPwd.getText())||TextUtils.isEmpty(_etRealName.getText())||TextUtils.isEmpty(_etIdCard.getText())){
                    ToastUtil.showToast(context, "任何一项都不能为空", Toast.LENGTH_SHORT);
                }else if(_etPwd.getText().length()<6){
                    ToastUtil.showToast(context, "密码长度不得少于6位", Toast.LENGTH_SHORT);
                }else if(!ValidationUtil.isIdcard(_etIdCard.getText().toString())){
                    // The later substring calls in onPreExecute rely on this check having accepted
                    // the number.
                    ToastUtil.showToast(context,"身份证号不正确,请重新填写",0);
                }else if(_etRealName.getText().toString().contains(" ")){
                    ToastUtil.showToast(context,"真实姓名不能含有特殊字符,请重新填写",0);
                }else{
                    new RegistUserTask().execute();
                }
            }
        });
    }

    /**
     * Runs the registration request; userData is filled in onPreExecute and read in
     * doInBackground, and resultData is written in the background and read in onPostExecute.
     */
    class RegistUserTask extends AsyncTask<Void,String,Integer>{
        private HashMap<String,Object> userData=new HashMap<String,Object>();
        private Dialog dialog;
        private Map<String,Object>resultData;
        @Override
        protected void onPreExecute() {
            dialog=DialogManage.showProgressDialog(context,R.string.progress_loading_noreturn);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(task!=null&&task.getStatus()!=Status.FINISHED){
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            // Characters are taken by fixed position: index 16 is the sex digit, indices 6 to 13
            // are the birth date, so the number must have at least 17 characters or substring
            // throws.
            String sexId= _etIdCard.getText().toString().substring(16,17);
            String yy= _etIdCard.getText().toString().substring(6, 10);
            String mm= _etIdCard.getText().toString().substring(10, 12);
            String dd= _etIdCard.getText().toString().substring(12, 14);
            // For example, if indices 6 to 13 are "19900102", this gives "1990-01-02".
            String _csny=yy+"-"+mm+"-"+dd;
            // An odd sex digit maps to "1" and an even one to "2", so a digit of 3 gives "1" and a
            // digit of 4 gives "2".
            String s= Integer.parseInt(sexId)%2!=0?"1":"2";
            userData.put("sjhm", _etSjhm.getText().toString().trim());//手机号码
            userData.put("mm",_etPwd.getText().toString().trim());//密码
            userData.put("zsxm",_etRealName.getText().toString().trim());//真实姓名
            userData.put("sfzh", _etIdCard.getText().toString().trim());//身份证号
            userData.put("xb",s);//性别
            userData.put("csny",_csny);//出生年月
            // The SMS verification code comes from the CHECKCODE extra and is not entered on this
            // screen.
            userData.put("dxyzm",getIntent().getStringExtra(CHECKCODE));
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Void... params) {
            String url= A.getURLA001(userData);
            NetTool netTool=new NetTool();
            resultData =netTool.getPublicMap(url);
            // The "isOK" value is cast to Integer, and onPostExecute unboxes it and compares it
            // with 0.
            return (Integer) resultData.get("isOK");
        }
        @Override
        protected void onPostExecute(Integer isOk) {
            // 0 means success; any other code is passed with the server's "Error" text to
            // handleExceptions.
            if(isOk==0){
                String userName= _etSjhm.getText().toString().trim();
                String password= _etPwd.getText().toString().trim();
                // The phone number is saved as the login account with both boolean flags false,
                // so the password is not kept, before moving to the login screen.
                AppContext.configs.updateConfigForRegist(userName, password, false, false);
                ToastUtil.showToast(context, "注册成功", Toast.LENGTH_SHORT);
                Intent intent=new Intent(context,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // Runs on both branches, so the progress dialog is closed after success or failure.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }
}
