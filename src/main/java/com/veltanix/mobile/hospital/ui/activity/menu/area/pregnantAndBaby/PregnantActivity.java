/*
 * Collects a pregnant woman's name, phone, ID-card number and one address, validates them, and
 * submits a PregnantInfo through SubmitPregnantOrBabyTask with code 1. The checkbox only relabels
 * the single address block between household registration and residence, and the same code, name
 * and detail are sent in both address slots. Tapping the address starts GetAddressListTask with
 * type 0, which fetches a list and opens SimpleListActivity. onResume then reads the chosen code
 * and name from the "address" preferences once "Finish" is set, and onDestroy clears that file.
 * The birth date is not typed in but cut from the ID-card number.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.asyncTask.area.SubmitPregnantOrBabyTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.domain.area.PregnantInfo;
import com.veltanix.android.view.DatePickerFragment;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.ValidationUtil;
import com.veltanix.utils.network.NetTool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 孕妇信息提交
 *
 */
public class PregnantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the newest lookup so the progress dialog's cancel listener can cancel it.
     */
    private GetAddressListTask task;
    private EditText etPregnantName;
    private EditText etPregnantPhone;
    private EditText etPregnantIdCard;
    private TextView tvHjAddress;
    private EditText etHjxxAddress;
    private CheckBox cbSamePlace;
    private TextView mTextLabel;
    /**
     * The one address code, used for both registration and residence on submit. It stays null
     * until onResume reads it.
     */
    private String hjdzbm;

    /**
     * Unprefixed keys in the shared "address" file, unlike BabyActivity's baby-prefixed keys. Only
     * HJDZBM and HJDZMC are read here.
     */
    public static final String HJDZBM = "hjdzbm";
    public static final String HJDZMC = "hjdzmc";
    public static final String XZDZBM = "xzdzbm";
    public static final String XZDZMC = "xzdzmc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_pregnant);
        initTitle(R.string.title_area_pregnant);
        etPregnantName = (EditText) findViewById(R.id.pregnant_name_editText);
        etPregnantPhone = (EditText) findViewById(R.id.pregnant_phone_editText);
        etPregnantIdCard = (EditText) findViewById(R.id.pregnant_idcard_editText);
        mTextLabel = (TextView) findViewById(R.id.pregnant_address_label);
        tvHjAddress = (TextView) findViewById(R.id.pregnant_address_textText);
        etHjxxAddress = (EditText) findViewById(R.id.pregnant_xxaddress_editText);
        cbSamePlace = (CheckBox) findViewById(R.id.pregnant_sameplace_checkBox);
        Button btnSubmitPregnant = (Button) findViewById(R.id.submit_pregnant_button);

        // When a user is logged in, the fields are prefilled from the session, including the
        // ID-card number.
        if (AppContext.userSession != null) {
            etPregnantName.setText(AppContext.userSession.getUserRealName()); // 姓名填充
            etPregnantPhone.setText(AppContext.userSession.getMobilePhone()); // 手机填充
            etPregnantIdCard.setText(AppContext.userSession.getIdCard()); // 身份证号填充
        }
        cbSamePlace.setChecked(true); // 默认是本地户籍
        // 监听checkbox选中的状态变化，若为外地户籍，则地址改为填写居住地
        cbSamePlace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the labels and hints change. The entered address and hjdzbm are kept, and
                // whichever kind of address it is gets sent in both slots.
                if (isChecked) {
                    mTextLabel.setText("户籍地");
                    tvHjAddress.setHint("户籍地址");
                    etHjxxAddress.setHint("户籍地的详细地址");
                    cbSamePlace.setText("本地户籍");
                } else {
                    mTextLabel.setText("居住地");
                    tvHjAddress.setHint("居住地址");
                    etHjxxAddress.setHint("居住地的详细地址");
                    cbSamePlace.setText("外地户籍");
                }
            }
        });
        btnSubmitPregnant.setOnClickListener(this);
        tvHjAddress.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picked address is applied only when "Finish" is true. The code is reassigned each
        // time ("" if missing), while the label changes only for a non-blank name.
        SharedPreferences sp = this.context.getSharedPreferences("address", Context.MODE_APPEND);
        if (sp.getBoolean("Finish", false)) {
            // 收录前一页返回的地址
            hjdzbm = sp.getString(HJDZBM, "");
            if (!StringUtil.isBlank(sp.getString(HJDZMC, ""))) {
                tvHjAddress.setText(sp.getString(HJDZMC, ""));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sp = this.context.getSharedPreferences("address", Context.MODE_APPEND);
        // Clears the whole file so a later screen does not pick up this address or the Finish
        // flag.
        sp.edit().clear().apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        // Clicks arrive only from the address label and the submit button registered in onCreate.
        switch (v.getId()) {
            case R.id.pregnant_csrq_editText:
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.pregnant_address_textText:
                // Type 0 is forwarded as "whice" for the list screen. Assigning task lets the
                // dialog's cancel listener reach this lookup.
                task = new GetAddressListTask(0);
                task.execute("330300000000");
                break;
            case R.id.submit_pregnant_button:
                // Checks run in order: the four required fields must be non-blank, then the phone
                // format is checked, then ValidationUtil.isIdcard. The first failure shows its
                // toast and stops the submit.
                if (StringUtil.isBlank(etPregnantName.getText().toString()) || StringUtil.isBlank(etPregnantPhone.getText().toString())
                        || StringUtil.isBlank(tvHjAddress.getText().toString()) || StringUtil.isBlank(etPregnantIdCard.getText().toString())) {
                    ToastUtil.showToast(context, "必选项不能为空");
                } else if (!ValidationUtil.isMobile(etPregnantPhone.getText().toString())) {
                    ToastUtil.showToast(context, "请输入正确手机号码");
                } else if (!ValidationUtil.isIdcard(etPregnantIdCard.getText().toString())) {
                    ToastUtil.showToast(context, "请输入正确的身份证号");
                } else {
                    PregnantInfo pregnantInfo = new PregnantInfo();
                    pregnantInfo.setXm(etPregnantName.getText().toString());
                    pregnantInfo.setShoujihm(etPregnantPhone.getText().toString());
                    pregnantInfo.setSfzhm(etPregnantIdCard.getText().toString());
                    // The birth date is cut from zero-based, end-exclusive ranges 6–10, 10–12 and
                    // 12–14 of the ID number, so it needs at least 14 characters. Characters laid
                    // out as YYYYMMDD at positions 6 to 13 become "YYYY-MM-DD".
                    String yy = etPregnantIdCard.getText().toString().substring(6, 10);
                    String mm = etPregnantIdCard.getText().toString().substring(10, 12);
                    String dd = etPregnantIdCard.getText().toString().substring(12, 14);
                    pregnantInfo.setCsrq(yy + "-" + mm + "-" + dd);
                    pregnantInfo.setHjdzbm(hjdzbm);
                    pregnantInfo.setHjdzmc(tvHjAddress.getText().toString());
                    pregnantInfo.setHjxxdzmc(etHjxxAddress.getText().toString());
                    // The residence slots repeat the registration values because the form has only
                    // one address block.
                    pregnantInfo.setXzdzbm(hjdzbm);
                    pregnantInfo.setXzdzmc(tvHjAddress.getText().toString());
                    pregnantInfo.setXzxxdzmc(etHjxxAddress.getText().toString());
                    // Code 1 marks pregnant-woman data for the shared submit task.
                    new SubmitPregnantOrBabyTask(this, 1).execute(pregnantInfo);
                }
                break;
        }
    }

    /**
     * 地址查询
     */
    public class GetAddressListTask extends AsyncTask<String, String, Integer> {
        /**
         * Response map written in doInBackground and read in onPostExecute.
         */
        private Map<String, Object> resultStr;
        private Dialog dialog;
        /**
         * Caller's field marker, forwarded as "whice"; this screen always passes 0.
         */
        private int type;

        @Override
        protected void onPreExecute() {
            // A cancelled dialog cancels an unfinished task, so onCancelled runs instead of
            // onPostExecute and no list opens.
            dialog = DialogManage.showProgressDialog(context, R.string.progress_loading_return);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() != Status.FINISHED) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");
                    }
                }
            });
            super.onPreExecute();
        }

        public GetAddressListTask(int type) {
            this.type = type;
        }

        @Override
        protected Integer doInBackground(String... param) {
            // param[0] is the area code from execute, turned into the request URL by WC.
            String url = WC.getURLWC004(param[0]);
            NetTool netTool = new NetTool();
            resultStr = netTool.getPublicMap(url);
            // "isOK" must hold an Integer; 0 is treated as success below.
            return (Integer) resultStr.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isok) {
            // On success the list is taken from data, then body, then list, and sent with purpose
            // 1. Otherwise the "Error" entry is logged.
            if (isok == 0) {
                Map<String, Object> dataMap = (Map<String, Object>) resultStr.get("data");
                Map<String, Object> bodyMap = (Map<String, Object>) dataMap.get("body");
                List<HashMap<String, String>> listdepartment = (List<HashMap<String, String>>) bodyMap.get("list");
                Intent intent = new Intent(context, SimpleListActivity.class);
                Bundle mbundle = new Bundle();
                mbundle.putInt("purpose", 1);
                mbundle.putSerializable("departmentlist", (Serializable) listdepartment);
                mbundle.putInt("whice", type);
                intent.putExtras(mbundle);
                startActivity(intent);
            } else {
                // 地址查询失败
                Log.e("SimpleListActivity", resultStr.get("Error").toString());
            }
            // Reached on both paths, so the progress dialog always closes after a completed
            // lookup.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isok);
        }

    }

}
