/*
 * Shows the ordinary and VIP head counts passed as string arguments under normalPersonNum and
 * vipPersonNum, with one back button that only dismisses.
 */
package com.veltanix.mobile.hospital.ui.fragment.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import com.veltanix.android.view.dialog.MyDialog;

public class KanBanPersonNumDialog extends DialogFragment {
    public static final String normalPersonNum = "normalPersonNum";
    public static final String vipPersonNum = "vipPersonNum";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("人数详情");
        Bundle bundle = getArguments();
        // Both keys are read with getString, so callers must store strings here, not ints.
        String rs = bundle.getString(normalPersonNum);
        String rs1 = bundle.getString(vipPersonNum);
        // The counts are spliced into the HTML unchanged: with "12" and "3" the message reads
        // 普通号：12人 and then VIP：3人, and a missing key prints as "null".
        builder.setMessage(Html.fromHtml(
                "<p>普通号：" + rs + "人</>" +
                        "VIP：" + rs1 + "人")
        );
        builder.setButtonLineGone();
        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
