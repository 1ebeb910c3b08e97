/*
 * Collects the man's details as the first of six registration screens, stages each value in the
 * "SP" preferences, and opens Registration3Activity once every field passes its checks. Spinner
 * choices are committed as soon as they are selected. The typed fields are written only when the
 * button's checks all pass. When the starting intent carries Function "modify", onCreate first
 * fills the widgets from the "RECORDS" preferences, copies that record's BASEKEY into "SP", and
 * passes the same flag on to the next screen.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.idcard.IDCard;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 男方资料（1/6）
 */
public class Registration2Activity extends BaseActivity {
    private SharedPreferences sp;//存储基础资料 姓名，身份证号，联系方式，民族，婚否，地址
    /**
     * Created in init and used by onCreate and the nation listener; the marriage listener replaces
     * it with a fresh editor from sp each time it fires.
     */
    private SharedPreferences.Editor editor;//存储流
    private Button button;
    private Spinner nation;//民族
    private Spinner marriage;//婚否
    private EditText location1;//户籍
    private EditText location2;//常住
    private String manMarriage;
    private Map man = new HashMap();//男方信息
    private EditText etId,etName,etPhone;
    private TextView timer;
    private Intent mintent;//接收修改等信息
    private SharedPreferences records;//男方信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration2);
        mintent=getIntent();
        // init must run before the modify branch, because it creates sp and editor, which that
        // branch uses to commit BASEKEY, and it looks up every widget that the branch fills.
        init();
        // Only the exact string "modify" turns on the prefill; a missing extra or any other value
        // leaves the form empty.
        if(mintent.getStringExtra("Function")!=null&&"modify".equals(mintent.getStringExtra("Function"))){
            records=context.getSharedPreferences("RECORDS",MODE_PRIVATE);
            // Maps the stored marriage code to a 1-based spinner position: "21" gives 1, "23"
            // gives 2 and "25" gives 3. Any other value, including the "null" default, keeps 1. So
            // "23" ends as setSelection(1), and an unknown code selects the first item.
            int mM = 1;
            switch (records.getString("MAN_MARRIAGE","null")){
                case "21":
                    mM=1;
                    break;
                case "23":
                    mM=2;
                    break;
                case "25":
                    mM=3;
                    break;
            }
            marriage.setSelection(mM-1,true);
            // MAN_NATION in RECORDS must hold a decimal number, because Integer.parseInt throws
            // NumberFormatException on anything else, including the "null" default; num2count
            // turns that number into the spinner index.
            nation.setSelection(num2count(Integer.parseInt(records.getString("MAN_NATION","null"))),true);
            // A missing key puts the literal text "null" in the field rather than leaving it
            // blank.
            etName.setText(records.getString("MAN_NMAE","null"));
            etId.setText(records.getString("MAN_ID","null"));
            etPhone.setText(records.getString("MAN_PHONE","null"));
            timer.setText(records.getString("MAN_TIME","null"));//结婚时间
            location1.setText(records.getString("MAN_LOCATION1","null"));
            location2.setText(records.getString("MAN_LOCATION2","null"));
            // The later steps upload, update and confirm under the key in "SP", so it takes the record's.
            Log.i("basekey",records.getString("BASEKEY",""));
            editor.putString("BASEKEY", records.getString("BASEKEY", "")).commit();
        }
        initTitle("男方资料(1/6)");
    }
    private void init(){
        sp=context.getSharedPreferences("SP",MODE_PRIVATE);
        editor=sp.edit();
        button=(Button)findViewById(R.id.button_back);
        nation=(Spinner)findViewById(R.id.man_nation) ;
        marriage=(Spinner)findViewById(R.id.man_marry);
        location1=(EditText)findViewById(R.id.man_locatin1);
        location2=(EditText)findViewById(R.id.man_locatin2);
        etId=(EditText)findViewById(R.id.et_man_id);
        etName=(EditText)findViewById(R.id.et_man_name);
        etPhone=(EditText)findViewById(R.id.et_man_phone);
        timer=(TextView)findViewById(R.id.tv_timer);
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDate();//生成日期pickDlg
            }
        });
        nation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                // Commits the display text as MAN_NATION and the code at the same position of
                // R.array.nationNum as MAN_NATION_NUM, so the spinner's entries and that array
                // must be in the same order.
                editor.putString("MAN_NATION", nation.getSelectedItem().toString());
                String nationNumbers[] = getResources().getStringArray(R.array.nationNum);
                String nationNumber = nationNumbers[position];
                editor.putString("MAN_NATION_NUM",nationNumber);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        marriage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                manMarriage = marriage.getSelectedItem().toString();
                // Takes a fresh editor from sp and stores it in the field, replacing the one made
                // in init.
                editor=sp.edit();
                editor.putString("MAN_MARRIAGE", manMarriage);
                Log.i("reg2","MAN_MARRIAGE:"+manMarriage);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and only the first failure is toasted: name,
                // phone, ID, marriage time, registered address, then residential address.
                if(etName.getText()==null||"".equals(etName.getText().toString())){
                    ToastUtil.showToast(context,"姓名不能为空");
                }else if(etPhone.getText()==null||"".equals(etPhone.getText().toString())){
                    ToastUtil.showToast(context,"手机号不能为空");
                }else if(etId.getText()==null||"".equals(etId.getText().toString())){
                    ToastUtil.showToast(context,"身份证不能为空");
                }else if(timer.getText()==null||"".equals(timer.getText().toString())){
                    ToastUtil.showToast(context,"结婚时间不能为空");
                }
                else if(location1.getText()==null||"".equals(location1.getText().toString())){
                    ToastUtil.showToast(context,"户籍地址不能为空");
                }
                else if(location2.getText()==null||"".equals(location2.getText().toString())){
                    ToastUtil.showToast(context,"常住地址不能为空");
                }else {
                    // Both addresses need at least five characters; the registered address is
                    // checked first, so when both are too short only its message appears.
                    if(location1.getText().length()>=5){
                        if(location2.getText().length()>=5){
                            boolean flag=true;
                            // If IDCardValidate throws ParseException, flag keeps its initial true
                            // and the ID counts as valid.
                            try {
                                flag=IDCard.IDCardValidate(etId.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The phone is checked here, but its result is reported only after the
                            // ID passes.
                            boolean phoneFlag=IDCard.checkPhone(etPhone.getText().toString());
                            if(flag) {

                                if (phoneFlag) {
                                    // This local editor shadows the field. The spinner values were
                                    // already committed by their listeners, so only the typed
                                    // fields are written here.
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("MAN_NMAE", etName.getText().toString());
                                    editor.putString("MAN_ID", etId.getText().toString());
                                    editor.putString("MAN_PHONE", etPhone.getText().toString());
                                    editor.putString("MAN_TIME", timer.getText().toString());
                                    editor.putString("MAN_LOCATION1", location1.getText().toString());
                                    editor.putString("MAN_LOCATION2", location2.getText().toString());
                                    // commit writes synchronously, so the values are stored in
                                    // "SP" before the next screen is started.
                                    editor.commit();
                                    Intent intent = new Intent(context, Registration3Activity.class);
                                    // Forwards the modify flag so the next step also runs in
                                    // modify mode.
                                    if (mintent.getStringExtra("Function") != null && "modify".equals(mintent.getStringExtra("Function"))) {
                                        intent.putExtra("Function", "modify");
                                    }
                                    context.startActivity(intent);
                                } else {
                                    ToastUtil.showToast(context, "错误的手机号码");
                                }
                            }else {
                                ToastUtil.showToast(context,"错误的身份证号");
                            }
                        }else {
                            ToastUtil.showToast(context,"常住地址不能少于5个字符");
                        }
                    }else {
                        ToastUtil.showToast(context,"户籍地址不能少于5个字符");
                    }
                }
            }});
    }

    /**
     * 生成日期选择
     */
    private void mDate(){
// 获取系统时间
        Calendar d = Calendar.getInstance(Locale.CHINA);
        // The dialog opens on today's date, taken from the device clock.
        Date myDate = new Date();
        d.setTime(myDate);
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);
        // 生成一个日期对话框，该对话框已经集成了日期选择器
        // DatePickerDialog的第二个构造参数指定了日期监听器
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. No zero padding is added, so
                        // the ninth day of the third month becomes year-3-9.
                        timer.setText(Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
                                + Integer.toString(dayOfMonth));
                    }
                }, year, month, day);
        dlg.show();//显示dlg
    }
    /**
     * Returns the index of the entry in R.array.nationNum that equals num written with at least
     * two digits: 3 is looked up as "03" and 12 as "12". The first match wins, and when nothing
     * matches the result is 0, the first item.
     */
    private int num2count(int num){
        int x=0;
        String nationNumbers[] = getResources().getStringArray(R.array.nationNum);
        for (int j=0;j<nationNumbers.length;j++){
            if(num<10){
                if(("0"+num).equals(nationNumbers[j])){
                    x=j;
                    break;
                }
            }else {
                if(("" + num).equals(nationNumbers[j])){
                    x=j;
                    break;
                }
            }

        }
        return x;
    }
}
