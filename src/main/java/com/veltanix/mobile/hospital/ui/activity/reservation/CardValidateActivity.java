/*
 * Shows the activity_card_validate layout when created and has no state, listeners or data loading
 * of its own.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Activity;
import android.os.Bundle;

import com.veltanix.mobile.hospital.ui.R;

public class CardValidateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_validate);
    }

}
