/*
 * Test screen titled with the doctor evaluation string, whose test_back button just finishes it;
 * the one-argument initTitle is overridden to call the two-argument form with 0.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

public class Test2Activity extends BaseActivity {
    Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        initTitle(getResources().getString(R.string.title_doctor_evaluation));
        button = (Button) findViewById(R.id.test_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initTitle(String title) {
        initTitle(title, 0);
    }
}
