/*
 * Shows a warning that no network is available and that cannot be dismissed. Its buttons call the
 * host activity back, either to open the system wireless settings or to retry.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.veltanix.android.view.dialog.MyDialog;

/**
 * 无网络提示：“设置”打开系统网络设置，“重试”回调宿主界面的 startAgain()
 */
public class NetworkDialog extends DialogFragment {

    public static interface StartAgainListener {
        public void startAgain();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("网络提示");
        builder.setMessage("当前网络不可用，请检查网络设置");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The system settings screen opens on top of the app. The app does not come back
                // here automatically when the user returns.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The host is cast only when retry is tapped, and it must implement
                // StartAgainListener.
                StartAgainListener listener = (StartAgainListener) getActivity();
                dialog.dismiss();
                listener.startAgain();
            }
        });
        // The back key and outside touches cannot close the dialog, so one of the two buttons must
        // be tapped.
        setCancelable(false);
        return builder.create();
    }
}
