/*
 * Builds a one-button dialog whose message is a resource text followed by the running package's
 * version name, passed through StringUtil.parseTxtFormat with "<br>". If the package lookup fails,
 * an error text resource is shown in its place. The single OK button only dismisses the dialog.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.veltanix.android.view.dialog.MyDialog;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.StringUtil;

public class AboutUsDialog extends DialogFragment {
	private Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	context = getActivity();
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle(R.string.dialog_dialog1_title);
        PackageManager packageManager = context.getPackageManager();
        try {
			// The package looked up is the app's own, so the version shown is the installed
			// build's; flag 0 asks for no extra package details.
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			builder.setMessage(StringUtil.parseTxtFormat( getResources().getString(R.string.dialog_dialog1_msg) + packInfo.versionName, "<br>"));
		} catch (PackageManager.NameNotFoundException e) {
			builder.setMessage(StringUtil.parseTxtFormat( getResources().getString(R.string.dialog_dialog1_msgError), "<br>"));
			e.printStackTrace();
		}
        builder.setPositiveButton(R.string.dialog_alert_dialog_ok, 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        return builder.create();
    }

}
