/*
 * Login screen activity that only inflates the activity_login_new layout when it is created.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.veltanix.mobile.hospital.ui.R;

public class LoginNewActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
	}

}
