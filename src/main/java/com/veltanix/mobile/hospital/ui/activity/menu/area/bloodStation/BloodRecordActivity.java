/*
 * Fills a blood donation record screen from a String-to-String HashMap passed as a serializable
 * intent extra under RECORDDATA, writing each entry into its TextView through the BaseActivity
 * helper setTextViewValue. The static getAmounUnit formats a collected amount as units or
 * millilitres depending on the collection method, and the donor info screen reuses it.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.os.Bundle;
import android.util.Log;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.util.HashMap;

public class BloodRecordActivity extends BaseActivity{
    public static final String RECORDDATA="RecordData";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blood_record);
        // The caller must have put the map under RECORDDATA; its org_name entry also becomes the
        // screen title.
        HashMap<String,String> record= (HashMap<String, String>) getIntent().getSerializableExtra(RECORDDATA);
        initTitle(record.get("org_name"));
        setTextViewValue(R.id.org_name_textview,record.get("org_name"));
        setTextViewValue(R.id.don_id_textview,record.get("don_id"));//捐献编号
        Log.i("test","don_date:"+record.get("don_date"));
        if(record.get("don_date")!=null) {
            // Only the text before the first space is shown, so a date followed by a time of day
            // displays as the date alone.
            setTextViewValue(R.id.don_date_textview, record.get("don_date").split(" ")[0]);//捐献日期
        }
        setTextViewValue(R.id.don_type_textview,record.get("don_type"));//捐献类型:
        setTextViewValue(R.id.don_what_textview,record.get("don_what"));//采集方式
        setTextViewValue(R.id.don_org_form_textview,record.get("don_org_form"));
        Log.i("test","don_what:"+record.get("don_what"));
        if(record.get("don_what")!=null) {
            // The amount is written only when a collection method is present, because getAmounUnit
            // trims that method string.
            setTextViewValue(R.id.blood_amount_textview, getAmounUnit(record.get("blood_amount"), record.get("don_what")));//ml U
        }
        setTextViewValue(R.id.blood_type_textview,record.get("blood_type"));//血型：
        setTextViewValue(R.id.blood_rh_textview,record.get("blood_rh"));//RH：
        setTextViewValue(R.id.dor_org_name_textview,record.get("dor_org_name"));
    }
    // "单采" amounts are converted to units, everything else is shown in ml
    public static String getAmounUnit(String vol ,String fish ){
        double vol_=0.0;
        String result="";
        switch (fish.trim()){
            case "单采":
                // Example: vol "400" with fish "单采" gives 400 / 80 = 5.0 and the text "5.0U"; any
                // other method, such as "X", leaves vol as given, so "400" becomes "400ml".
                vol_ = Double.parseDouble(vol)/80.0;//80ml
                result =vol_+"U";
                break;
            default:
                result=vol+"ml";
                break;
        }
        return result;
    }

}
