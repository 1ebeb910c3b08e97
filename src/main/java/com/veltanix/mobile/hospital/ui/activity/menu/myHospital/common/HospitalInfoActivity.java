/*
 * Fetches one hospital's details in the background, fills this screen with them and opens
 * follow-up screens on tap. onCreate starts GetHospitalInfoTask with the "HOSPID" extra. Its
 * onPostExecute stores bookingNotes, hospid and hospitalIntro in fields and fills the name, grade,
 * address, phone, logo and intro views. The click handlers read those fields only when tapped, so
 * they pass null until the task has succeeded. A non-blank "TYPE" extra hides three entries and
 * shows detailhospital_xxjs_fl instead.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.reservation.SectionsListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.img.BitmapManager;
import com.veltanix.utils.network.NetTool;

import java.util.Map;

public class HospitalInfoActivity extends BaseActivity {
    /**
     * HTML text from the response's "yyjs" key, shown in this screen and handed on to
     * HospitalDetailActivity.
     */
    private String hospitalIntro;
    /**
     * Checked by the progress dialog's cancel listener, which cancels it only when it is non-null
     * and not yet FINISHED.
     */
    private GetHospitalInfoTask task;
    private String bookingNotes;
    /**
     * Taken from the response's "hospitalid" value, not from the "HOSPID" extra, and sent as both
     * "HOSPID" and "YYDM" to SectionsListActivity.
     */
    private String hospid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_info);

        initHospitalInfo();

        LinearLayout fl = (LinearLayout) findViewById(R.id.detailhospital_totallab_fl);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HospitalInfoActivity.this,
                        SectionsListActivity.class);
                intent.putExtra("HOSPID", hospid);
                intent.putExtra("YYDM", hospid);
                intent.putExtra("JYM", "B004");
                startActivity(intent);

            }
        });
        LinearLayout f3 = (LinearLayout) findViewById(R.id.detailhospital_yuyue_fl);
        f3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HospitalInfoActivity.this,
                        HospitalDetailActivity.class);
                // Uses the "YYJS" key for the booking notes because HospitalDetailActivity reads
                // its body only from that key.
                intent.putExtra("YYJS", bookingNotes);
                intent.putExtra("TITLE", "预约注意事项");
                startActivity(intent);

            }

        });
        LinearLayout f2 = (LinearLayout) findViewById(R.id.hospital_totalintro_detail);
        f2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HospitalInfoActivity.this, HospitalDetailActivity.class);
                intent.putExtra("YYJS", hospitalIntro);
                intent.putExtra("TITLE", "医院介绍");
                startActivity(intent);

            }
        });
        LinearLayout f4 = (LinearLayout) findViewById(R.id.detailhospital_xxjs_fl);
        // Any non-blank value switches the layout; the text itself is not compared.
        String type = getIntent().getStringExtra("TYPE");
        if (StringUtil.isNotBlank(type)) {
            f3.setVisibility(View.GONE);
            fl.setVisibility(View.GONE);
            f2.setVisibility(View.GONE);
            f4.setVisibility(View.VISIBLE);
        }
    }

    private void initHospitalInfo() {
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so this needs an Intent that carries extras.
        new GetHospitalInfoTask().execute(intent.getExtras().getString("HOSPID"));
    }

    /**
     * Runs the network request off the UI thread and applies the result in onPostExecute;
     * resultData carries the whole response map from one to the other.
     */
    class GetHospitalInfoTask extends AsyncTask<String, String, Integer> {
        private Map<String, Object> resultData;
        private Dialog dialog;

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute() {
            dialog = DialogManage.showProgressDialog(HospitalInfoActivity.this.context, R.string.progress_loading_noreturn);
            // Cancelling the dialog, for example with Back, stops the task referenced by the task
            // field if it is still running.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (task != null) {
                        if (task.getStatus() != AsyncTask.Status.FINISHED) {
                            task.cancel(true);
                            Log.e("dialog", "is cancel And cancel task");
                        }
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the hospital id passed to execute.
            String url = B.getHospitalURLB002(params[0]);
            NetTool netTool = new NetTool();
            resultData = netTool.getPublicMap(url);
            // The "isOK" entry is the status: 0 takes the success branch in onPostExecute, and any
            // other value goes to handleExceptions with the "Error" entry.
            return (Integer) resultData.get("isOK");
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        protected void onPostExecute(Integer isOk) {
            if (isOk == 0) {
                // Every displayed value comes from the nested "body" map inside "data".
                Map<String, Map<String, String>> resultMap = (Map) resultData.get("data");
                bookingNotes = resultMap.get("body").get("bz");
                hospid = resultMap.get("body").get("hospitalid");
                hospitalIntro = resultMap.get("body").get("yyjs");
                initTitle(resultMap.get("body").get("yyjc"));

                setTextViewValue(R.id.hospital_name, resultMap.get("body").get("yyjc"));
                setTextViewValue(R.id.hospital_grade, resultMap.get("body").get("yydj"));
                setTextViewValue(R.id.hospital_address, resultMap.get("body").get("yydz"));
                setTextViewValue(R.id.hospital_phone, resultMap.get("body").get("yydh"));
                /**
                 * 设置图片
                 */
                ImageView hospital_photo = (ImageView) findViewById(R.id.detailhospital_photo_img);
                hospital_photo.setBackgroundResource(R.drawable.hospital_photo);
                String yyzp = resultMap.get("body").get("logo");
                // With a blank "logo" the bundled hospital_photo background stays; otherwise
                // BitmapManager loads the prefix plus logo into the view at 100 by 100.
                if (StringUtil.isNotBlank(yyzp)) {
                    BitmapManager.INSTANCE.loadBitmap(ConfigsParam.hospitalImageUrlPrefix + yyzp, hospital_photo, 100, 100);
                }
                // 设置详情
                TextView hospital_totalintro = (TextView) findViewById(R.id.intro_tv_detailhospital);
                hospital_totalintro.setText(Html.fromHtml(hospitalIntro));
                DialogManage.closeProgressDialog();

            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // Runs on both branches; the success branch has already closed the dialog once.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }

    @Override
    protected void onPause() {
        // Closing here keeps the dialog from outliving the screen when the user leaves mid-load.
        DialogManage.closeProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
