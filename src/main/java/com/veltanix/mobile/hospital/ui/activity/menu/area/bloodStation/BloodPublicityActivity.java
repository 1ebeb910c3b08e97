/*
 * Blood-collection and blood-supply notice screen: two tab labels swap two fragments in one
 * container. Both fragments get the same Bundle, holding the card number and type from the
 * launching intent. Tapping a tab restyles the two labels through resetTextViewBg and then
 * replaces the container's content. The date button opens a DatePickerDialog seeded with the
 * stored year, month and day; the date picked is written back into those fields, so the next
 * dialog opens on it.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.GetBloodPublicityFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.GiveBloodPublicityFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 采供血公示界面，包含两个tab切换fragment
 */
public class BloodPublicityActivity extends BaseActivity {

    /**
     * The two tab labels. currentView always points at one of them and decides which fragment
     * addView shows.
     */
    private TextView tvFristTab, tvEndTab;
    private TextView currentView;
    /**
     * Index 0 is shown for the first tab and index 1 for the end tab; addFragment sets this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Button btnDate;
    /**
     * year, month and day start at today. month is zero-based, as both Calendar.MONTH and
     * DatePickerDialog expect.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Intent extra keys, reused as the fragment argument keys in addFragment.
     */
    public static final String cardNum = "cardnum";
    public static final String cardType = "cardType";

    /**
     * Stores the picked date in the activity's fields, so reopening the dialog starts from the
     * last choice.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        /**
         * params：view：该事件关联的组件
         * params：myyear：当前选择的年
         * params：monthOfYear：当前选择的月
         * params：dayOfMonth：当前选择的日
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();

        }

        private void updateDate() {
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_publicity);
        initTitle();
        /* 使用Calendor类对象获取日期*/
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);//为Calendar对象设置时间为当前日期

        year = mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
        month = mycalendar.get(Calendar.MONTH);//获取Calendar对象中的月
        day = mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天

        btnDate = (Button) findViewById(R.id.btn_bloodDate);

        tvFristTab = (TextView) findViewById(R.id.first_tab_textView);
        tvEndTab = (TextView) findViewById(R.id.end_tab_textView);


        // Must run before addView, which reads fragments by index.
        addFragment();

        tvFristTab.setText("采血公示");
        tvEndTab.setText("供血公示");
        btnDate.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) { //点击后弹出日期选择对话框
                Log.i("test", "onclick");
                DatePickerDialog dpd = new DatePickerDialog(BloodPublicityActivity.this,
                        Datelistener, //绑定监听器
                        year, month, day);
                dpd.show(); //显示DatePickerDialog组件
            }

        });

        tvFristTab.setOnClickListener(new TextViewClickListener());
        tvEndTab.setOnClickListener(new TextViewClickListener());
        // Set before the first addView so the first tab's fragment is shown at start.
        currentView = tvFristTab;
        addView();

    }

    /**
     * Both fragments receive the same Bundle object, with the card number and type copied from the
     * intent. The first fragment added is GiveBloodPublicityFragment, so it is the one shown for
     * the first tab.
     */
    private void addFragment() {
        //获取用户信息
        Bundle bundle = new Bundle();
        bundle.putString("cardnum", getIntent().getStringExtra(cardNum));
        bundle.putString("cardType", getIntent().getStringExtra(cardType));
        GiveBloodPublicityFragment giveBloodPublicityFragment = new GiveBloodPublicityFragment();
        giveBloodPublicityFragment.setArguments(bundle);

        GetBloodPublicityFragment getBloodPublicityFragment = new GetBloodPublicityFragment();
        getBloodPublicityFragment.setArguments(bundle);

        fragments.add(giveBloodPublicityFragment);
        fragments.add(getBloodPublicityFragment);
    }

    private void addView() {
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction ft = fm.beginTransaction();
        // Compares view references, not ids: only tvFristTab selects index 0, and any other
        // current view selects index 1.
        if (currentView == tvFristTab) {
            ft.replace(R.id.container_layout, fragments.get(0));
        } else {
            ft.replace(R.id.container_layout, fragments.get(1));
        }
        // 提交修改
        ft.commit();
    }

    /**
     * Gives the previous tab its normal text colour and normal background, gives the new tab the
     * selected text colour, and makes the new tab current. The caller then sets its focused
     * background, so clicking the active tab again simply reapplies the same styling.
     */
    private void resetTextViewBg(TextView view) {
        currentView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_text));

        if (currentView != null) {
            if (currentView == tvFristTab) {
                currentView.setBackgroundResource(R.drawable.bg_tab_first_normal);
            } else if (currentView == tvEndTab) {
                currentView.setBackgroundResource(R.drawable.bg_tab_end_normal);
            }
        }

        view.setTextColor(getResources().getColor(R.color.system_btn_title_tab_select_text));
        currentView = view;
    }

    class TextViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is only attached to the two tab TextViews.
            TextView currentTV = (TextView) v;

            switch (v.getId()) {
                case R.id.first_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV.setBackgroundResource(R.drawable.bg_tab_first_focused);
                    break;

                case R.id.end_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV.setBackgroundResource(R.drawable.bg_tab_end_focused);
                    break;

                default:
                    break;
            }
            // Runs for every click, so tapping the tab already shown still replaces its fragment.
            addView();
        }
    }
}
