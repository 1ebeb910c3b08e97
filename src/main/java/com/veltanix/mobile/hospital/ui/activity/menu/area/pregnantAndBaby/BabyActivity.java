/*
 * Collects a child's registration details (the mother's name and phone, birth order, birth date,
 * and registration and residence addresses), validates them, and submits a BabyInfo through
 * SubmitPregnantOrBabyTask with code 2. Tapping either address label starts GetAddressListTask,
 * which fetches an address list and opens SimpleListActivity with a "whice" value of 2 or 3 naming
 * the field. On resume, the picked codes and names are read back from the "address"
 * SharedPreferences file, but only once its "Finish" flag is true, and onDestroy clears that file.
 * While the same-place checkbox is checked, the residence fields mirror the registration fields
 * and are disabled.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.asyncTask.area.SubmitPregnantOrBabyTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.bodyUrl.WC;
import com.veltanix.android.domain.area.BabyInfo;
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
 * 儿童信息提交
 *
 */
public class BabyActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Holds the newest address-lookup task so the progress dialog's cancel listener can cancel
     * whichever lookup is running.
     */
    private GetAddressListTask task;
    private EditText etPregnantName;
    private EditText etPregnantPhone;
    private EditText etPregnantNo;
    private TextView tvPregnantCsrq;
    private TextView tvHjAddress;
    private EditText etHjxxAddress;
    private TextView tvXzAddress;
    private EditText etXzxxAddress;
    private CheckBox cbSamePlace;
    /**
     * Address codes for registration (hj) and residence (xz). They are set only in onResume or by
     * the checkbox copy, stay null until then, and are sent as they are on submit.
     */
    private String hjdzbm, xzdzbm;

    /**
     * Preference keys for each field's returned code and name. The baby prefix keeps them apart
     * from PregnantActivity's keys, which live in the same "address" file.
     */
    public static final String HJDZBM = "babyhjdzbm";
    public static final String HJDZMC = "babyhjdzmc";
    public static final String XZDZBM = "babyxzdzbm";
    public static final String XZDZMC = "babyxzdzmc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_baby);
        initTitle(R.string.title_area_baby);
        etPregnantName = (EditText) findViewById(R.id.pregnant_name_editText);
        etPregnantPhone = (EditText) findViewById(R.id.pregnant_phone_editText);
        etPregnantNo = (EditText) findViewById(R.id.pregnant_csxh_editText);
        tvPregnantCsrq = (TextView) findViewById(R.id.pregnant_csrq_editText);
        tvHjAddress = (TextView) findViewById(R.id.pregnant_address_textText);
        etHjxxAddress = (EditText) findViewById(R.id.pregnant_xxaddress_editText);
        tvXzAddress = (TextView) findViewById(R.id.pregnant_jzaddress_textText);
        etXzxxAddress = (EditText) findViewById(R.id.pregnant_jzxxaddress_editText);
        cbSamePlace = (CheckBox) findViewById(R.id.pregnant_sameplace_checkBox);
        Button btnSubmitPregnant = (Button) findViewById(R.id.submit_pregnant_button);

        // Name and phone are prefilled only when a user is logged in; otherwise the fields start
        // empty.
        if (AppContext.userSession != null) {
            etPregnantName.setText(AppContext.userSession.getUserRealName()); // 姓名填充
            etPregnantPhone.setText(AppContext.userSession.getMobilePhone()); // 手机填充
        }
        etPregnantNo.setText("0"); // 出生序号默认 0
        cbSamePlace.setChecked(false); // 默认户籍和居住地不一致
        // 监听checkbox选中的状态变化，勾选时居住地址与户籍地址一致且不可编辑
        cbSamePlace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box copies the current registration label, detail text and code
                // into the residence fields at that moment and locks them against editing.
                if (isChecked) {
                    tvXzAddress.setEnabled(false);
                    etXzxxAddress.setEnabled(false);
                    tvXzAddress.setText(tvHjAddress.getText().toString());
                    etXzxxAddress.setText(etHjxxAddress.getText().toString());
                    xzdzbm = hjdzbm;
                } else {
                    // Unchecking only re-enables the fields; the copied text and xzdzbm stay until
                    // the user changes them.
                    tvXzAddress.setEnabled(true);
                    etXzxxAddress.setEnabled(true);
                }
            }
        });
        btnSubmitPregnant.setOnClickListener(this);
        tvPregnantCsrq.setOnClickListener(this);
        tvHjAddress.setOnClickListener(this);
        tvXzAddress.setOnClickListener(this);
        // While the box is checked, each edit of the registration detail address is mirrored into
        // the residence detail field, so the two do not drift apart.
        etHjxxAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 与户籍地址一致 ； 根据hjxxAddress设置xzxxAddress
                if (cbSamePlace.isChecked()) {
                    etXzxxAddress.setText(etHjxxAddress.getText().toString());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is applied unless the picker result in the "address" file has "Finish" set to
        // true.
        SharedPreferences sp = this.context.getSharedPreferences("address", Context.MODE_APPEND);
        if (sp.getBoolean("Finish", false)) {
            // 收录前一页返回的地址
            if (cbSamePlace.isChecked()) {
                // With the box checked, both codes take the registration value and both labels
                // show the registration name when it is not blank. The XZDZBM and XZDZMC keys are
                // ignored in this branch.
                hjdzbm = xzdzbm = sp.getString(HJDZBM, "");
                if (!StringUtil.isBlank(sp.getString(HJDZMC, ""))) {
                    tvHjAddress.setText(sp.getString(HJDZMC, ""));
                    tvXzAddress.setText(sp.getString(HJDZMC, ""));
                }
            } else {
                // Codes are reassigned on every resume, defaulting to "" for a missing key. Each
                // label changes only when its stored name is not blank.
                hjdzbm = sp.getString(HJDZBM, "");
                xzdzbm = sp.getString(XZDZBM, "");
                if (!StringUtil.isBlank(sp.getString(HJDZMC, ""))) {
                    tvHjAddress.setText(sp.getString(HJDZMC, ""));
                }
                if (!StringUtil.isBlank(sp.getString(XZDZMC, ""))) {
                    tvXzAddress.setText(sp.getString(XZDZMC, ""));
                }
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives zero-based, hence the +1. For example, month 0 and day 9 of year Y
        // shows "Y - 1 - 9", and this spaced text is what submit sends as csrq.
        tvPregnantCsrq.setText(year + " - " + (month + 1) + " - " + day);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the whole file on exit means a later screen starts without this screen's Finish
        // flag or addresses.
        SharedPreferences sp = this.context.getSharedPreferences("address", Context.MODE_APPEND);
        sp.edit().clear().apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        // Each registered view id selects one action; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.pregnant_csrq_editText:
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.pregnant_address_textText:
                // Type 2 marks the registration field and type 3 the residence field; it is
                // forwarded as "whice". Reassigning task keeps the cancel listener pointed at the
                // newest lookup.
                task = new GetAddressListTask(2);
                task.execute("330300000000");
                break;
            case R.id.pregnant_jzaddress_textText:
                task = new GetAddressListTask(3);
                task.execute("330300000000");
                break;
            case R.id.submit_pregnant_button:
                // All six displayed values must be non-blank, and then the phone must pass
                // ValidationUtil.isMobile. The first failure shows its toast and nothing is sent.
                // The detail-address fields are optional.
                if (StringUtil.isBlank(etPregnantName.getText().toString()) || StringUtil.isBlank(etPregnantPhone.getText().toString())
                        || StringUtil.isBlank(tvHjAddress.getText().toString()) || StringUtil.isBlank(etPregnantNo.getText().toString())
                        || StringUtil.isBlank(tvXzAddress.getText().toString()) || StringUtil.isBlank(tvPregnantCsrq.getText().toString())) {
                    ToastUtil.showToast(context, "必选项不能为空");
                } else if (!ValidationUtil.isMobile(etPregnantPhone.getText().toString())) {
                    ToastUtil.showToast(context, "请输入正确手机号码");
                } else {
                    BabyInfo babyInfo = new BabyInfo();
                    babyInfo.setMqxm(etPregnantName.getText().toString());
                    babyInfo.setShoujihm(etPregnantPhone.getText().toString());
                    babyInfo.setCsxh(etPregnantNo.getText().toString());
                    babyInfo.setCsrq(tvPregnantCsrq.getText().toString());
                    // Codes come from the fields filled in onResume or by the checkbox, not from
                    // the visible labels.
                    babyInfo.setHjdzbm(hjdzbm);
                    babyInfo.setHjdzmc(tvHjAddress.getText().toString());
                    babyInfo.setHjxxdzmc(etHjxxAddress.getText().toString());
                    babyInfo.setXzdzbm(xzdzbm);
                    babyInfo.setXzdzmc(tvXzAddress.getText().toString());
                    babyInfo.setXzxxdzmc(etXzxxAddress.getText().toString());
                    // Code 2 tells the shared submit task that this is child data.
                    new SubmitPregnantOrBabyTask(this, 2).execute(babyInfo);
                }
                break;
        }
    }

    /**
     * 地址查询
     */
    public class GetAddressListTask extends AsyncTask<String, String, Integer> {
        /**
         * Full response map from NetTool. It is written on the background thread and read in
         * onPostExecute.
         */
        private Map<String, Object> resultStr;
        private Dialog dialog;
        /**
         * Which address field this lookup serves, forwarded unchanged as "whice".
         */
        private int type;

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog cancels the outer task if it has not finished. A cancelled
            // AsyncTask runs onCancelled instead of onPostExecute, so no list screen opens.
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
            // param[0] is the area code given to execute; WC turns it into the request URL.
            String url = WC.getURLWC004(param[0]);
            NetTool netTool = new NetTool();
            resultStr = netTool.getPublicMap(url);
            // The "isOK" entry must be an Integer, and onPostExecute treats 0 as success.
            return (Integer) resultStr.get("isOK");
        }

        @Override
        protected void onPostExecute(Integer isok) {
            // On success the list is read from data, then body, then list, and passed as a
            // Serializable extra with purpose 1. On failure, only the "Error" entry is logged.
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
            // Runs on both the success and the failure path, so the progress dialog closes either
            // way.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isok);
        }

    }

}
