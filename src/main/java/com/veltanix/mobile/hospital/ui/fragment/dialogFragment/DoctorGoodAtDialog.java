/*
 * Shows a doctor's expertise text, taken from the "SCJB" string argument, under a fixed title,
 * with one acknowledge button that only dismisses the dialog.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltanix.android.view.dialog.MyDialog;

public class DoctorGoodAtDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("擅长疾病");
        Bundle bundle = getArguments();
        // The arguments must be set before the dialog is created; an absent SCJB key gives a null
        // message.
        String SCJB = bundle.getString("SCJB");
        builder.setMessage(SCJB);
        builder.setButtonLineGone();
        builder.setNegativeButton("知道了",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

}
