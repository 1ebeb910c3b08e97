/*
 * Toggles a favourite doctor in the local table TBL_DOCTOR_COLLECTION on a background thread.
 * doInBackground returns true after an insert and false after a delete. onPostExecute uses that
 * value to swap the button image and to choose which toast to show.
 */
package com.veltanix.android.asyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.dao.DbValue;

/**
 * Toggles a doctor's favourite state: it inserts a row when none matches YSDM and HOSPID and deletes the row
 * otherwise. The bundle must contain YSDM, HOSPID and YYMC.
 */
public class CollectDoctorTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * 上下文信息
     */
    private Context context;
    /**
     * 收藏按钮
     */
    private ImageButton btCollect;
    /**
     * 传进的数据
     */
    private Bundle bundle;
    /**
     * 医生名称
     */
    private String ysmc;
    /**
     * 医生专长
     */
    private String scjb;
    /**
     * 医生职称
     */
    private String yszc;
    /**
     * 医生照片
     */
    private String yszp;
    /**
     * 医生所属科室
     */
    private String ysks;


    /**
     * 构造方法
     *
     * @param context
     * @param btCollect 收藏按钮
     * @param bundle  传进来的数据
     * @param ysmc    医生名字
     * @param scjb    医生专长
     * @param yszc    医生职称
     * @param yszp    医生照片
     */
    public CollectDoctorTask(Context context, ImageButton btCollect, Bundle bundle, String ysmc, String scjb, String yszc, String yszp) {
        this.context = context;
        this.btCollect = btCollect;
        this.bundle = bundle;
        this.ysmc = ysmc;
        this.scjb = scjb;
        this.yszc = yszc;
        this.yszp = yszp;
        this.ysks = ysks;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result;
        //查询收藏是否是存在
        Cursor cursor = AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION", new String[]{"DOCTOR_CODE"}, "DOCTOR_CODE=? and HOSPITAL_ID=?", new String[]{bundle.getString("YSDM"), bundle.getString("HOSPID")});
        // An empty cursor means no favourite exists yet for this doctor code and hospital, so this
        // run adds one.
        if (cursor.getCount() == 0) {
            result = true;
            DbValue dbValue = new DbValue();
            dbValue.put("DOCTOR_CODE", bundle.getString("YSDM"));
            // The name, specialty and title come from the constructor arguments rather than from
            // the bundle.
            dbValue.put("DOCTOR_NAME", ysmc);
            dbValue.put("HOSPITAL_ID", bundle.getString("HOSPID"));
            dbValue.put("HOSPITAL_NAME", bundle.getString("YYMC"));
            dbValue.put("DOCTOR_SPECIALTY", scjb);
            dbValue.put("DOCTOR_TITLE", yszc);
            // The photo column is written only when a photo string was supplied. Otherwise the row
            // leaves it unset.
            if (yszp != null) {
                dbValue.put("DOCTOR_PHOTO", yszp);
                Log.i("test", "DoctorTask" + yszp);
            }
            AppContext.baseDAO.insert("TBL_DOCTOR_COLLECTION", dbValue);
        } else {
            result = false;
            // Uses the same selection as the query, so every matching row is removed, including
            // duplicates.
            AppContext.baseDAO.delete("TBL_DOCTOR_COLLECTION", "DOCTOR_CODE=? and HOSPITAL_ID=?", new String[]{bundle.getString("YSDM"), bundle.getString("HOSPID")});
        }
        // The cursor is closed on both the insert and the delete path, after the write is done.
        cursor.close();
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        String msg;
        // true means the doctor is now a favourite, so the selected drawable and the success text
        // are shown.
        if (result) {
            btCollect.setBackgroundResource(R.drawable.collect_select);
            msg = context.getResources().getString(R.string.user_collect_success);
            // A duration of 0 equals Toast.LENGTH_SHORT.
            ToastUtil.showToast(context, msg, 0);
        } else {
            btCollect.setBackgroundResource(R.drawable.collect_normal);
            msg = context.getResources().getString(R.string.user_cancel_collection);
            ToastUtil.showToast(context, msg, 0);
        }
        super.onPostExecute(result);
    }

}
