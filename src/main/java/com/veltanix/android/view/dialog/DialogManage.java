/*
 * Shows app dialogs for one remembered Activity and tracks a single loading progress dialog. Both
 * are static, so they are shared by the whole process. onCreateDialog maps a DialogId to a
 * DialogFragment, passes it the optional Bundle and shows it through the remembered activity's
 * fragment manager, with the enum name as the tag. The showProgressDialog overloads all end in the
 * String version, which closes any previous dialog before it records the new one. Every call
 * therefore replaces the previous dialog, and closeProgressDialog always closes the latest one.
 */
package com.veltanix.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.veltanix.android.application.MyApplication;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.AdvancedSettingDialog;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.CancelReservationDialog;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.KanBanPersonNumDialog;
import com.veltanix.mobile.hospital.ui.fragment.dialogFragment.NetworkDialog;

/**
 * 对话框管理：为当前界面（BaseActivity.onResume 时 Init）弹出各类对话框，
 * 并管理唯一的加载进度框
 */
public class DialogManage {

    public enum DialogId {
        NETWORK, EXIT, CancelReservation, ADVANCED_SETTING, PERSON_NUMBER_INFO
    }

    /**
     * Init must be called before onCreateDialog, otherwise the EXIT builder and the fragment
     * manager lookup have no activity to use.
     */
    private static Activity activity;
    /**
     * This holds at most one dialog, and it is reset to null whenever that dialog is closed.
     */
    private static Dialog progressDialog;

    public static void Init(Activity act) {
        activity = act;
    }

    public static void onCreateDialog(DialogId id) {
        onCreateDialog(id, null);
    }

    public static void onCreateDialog(DialogId id, Bundle bundle) {
        // Every enum constant without its own case, which today is only EXIT, goes to the default
        // branch.
        DialogFragment fragment;
        switch (id) {
            case NETWORK:
                fragment = new NetworkDialog();
                break;
            case CancelReservation:
                fragment = new CancelReservationDialog();
                break;
            case ADVANCED_SETTING:
                fragment = new AdvancedSettingDialog();
                break;
            case PERSON_NUMBER_INFO:
                fragment = new KanBanPersonNumDialog();
                break;
            default: // EXIT：退出确认（与其它对话框一致：positive 为取消，negative 为确定）
                new MyDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？")
                        .setPositiveButton(R.string.dialog_alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Dismiss runs first, then MyApplication exits the app.
                                MyApplication.getInstance().exit();
                            }
                        }).create().show();
                // The exit dialog is a plain Dialog and not a fragment, so it returns before the
                // fragment code below.
                return;
        }
        // The bundle may be null. CancelReservationDialog still needs a bundle that contains
        // "yylsh".
        fragment.setArguments(bundle);
        // The tag is the enum name, for example "NETWORK", so each kind of dialog has its own tag.
        fragment.show(activity.getFragmentManager(), id.name());
    }

    public static Dialog showProgressDialog(Context context) {
        return showProgressDialog(context, R.string.progress_loading_return);
    }

    /** 返回键取消进度框时同时取消该任务 */
    public static Dialog showProgressDialog(Context context, final AsyncTask<?, ?, ?> task) {
        Dialog dialog = showProgressDialog(context, R.string.progress_loading_return);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The task is cancelled with interruption allowed. Touching outside the dialog is
                // turned off, so the back key is the only way to reach this.
                task.cancel(true);
            }
        });
        return dialog;
    }

    public static Dialog showProgressDialog(Context context, int message) {
        return showProgressDialog(context, context.getString(message));
    }

    /** 显示进度框（可按返回键取消），之前的进度框先关闭 */
    public static Dialog showProgressDialog(Context context, String message) {
        // Closing first keeps only one progress dialog on screen and keeps the static reference on
        // the newest one.
        closeProgressDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even if the dialog is already hidden, so a second call does
        // nothing.
        progressDialog = null;
    }
}
