/*
 * Shows the result of a registration that was not accepted, filling its fields from the "RECORDS"
 * SharedPreferences that BirthRecordsActivity wrote just before starting it. The back button opens
 * Registration2Activity in "modify" mode and finishes this screen.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step.Registration2Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

/**
 * 提交不成功结果显示
 */
public class BirthRegistrationResults4 extends BaseActivity {

    Button btnBack;
    Context ctx;
    SharedPreferences sp;
    TextView reason;//不予登记原因
    EditText department;//受理单位
    EditText address;//收件地址.
    EditText phone;//咨询电话

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_registration_results4);
        btnBack = (Button) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Registration2Activity.class);
                intent.putExtra("Function", "modify");
                startActivity(intent);
                // Finishing here keeps this result screen off the back stack once the user goes
                // back to edit.
                finish();
            }
        });
        ctx = this;
        // Must be set before init(), which reads every field from this file.
        sp = ctx.getSharedPreferences("RECORDS", Context.MODE_PRIVATE);
        initTitle("登记结果");
        init();
    }

    private void init() {
        reason = (TextView) findViewById(R.id.reason);
        department = (EditText) findViewById(R.id.department);
        address = (EditText) findViewById(R.id.address);
        phone = (EditText) findViewById(R.id.phone);

        //获取存入的数据
        reason.setText(sp.getString("REASON", ""));
        department.setText(sp.getString("DEPARTMENT", ""));
        // The address field shows DWDZ, the value BirthRecordsActivity stored from getDwdz(), not
        // the "address" key.
        address.setText(sp.getString("DWDZ", ""));
        phone.setText(sp.getString("ZXDH", ""));

    }

}
