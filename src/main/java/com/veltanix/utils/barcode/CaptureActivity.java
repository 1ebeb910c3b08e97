/*
 * Shows a barcode entry screen and, when the confirm button is pressed, finishes with the entered
 * text as the activity result.
 */
package com.veltanix.utils.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.veltanix.mobile.hospital.ui.R;

/**
 * Stands in for the camera barcode scanner (the camera is a device): the user types the barcode
 * into an EditText, and "确定" returns it with RESULT_OK in the "result" extra, as a scan would.
 * Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		final EditText barcode = (EditText) findViewById(R.id.capture_barcode_editText);
		findViewById(R.id.capture_confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Surrounding spaces are trimmed; an empty field still returns RESULT_OK with an
				// empty string, so callers must check for "".
				intent.putExtra("result", barcode.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
