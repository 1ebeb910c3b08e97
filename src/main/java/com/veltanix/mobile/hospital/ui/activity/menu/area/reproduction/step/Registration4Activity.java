/*
 * Third of six registration steps, which collects details of a child already born. A switch
 * decides whether the child fields can be edited. When the launch intent carries Function
 * "modify", the fields are first filled from the "RECORDS" preferences. The bottom button checks
 * the input and writes the child values to the "SP" preferences, or blanks them when the switch is
 * off. It then opens Registration5Activity and passes the "modify" flag on.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.myview.SwichView;

import java.util.Calendar;
import java.util.Locale;

public class Registration4Activity extends BaseActivity {
    TextView name;
    TextView id;
    TextView sex;
    TextView date;
    EditText childId;
    EditText childName;
    EditText childRemark;
    EditText childSex;
    TextView timer;
    SwichView swichView;
    RadioGroup group;
    ScrollView scrollView;
    /**
     * Launch intent, kept so the button handler can read its "Function" extra again and pass it to
     * the next step.
     */
    Intent mintent;
    Button button;
    /**
     * Holds "1" or "2" as set by the spinner listener and is written as CH_SEX; it stays null
     * until that listener first runs.
     */
    String Sex;
    SharedPreferences records;
    Spinner spinner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration4);
        init();
        mintent = getIntent();
        // Prefill runs only in the modify flow; without the extra all fields keep their layout
        // defaults.
        if (mintent.getStringExtra("Function") != null) {
            if("modify".equals(mintent.getStringExtra("Function"))) {
                records = context.getSharedPreferences("RECORDS", MODE_PRIVATE);
                childId.setText(records.getString("CH_ID", "null"));
                childName.setText(records.getString("CH_NMAE", "null"));
                childRemark.setText(records.getString("CH_REMARK", " "));
                timer.setText(records.getString("CH_BIRTHDAY", " "));
                // A stored sex of "1" or "2" maps to spinner position 0 or 1 by subtracting one,
                // so "2" selects position 1; an empty value is skipped because parseInt would
                // throw on it, and a missing key defaults to "1", which selects position 0.
                if(!"".equals(records.getString("CH_SEX","1"))){
                    spinner.setSelection(Integer.parseInt(records.getString("CH_SEX","1"))-1, true);
                }
                Log.i("123",records.getString("CH_DJHC", ""));
                // Only a stored CH_DJHC of "2" turns the switch on and enables the fields; any
                // other value, including a missing key, turns it off and greys them.
                if ("2".equals(records.getString("CH_DJHC", ""))) {
                    swichView.setOn(true, true);
                    mSwich(true);
                } else {
                    swichView.setOn(false, true);
                    mSwich(false);
                }
            }
        }
        initTitle("已生育子女信息(3/6)");
    }

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout;
     * it binds the views, matches field state to the switch's starting position and attaches all
     * listeners.
     */
    private void init() {
        name = (TextView) findViewById(R.id.tv_child_name);
        id = (TextView) findViewById(R.id.tv_child_id);
        sex = (TextView) findViewById(R.id.tv_child_sex);
        date = (TextView) findViewById(R.id.tv_child_day);
        swichView = (SwichView) findViewById(R.id.check);
        timer = (TextView) findViewById(R.id.tv_timer);
        childId = (EditText) findViewById(R.id.et_child_id);
        childName = (EditText) findViewById(R.id.et_child_name);
        childRemark = (EditText) findViewById(R.id.et_child_remarks);
        childSex = (EditText) findViewById(R.id.et_child_sex);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        button = (Button) findViewById(R.id.button_back);
        spinner = (Spinner)findViewById(R.id.sp_sex);
        // Makes the field state match the switch before any user action, since the switch listener
        // only reacts to later changes.
        if (swichView.isOn()) {
            mSwich(true);
        } else {
            mSwich(false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to "1"; every other position maps to "2".
                if(position == 0){Sex = "1";}else{Sex = "2";}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, the name is checked first and then the birthday; the first
                // failure shows a toast and the user stays on this step.
                if (swichView.isOn()) {
                    if (childName.getText() == null || "".equals(childName.getText().toString())) {
                        ToastUtil.showToast(context,"姓名不能为空");
                    } else if ("".equals(timer.getText())|| childId.getText() == null) {
                        ToastUtil.showToast(context,"出生日期不能为空");
                    } else {
                        // Values go to the "SP" preferences, not the "RECORDS" file that the
                        // modify prefill reads.
                        SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("CH_DJHC", "1");
                        editor.putString("CH_NMAE", "" + childName.getText().toString());
                        editor.putString("CH_ID", "" + childId.getText().toString());
                        editor.putString("CH_BIRTHDAY", "" + timer.getText().toString());
                        editor.putString("CH_REMARK","" + childRemark.getText().toString());
                        editor.putString("CH_SEX", Sex);
                        editor.commit();
                        Intent intent = new Intent(context, Registration5Activity.class);
                        // Passes the modify flag on so the next step can also prefill.
                        if (mintent.getStringExtra("Function") != null) {
                            if("modify".equals(mintent.getStringExtra("Function"))) {
                                intent.putExtra("Function", "modify");
                            }
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // With the switch off, every child key is written as empty and CH_DJHC as "0",
                    // so later steps find no stale child data.
                    SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("CH_DJHC", "0");
                    editor.putString("CH_NMAE", "");
                    editor.putString("CH_SEX", "");
                    editor.putString("CH_ID", "");
                    editor.putString("CH_BIRTHDAY", "");
                    editor.putString("CH_REMARK","");
                    editor.commit();
                    Intent intent = new Intent(context, Registration5Activity.class);
                    if (mintent.getStringExtra("Function") != null) {
                        if("modify".equals(mintent.getStringExtra("Function"))) {
                            intent.putExtra("Function", "modify");
                        }
                    }
                    context.startActivity(intent);
                }

            }
        });

        // Keeps field state in step with each later toggle of the switch.
        swichView.setOnSwitchStateChangeListener(new SwichView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    mSwich(true);
                } else {
                    mSwich(false);
                }
            }
        });

        // Tapping the birthday text opens the date dialog; a disabled text view does not respond
        // to taps.
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDate();
            }
        });
    }

    /**
     * Opens a date dialog preset to today's date. Calendar months start at zero, so one is added
     * for display. For example, 5 March 2020 comes back as monthOfYear 2 and is shown as
     * "2020-3-5", with no zero padding.
     */
    private void mDate(){
        Calendar d = Calendar.getInstance(Locale.CHINA);
        java.util.Date myDate = new java.util.Date();
        d.setTime(myDate);
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                timer.setText(Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
                        + Integer.toString(dayOfMonth));
            }
        }, year, month, day);
        dlg.show();
    }

    /**
     * swich为true时可以输入, 标签为黑色;
     * 为false时不能输入, 标签置灰
     */
    public void mSwich(boolean swich) {
        if (swich) {
            // Also forces the switch to on, so the visual state matches even when the switch was
            // not the caller; the false branch leaves the switch position unchanged.
            swichView.setOn(true, true);
            childName.setEnabled(true);
            childId.setEnabled(true);
            spinner.setEnabled(true);
            timer.setEnabled(true);
            name.setTextColor(Color.BLACK);
            id.setTextColor(Color.BLACK);
            sex.setTextColor(Color.BLACK);
            date.setTextColor(Color.BLACK);
        } else {
            // The remark field is never disabled here, so it can still be edited while the switch
            // is off.
            childName.setEnabled(false);
            childId.setEnabled(false);
            spinner.setEnabled(false);
            timer.setEnabled(false);
            name.setTextColor(Color.GRAY);
            id.setTextColor(Color.GRAY);
            sex.setTextColor(Color.GRAY);
            date.setTextColor(Color.GRAY);
            Log.i("test", "swichView off");
        }
    }
}
