/*
 * Lets the user confirm a sex and an age and reports them to the host activity through
 * SettingListener. The age field is prefilled from the int argument under the age key. The
 * confirming click casts the host activity to SettingListener, so that activity must implement it.
 * Confirm sits on the negative button, labelled OK, while the positive button, labelled cancel,
 * only dismisses.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltanix.android.view.dialog.DialogAdvancedSetting;
import com.veltanix.mobile.hospital.ui.R;

public class AdvancedSettingDialog extends DialogFragment {
	public static final String sex = "sex";
	public static final String age = "age";

	public static interface SettingListener {
		public void settingComplete(boolean sex, int age);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogAdvancedSetting.Builder builder = new DialogAdvancedSetting.Builder(getActivity());
        final DialogAdvancedSetting dialog;
        
    	Bundle bundle =	getArguments();
        // Bundle.getInt yields 0 when the key is absent, so a missing argument prefills "0"; the
        // arguments themselves must be set before the dialog is created.
        builder.setAge("" + bundle.getInt(age));
        
        builder.setNegativeButton(R.string.dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		SettingListener settingListener = (SettingListener) getActivity();
        		// parseInt throws NumberFormatException if the age field is empty or not a number;
        		// such input is not reported.
        		int parsedAge;
        		try {
        			parsedAge = Integer.parseInt(builder.getAge());
        		} catch (NumberFormatException e) {
        			return;
        		}
        		settingListener.settingComplete(builder.getSpinSex(), parsedAge);
            	dialog.dismiss();
            }
        });
        
        builder.setPositiveButton(R.string.dialog_alert_dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        
        dialog = builder.create();
        
        // Touches outside the dialog do not close it, leaving the buttons as the way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
