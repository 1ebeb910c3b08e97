/*
 * Shows a blood donor's profile from a String-to-String HashMap passed as a serializable intent
 * extra under USERDATA, copying each entry into its TextView with setTextViewValue. Donation
 * counts get a "次" suffix, the 单采 total is formatted through BloodRecordActivity.getAmounUnit, and
 * the RH value is styled by the static Texttype before display.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.util.HashMap;

public class BloodUserInfoActivity extends BaseActivity{
    public static final String USERDATA="UserData";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blood_userinfo);
        initTitle("献血者信息");
        // The map must have been put under USERDATA by the screen that starts this one.
        HashMap<String,String> mess= (HashMap<String, String>) getIntent().getSerializableExtra(USERDATA);
        setTextViewValue(R.id.org_name_textview, mess.get("org_name"));//医疗机构名称
        setTextViewValue(R.id.dor_id_textview, mess.get("dor_id"));//档案编号
        setTextViewValue(R.id.dor_name_textview,mess.get("dor_name"));//姓名
        setTextViewValue(R.id.dor_sex_textview,mess.get("dor_sex"));//性别
        setTextViewValue(R.id.dor_birthday_textview,mess.get("dor_birthday"));//出生年月
        setTextViewValue(R.id.certificates_type_textview,mess.get("certificates_type"));//证件类型
        setTextViewValue(R.id.certificates_num_textview,mess.get("certificates_num"));//证件号码
        setTextViewValue(R.id.dor_blood_type_textview,mess.get("dor_blood_type"));//血型
        setTextViewValue(R.id.dor_blood_rh_textview,Texttype(mess.get("dor_blood_rh")));//RH
        setTextViewValue(R.id.don_type_textview,mess.get("don_type"));//采血类别
        // The count is shown with the suffix appended directly, so "3" appears as "3次".
        setTextViewValue(R.id.don_blood_num_textview,mess.get("don_blood_num")+"次");//全血捐献次数
        setTextViewValue(R.id.don_blood_amount_textview,mess.get("don_blood_amount"));//全血总量
        setTextViewValue(R.id.don_aphe_num_textview,mess.get("don_aphe_num")+"次");//单采捐献次数
        // The method argument is fixed to "单采", so this total is always divided by 80 and shown in
        // units, e.g. "160" becomes "2.0U", while the whole-blood total above is shown as stored.
        setTextViewValue(R.id.don_aphe_amount_textview,BloodRecordActivity.getAmounUnit(mess.get("don_aphe_amount"),"单采"));//单采总量
        // Keeps only the text before the first space, dropping any time part that follows the
        // date.
        setTextViewValue(R.id.don_last_date_textview,mess.get("don_last_date").split(" ")[0]);//上次献血日期
        setTextViewValue(R.id.dor_occupation_textview,mess.get("dor_occupation"));//职业
        setTextViewValue(R.id.dor_eduction_textview,mess.get("dor_eduction"));//文化程度
        setTextViewValue(R.id.dor_status_textview,mess.get("dor_status"));//献血者状态
        setTextViewValue(R.id.dor_addr_textview,mess.get("dor_addr"));//居住地址
        setTextViewValue(R.id.dor_tel_textview,mess.get("dor_tel"));//电话号码
        setTextViewValue(R.id.dor_mobile_tel_textview,mess.get("dor_mobile_tel"));//移动电话
        setTextViewValue(R.id.don_last_what_textview,mess.get("don_last_what"));//上次采血方式
        setTextViewValue(R.id.dor_cancel_reason_textview,mess.get("dor_cancel_reason"));//失效原因
        setTextViewValue(R.id.dor_cancel_date_textview,mess.get("dor_cancel_date"));//失效日期
    }
    /**
     * Compares the trimmed value with "阴性": a match, even with surrounding spaces, yields that
     * word in red. Anything else is wrapped in a plain font tag and parsed by Html.fromHtml, so
     * markup inside the value is interpreted rather than shown literally, and the untrimmed text
     * is what gets wrapped.
     */
    public static Spanned Texttype(String s){
        Spanned result;
        switch (s.trim()){
            case "阴性":
                result= Html.fromHtml("<font color='red'>阴性</font>");
                break;
            default:
                result=Html.fromHtml("<font>"+s+"</font>");
                break;
        }
        return result;

    }
}
