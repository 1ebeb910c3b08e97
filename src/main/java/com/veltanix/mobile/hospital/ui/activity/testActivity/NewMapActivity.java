/*
 * Activity that sets its map layout and then finishes at once, so it closes as soon as it is
 * created.
 */
package com.veltanix.mobile.hospital.ui.activity.testActivity;

import android.app.Activity;
import android.os.Bundle;

import com.veltanix.mobile.hospital.ui.R;

public class NewMapActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_map);
		finish();
	}
}
