/*
 * Shows one doctor's details with two tabs, visiting times and evaluations, each a fragment, plus
 * a button to collect the doctor. onCreate reads the launch extras and gives both fragments the
 * same extras. It then checks the local TBL_DOCTOR_COLLECTION table to mark the button, shows the
 * first fragment and starts DoctorInfoTask. That task fetches the doctor, fills the views and
 * stores name, intro, title and photo in fields that a later collect tap passes to
 * CollectDoctorTask. Tab taps restyle both tabs, record the chosen one in currentView and let
 * addFragment swap fragments.
 */
package com.veltanix.mobile.hospital.ui.activity.reservation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.android.asyncTask.CollectDoctorTask;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.android.createUrl.bodyUrl.B;
import com.veltanix.android.view.dialog.DialogManage;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.doctor.DoctorEvaluableFragment;
import com.veltanix.mobile.hospital.ui.fragment.doctor.DoctorTimeFragment;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.img.BitmapManager;
import com.veltanix.utils.network.NetTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生信息
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton btCollect;
    private DoctorInfoTask task;
    /**
     * The launch Intent's extras. The keys read here are YSDM (doctor code), HOSPID (hospital id)
     * and YYMC (shown as the hospital name).
     */
    private Bundle bundle;
    /**
     * The selected tab. addFragment compares it by reference with tvFristTab and tvEndTab.
     */
    private TextView currentView;
    private TextView tvFristTab,tvEndTab;
    /**
     * Index 0 holds the visiting-time fragment and index 1 the evaluation fragment; addFragment
     * relies on this order.
     */
    private List<Fragment> fragments=new ArrayList<Fragment>();
    private String scjb;//医生简介
    /**
     * These fields are filled from the fetch's yszc, yszp, ysmc and bzksmc values. The first
     * three, with scjb, go to CollectDoctorTask, and all stay null until the fetch succeeds.
     */
    private String yszc;
    private String yszp;
    private String ysmc;
    private String ysks;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
         Intent intent = getIntent();
         bundle = intent.getExtras();

        // Both fragments receive the same extras as the activity, so they work from the same
        // doctor and hospital keys.
        DoctorTimeFragment fragment1 = new DoctorTimeFragment();
        fragment1.setArguments(getIntent().getExtras());
        fragments.add(fragment1);
        DoctorEvaluableFragment fragment2=new DoctorEvaluableFragment();
        fragment2.setArguments(getIntent().getExtras());
        fragments.add(fragment2);
        currentView = tvFristTab;

        //初始化控件
        btCollect=(ImageButton)findViewById(R.id.collect_imageButton);
        tvFristTab=(TextView)findViewById(R.id.first_tab_textView);
        tvEndTab=(TextView)findViewById(R.id.end_tab_textView);
        //设置监听
        tvFristTab.setOnClickListener(this);
        tvEndTab.setOnClickListener(this);
        btCollect.setOnClickListener(this);

        //判断是否收藏
        Cursor c = AppContext.baseDAO.query("TBL_DOCTOR_COLLECTION",
                new String[] {"DOCTOR_CODE"},
                "DOCTOR_CODE=? and HOSPITAL_ID=?",
                new String[] {bundle.getString("YSDM"), bundle.getString("HOSPID")});
        // Any row matching both the doctor code and the hospital id marks the doctor as collected.
        // Otherwise the button keeps its layout background.
        if(c.getCount()>0){
            btCollect.setBackgroundResource(R.drawable.collect_select);
        }
        // The cursor is only needed for its count, so it is closed right away.
        c.close();
        FragmentTransaction fgmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only the first fragment goes into the container at first; the second is added on the
        // first tap of the evaluation tab.
        fgmentTransaction.replace(R.id.container_layout, fragments.get(0)).commit();
        // 调用异步任务，获取医生信息
        new DoctorInfoTask().execute();
    }
    /**
     * Switches fragments by hiding and showing them, not by replacing, so each fragment's state
     * survives tab changes.
     */
    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragments.size() == 2) {
            if (currentView == tvFristTab) {
                // More than one fragment in the manager means the evaluation fragment was added
                // earlier; only then is there anything to hide.
                if(fm.getFragments().size()>1){
                    ft.hide(fragments.get(1));
                    ft.show(fragments.get(0));
                }
            } else if (currentView == tvEndTab) {
                // Adds the evaluation fragment on first use only; later taps just show it.
                if (!fm.getFragments().contains(fragments.get(1))) {
                    ft.add(R.id.container_layout, fragments.get(1));
                }
                ft.hide(fragments.get(0));
                ft.show(fragments.get(1));
            }
            ft.commit();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_tab_textView://出诊时间标签
                tvEndTab.setTextColor(getResources().getColor(R.color.system_btn_action_normal));
                tvEndTab.setBackgroundResource(R.drawable.btn_comon_unchecked_bg);
                tvFristTab.setTextColor(Color.WHITE);
                tvFristTab.setBackgroundResource(R.drawable.btn_comon_left_checked_bg);
                currentView = tvFristTab;
                addFragment();
                break;
            case R.id.end_tab_textView://医生评价标签
                tvFristTab.setTextColor(getResources().getColor(R.color.system_btn_action_normal));
                tvFristTab.setBackgroundResource(R.drawable.btn_comon_left_unchecked_bg);
                tvEndTab.setTextColor(Color.WHITE);
                tvEndTab.setBackgroundResource(R.drawable.btn_comon_checked_bg);
                currentView = tvEndTab;
                addFragment();
                break;
            case R.id.collect_imageButton:
                btCollect=(ImageButton)v;
                // Passes the current field values. If the fetch has not finished yet, the name,
                // intro, title and photo fields are still null.
                CollectDoctorTask collectTask = new CollectDoctorTask(context,btCollect, bundle, ysmc, scjb, yszc, yszp);
                collectTask.execute();
                break;

            default:
                break;
        }
    }

    /**
     * 后台异步任务-获取医生信息
     */
    class DoctorInfoTask extends AsyncTask<Void, String, Integer> {
        private Dialog dialog;
        private Map<String, Object> resultData;

        protected void onPreExecute() {
            this.dialog = DialogManage.showProgressDialog(context,
                    R.string.progress_loading_return);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if ((task != null)
                            && (task.getStatus() != Status.FINISHED)) {
                        task.cancel(true);
                        Log.e("dialog", "is cancel And cancel task");

                    }
                }
            });
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... params) {
            // The detail URL is built from the hospital id and doctor code in the launch extras.
            String url = B.getURLB007(bundle.getString("HOSPID"),
                    bundle.getString("YSDM"));

            NetTool netTool = new NetTool();
            this.resultData = netTool.getPublicMap(url);
            return (Integer) this.resultData.get("isOK");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer isOk) {
            // 0 in "isOK" means success; any other status goes to handleExceptions.
            if (isOk == 0) {
                // The details sit under data → body, and each value is read with toString().
                Map<String, Map<String, Object>> resultMap = (Map<String, Map<String, Object>>) this.resultData
                        .get("data");

                // 医生简介
                scjb = resultMap.get("body").get("scjb").toString();
                // 医生图片
                yszp = resultMap.get("body").get("yszp").toString();
                Log.i("test","yszp+123"+yszp);
                // 医生职称
                yszc = resultMap.get("body").get("yszc").toString();
                // 医生名称
                ysmc = resultMap.get("body").get("ysmc").toString();
                // 医生科室名称
                ysks=resultMap.get("body").get("bzksmc").toString();

                TextView title = (TextView) findViewById(R.id.doctor_name);
                title.setText(resultMap.get("body").get("ysmc").toString());
                // The doctor's name becomes the title, with the collect button id passed along to
                // initTitle.
                initTitle(resultMap.get("body").get("ysmc").toString(),
                        R.id.collect_imageButton);
                TextView doctor_section = (TextView) findViewById(R.id.doctor_section);
                doctor_section.setText(resultMap.get("body").get("bzksmc")
                        .toString());
                Log.i("bzksmc", resultMap.get("body").get("bzksmc").toString());
                TextView doctor_position = (TextView) findViewById(R.id.doctor_position);
                doctor_position.setText(resultMap.get("body").get("yszc")
                        .toString());
                TextView doctor_hostipal = (TextView) findViewById(R.id.doctor_hospital);
                // The hospital name comes from the launch extras, not from the response.
                doctor_hostipal.setText(bundle.getString("YYMC"));
                TextView doctor_goodat = (TextView) findViewById(R.id.doctor_goodat);
                // This local copy hides the field. Only the displayed intro turns a blank value
                // into "无"; the field keeps the raw text for collecting.
                String scjb = resultMap.get("body").get("scjb").toString();
                if (StringUtil.isBlank(scjb)) {
                    scjb = "无";
                }
                doctor_goodat.setText("简介：" + scjb);
                ImageView iv = (ImageView) findViewById(R.id.detaildoctor_photo_img);
                Bitmap rawBitmap;
                // A non-empty photo name is loaded from doctorImageUrlPrefix plus that name at
                // 84×120; "p.jpg", for example, gives prefix + "p.jpg". The doctor_logo bitmap is
                // then set as the placeholder.
                if (!"".equals(resultMap.get("body").get("yszp").toString())
                        && resultMap.get("body").get("yszp").toString() != null) {
                    Log.i("test", "@@@@@@@"+resultMap.get("body").get("yszp")
                            .toString());
                    BitmapManager.INSTANCE.loadBitmap(
                            ConfigsParam.doctorImageUrlPrefix
                                    + resultMap.get("body").get("yszp")
                                    .toString(), iv, 84, 120);
                    rawBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.doctor_logo);
                    BitmapManager.INSTANCE.setPlaceholder(rawBitmap);
                } else {
                    // An empty photo name still calls loadBitmap with just the prefix. The view is
                    // then given the doctor_logo drawable directly.
                    BitmapManager.INSTANCE.loadBitmap(
                            ConfigsParam.doctorImageUrlPrefix
                                    + resultMap.get("body").get("yszp")
                                    .toString(), iv, 84, 120);
                    Log.i("test", "@@@@@@@"+resultMap.get("body").get("yszp")
                            .toString());
                    iv.setImageDrawable(getDrawable(R.drawable.doctor_logo));
                }
            } else {
                handleExceptions(isOk, resultData.get("Error").toString());
            }
            // The progress dialog is closed on both the success and the error path.
            DialogManage.closeProgressDialog();
            super.onPostExecute(isOk);
        }
    }
}
