/*
 * Shows a fixed layout describing the birth registration steps. It only inflates that layout and
 * sets no title or listeners.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.os.Bundle;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

/**
 * 生育登记步骤
 */
public class BirthRegistrationSteps extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_regidtration_steps);
    }



}
