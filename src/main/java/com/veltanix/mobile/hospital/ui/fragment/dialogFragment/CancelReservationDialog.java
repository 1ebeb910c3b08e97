/*
 * Asks the user to confirm cancelling a reservation. On confirm it hands the serial number to the
 * host activity. Following the app's convention, the positive button only closes the dialog, and
 * the negative button confirms.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltanix.android.view.dialog.MyDialog;
import com.veltanix.mobile.hospital.ui.R;

/**
 * 取消预约确认，预约流水号在参数 "yylsh" 中；宿主界面须实现 CancelResvationListener
 * （已过预约时间的由列表直接提示，不会打开本对话框）
 */
public class CancelReservationDialog extends DialogFragment {

    public static interface CancelResvationListener {
        public void cancelResvation(String yylsh);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created with arguments. A missing bundle fails here, when the
        // dialog is built.
        final String yylsh = getArguments().getString("yylsh");
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("取消预约");
        builder.setMessage("确定要取消该预约吗？");
        builder.setPositiveButton(R.string.dialog_alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The host is cast only when confirm is tapped. A host that does not implement the
                // interface fails at that moment.
                CancelResvationListener listener = (CancelResvationListener) getActivity();
                // The dialog closes before the callback, so the host's work runs after it is gone.
                dialog.dismiss();
                listener.cancelResvation(yylsh);
            }
        });
        return builder.create();
    }
}
