/*
 * Collects the woman's details as the second of six registration screens, stages them in "SP", and
 * opens Registration4Activity after nearly the same checks as the man's screen. The spinner
 * listeners commit the nation code and the marriage text as soon as they fire. The typed fields
 * and the nation text are written only on a successful button press. A Function "modify" extra
 * prefills the form from the "RECORDS" preferences and is forwarded to the next screen.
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
import java.util.Locale;

/**
 * 女方资料（2/6）
 */
public class Registration3Activity extends BaseActivity {
    Button button;
    Spinner nation,marriage;
    /**
     * Holds the display text of the chosen nation, so that the button can store it as WO_NATION.
     */
    String womanNation;//民族
    String woMarriage;//婚否
    EditText etId,etName,etPhone,location1,location2;
    TextView timer;
    SharedPreferences sp;//存储基础资料 姓名，身份证号，联系方式，民族，婚否，地址
    SharedPreferences records;
    Intent mintent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration3);
        // init runs before the prefill because it looks up every widget that the modify branch
        // writes to.
        init();
        initTitle("女方资料(2/6)");
        mintent=getIntent();
        if(mintent.getStringExtra("Function")!=null&&"modify".equals(mintent.getStringExtra("Function"))){
            records=context.getSharedPreferences("RECORDS",MODE_PRIVATE);
            // Uses the same mapping as the man's screen: "21", "23" and "25" give positions 1 to
            // 3, and anything else stays 1. So "25" selects index 2.
            int mM = 1;
            switch (records.getString("WO_MARRIAGE","null")){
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
            marriage.setSelection(mM-1, true);
            // WO_NATION in RECORDS must be a decimal number, because Integer.parseInt throws
            // NumberFormatException otherwise, including for the "null" default.
            nation.setSelection(num2count(Integer.parseInt(records.getString("WO_NATION","null"))),true);
            etName.setText(records.getString("WO_NMAE","null"));
            etId.setText(records.getString("WO_ID","null"));
            etPhone.setText(records.getString("WO_PHONE","null"));
            timer.setText(records.getString("WO_TIME","null"));//结婚时间
            location1.setText(records.getString("WO_LOCATION1","null"));
            location2.setText(records.getString("WO_LOCATION2","null"));
        }
        // sp is assigned after init, so it stays null until this line, even though the listeners
        // that use it are already registered.
        sp=getSharedPreferences("SP",MODE_PRIVATE);
    }
    private void init(){
        button=(Button)findViewById(R.id.button_back);
        nation=(Spinner)findViewById(R.id.wo_nation) ;
        marriage=(Spinner)findViewById(R.id.wo_marry);
        // The address fields use the man_locatin ids within this screen's layout.
        location1=(EditText)findViewById(R.id.man_locatin1);
        location2=(EditText)findViewById(R.id.man_locatin2);
        nation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                // Only the code at the same position of R.array.nationNum is committed here; the
                // display text waits in womanNation until the button stores it.
                womanNation=nation.getSelectedItem().toString();
                SharedPreferences.Editor editor =sp.edit();
                String nationNumbers[] = getResources().getStringArray(R.array.nationNum);
                String nationNumber = nationNumbers[position];
                editor.putString("WO_NATION_NUM",nationNumber);
                Log.i("Reg3","set "+nationNumber);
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
                woMarriage=marriage.getSelectedItem().toString();
                SharedPreferences.Editor editor=sp.edit();
                // Stores the spinner's display text as WO_MARRIAGE.
                editor.putString("WO_MARRIAGE", woMarriage);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failure is toasted, in the order name, phone, ID, registered
                // address, residential address. The time field has no empty check here, so an
                // empty WO_TIME can be saved.
                if(etName.getText()==null||"".equals(etName.getText().toString())){
                    ToastUtil.showToast(context,"姓名不能为空");
                }else if(etPhone.getText()==null||"".equals(etPhone.getText().toString())){
                    ToastUtil.showToast(context,"手机号不能为空");
                }else if(etId.getText()==null||"".equals(etId.getText().toString())){
                    ToastUtil.showToast(context,"身份证不能为空");
                }
                else if(location1.getText()==null||"".equals(location1.getText().toString())){
                    ToastUtil.showToast(context,"户籍地址不能为空");
                }
                else if(location2.getText()==null||"".equals(location2.getText().toString())){
                    ToastUtil.showToast(context,"常住地址不能为空");
                }else {
                    // Both addresses need at least five characters, and the registered address is
                    // tested first.
                    if(location1.getText().length()>=5){
                        if(location2.getText().length()>=5){
                            boolean flag=true;
                            try {
                                // If this throws ParseException, flag stays true and the ID
                                // passes.
                                flag=IDCard.IDCardValidate(etId.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Computed before the ID result is known, but reported only when the
                            // ID is valid.
                            boolean phoneFlag=IDCard.checkPhone(etPhone.getText().toString());
                            if(flag){
                                if(phoneFlag){
                                    // Writes the typed fields and womanNation in one synchronous
                                    // commit before the next screen starts; the time text is
                                    // stored as shown, including when it is empty.
                                    SharedPreferences.Editor editor=sp.edit();
                                    editor.putString("WO_NMAE", etName.getText().toString());
                                    editor.putString("WO_ID", etId.getText().toString());
                                    editor.putString("WO_PHONE", etPhone.getText().toString());
                                    editor.putString("WO_NATION", womanNation);
                                    editor.putString("WO_LOCATION1", location1.getText().toString());
                                    editor.putString("WO_LOCATION2", location2.getText().toString());
                                    editor.putString("WO_TIME", timer.getText().toString());
                                    Log.i("Reg3","WO_NATION:"+womanNation);
                                    editor.commit();
                                    Intent intent=new Intent(context, Registration4Activity.class);
                                    // Passes the modify flag on to the next step.
                                    if(mintent.getStringExtra("Function")!=null&&"modify".equals(mintent.getStringExtra("Function"))){
                                        intent.putExtra("Function","modify");
                                    }
                                    context.startActivity(intent);
                                }else {
                                    ToastUtil.showToast(context,"手机号码错误");
                                }
                            }else {
                                ToastUtil.showToast(context,"身份证号码错误");
                            }
                        }else {
                            ToastUtil.showToast(context,"常住地址不能少于5个字符");
                        }
                    }else {
                        ToastUtil.showToast(context,"户籍地址不能少于5个字符");
                    }


                }
            }});
        // These lookups come after the button listener is registered, but the click handler reads
        // these fields only when clicked, and by then they are set; the ids are the et_man ones
        // within this screen's layout.
        etId=(EditText)findViewById(R.id.et_man_id);
        etName=(EditText)findViewById(R.id.et_man_name);
        etPhone=(EditText)findViewById(R.id.et_man_phone);
        timer=(TextView)findViewById(R.id.tv_timer);
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取系统时间
                Calendar d = Calendar.getInstance(Locale.CHINA);
                // The picker starts on today's date.
                Date myDate = new Date();
                d.setTime(myDate);
                int year = d.get(Calendar.YEAR);
                int month = d.get(Calendar.MONTH);
                int day = d.get(Calendar.DAY_OF_MONTH);
                // 生成一个日期对话框，该对话框已经集成了日期选择器
                // DatePickerDialog的第二个构造参数指定了日期监听器
                DatePickerDialog dlg = new DatePickerDialog(Registration3Activity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so the +1 gives the calendar month.
                                // Values are not zero-padded, which gives, for example, year-3-9.
                                timer.setText(Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
                                        + Integer.toString(dayOfMonth));
                            }
                        }, year, month, day);
                dlg.show();//显示dlg
            }
        });
    }
    /**
     * Uses the same lookup as the man's screen: num is padded to two digits when below 10, so 7
     * becomes "07", and is matched against R.array.nationNum. The first matching index is
     * returned, or 0 when none matches.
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
