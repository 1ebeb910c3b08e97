/*
 * Hosts a two-tab screen whose pair of fragments is chosen by the "function" extra: favourites,
 * payment or check, price lists, pregnancy and child files, blood notices, or file info with
 * departments. onCreate fills the fragments list, labels both tabs, marks one tab selected and
 * shows the fragment at the "whicepage" index. Tab clicks go through TabStyleClickListener, which
 * restyles the tabs via resetTextViewBg and then calls addFragment to show the matching entry. On
 * the blood notice page a month picker rebuilds both fragments for the chosen month. onResume
 * refreshes the card list handed to the card selection fragment.
 */
package com.veltanix.mobile.hospital.ui.activity.commonActivity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsTest;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.CheckOtherActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.InpatientList11Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.area.DepartmentListFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.DocumentInfoFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.PregnantAndBabyFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.GetBloodPublicityFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.GiveBloodPublicityFragment;
import com.veltanix.mobile.hospital.ui.fragment.myHospital.CardSelectFragment;
import com.veltanix.mobile.hospital.ui.fragment.myHospital.DrugListFragment;
import com.veltanix.mobile.hospital.ui.fragment.myHospital.ServiceChargeFragment;
import com.veltanix.mobile.hospital.ui.fragment.myHospital.hospitalcheck.PatientCheckFragment;
import com.veltanix.mobile.hospital.ui.fragment.paymentList.InpatientTopupFragment;
import com.veltanix.mobile.hospital.ui.fragment.paymentList.OutpatientTopupFragment;
import com.veltanix.mobile.hospital.ui.fragment.user.DoctorCollectionFragment;
import com.veltanix.mobile.hospital.ui.fragment.user.HealthKnowledgeFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tab2Activity extends BaseActivity {
    /**
     * Keys and values for the launching Intent; the single-digit strings are the only "function"
     * values the switch in onCreate handles.
     */
    public static final String ShowType = "ShowType";
    public static final String Function = "function";//tab标签指向
    public static final String Collect = "1";//收藏
    public static final String Payment = "2";//缴费充值
    public static final String Prices = "3";//价格查询
    public static final String PregnantBaby = "4";//孕妇建档
    public static final String DocumentInfo = "5";//建档信息
    public static final String BloodPublicity = "6";//采血公示
    public static final String Whicepage = "whicepage";//显示tab页面的位置
    public static final String Data = "data";
    public static final String Refash = "refash";//是否更新fragment中的数据

    /**
     * Holds exactly two fragments once onCreate has run a known function; index 0 backs the first
     * tab and index 1 the end tab, and addFragment and onResume both rely on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();     // Tab页面列表

    private ImageButton btn_blooddate, btn_other;
    /**
     * The selected tab; it is compared by identity against tvFristTab and tvEndTab to decide which
     * fragment to show.
     */
    private TextView currentView;    // 当前TextView

    private TextView tvFristTab, tvEndTab;

    /**
     * Date state shared by the calendar setup, the picker dialog and its listener; month is the
     * zero-based Calendar index, so 1 is added wherever it is shown or passed on.
     */
    private int year;
    private int month;
    private int day;

    private DatePickerDialog dpd;

    /**
     * Receives the picked date, stores it in the shared fields and rebuilds the blood notice
     * fragments; later openings of the picker start from, and bound their range around, this
     * stored date.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();
        }

        // 选择日期后，按所选年月重建采血/供血公示页面
        private void updateDate() {
            // Both new fragments get the same Bundle, so they always describe the same month; for
            // example, picking month index 4 of year Y yields "Y-5", Bloodyear Y and Bloodmonth 5.
            // The day is not passed on.
            GetBloodPublicityFragment getBloodPublicityFragment = new GetBloodPublicityFragment();
            GiveBloodPublicityFragment giveBloodPublicityFragment = new GiveBloodPublicityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BloodDate", year + "-" + (month + 1));
            bundle.putInt("Bloodyear", year);
            bundle.putInt("Bloodmonth", (month + 1));
            getBloodPublicityFragment.setArguments(bundle);
            giveBloodPublicityFragment.setArguments(bundle);
            // The list is replaced rather than appended to, so it stays at two entries and the tab
            // click handlers pick up the new month.
            fragments.clear();
            fragments.add(getBloodPublicityFragment);
            fragments.add(giveBloodPublicityFragment);
            // 执行事务
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Only the fragment behind the selected tab is committed now; the other one waits in
            // the list until its tab is clicked.
            if (currentView == tvFristTab) {
                Log.i("tvEndTab", "frist");
                Log.i("Date", year + "-" + (month + 1) + "-" + day);
                ft.replace(R.id.container_layout, getBloodPublicityFragment);
                ft.commit();
            } else if (currentView == tvEndTab) {
                Log.i("tvEndTab", "end");
                Log.i("Date", year + "-" + (month + 1) + "-" + day);
                ft.replace(R.id.container_layout, giveBloodPublicityFragment);
                ft.commit();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_common_tab_fragment);    // 设置视图
        initTitle();


        // 标题
        tvFristTab = (TextView) this.findViewById(R.id.first_tab_textView);
        tvEndTab = (TextView) this.findViewById(R.id.end_tab_textView);
        btn_blooddate = (ImageButton) this.findViewById(R.id.btn_bloodDate);
        btn_other = (ImageButton) this.findViewById(R.id.more_imageButton);
        // This button only becomes visible on the plain Payment path, where it opens
        // CheckOtherActivity.
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CheckOtherActivity.class);
                startActivity(intent);
            }
        });
        // Seeds year, month and day with today's date so the picker's first opening starts at the
        // current day.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
        year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
        month = mycalendar.get(Calendar.MONTH);// 获取这个月的索引值
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        btn_blooddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built again on every click so that it starts at the stored date
                // and gets fresh bounds.
                dpd = new DatePickerDialog(Tab2Activity.this, Datelistener, year, month, day);
                DatePicker datePicker = dpd.getDatePicker();
                // The deprecated Date constructor takes years since 1900 and rolls an overflowing
                // month forward. With stored year Y, month index m and day d, the minimum is year
                // Y-1 at month m+1 (January of Y when m is 11), and month 12 in the maximum
                // becomes January of Y+1 at 23:59:59.
                Date minDate = new Date(year - 1900 - 1, month + 1, day, 0, 0, 0);
                Date maxDate = new Date(year - 1900, 12, day, 23, 59, 59);
                datePicker.setMinDate(minDate.getTime());
                datePicker.setMaxDate(maxDate.getTime());
                Log.i("date", "y:" + String.valueOf(System.currentTimeMillis() - 100));
                dpd.show();
                // The picker is looked up in the shown dialog's window, so this must run after
                // show(); the nested getChildAt calls expect the picker's first child and its
                // first child to both be ViewGroups.
                DatePicker dp = findDatePicker((ViewGroup) dpd.getWindow().getDecorView());
                if (dp != null) {
                    Log.i("count", "count" + dp.getChildCount());
                    Log.i("count", "count" + ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildCount());
                    // 隐藏日期选择器中的第三列
                    if (((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2) != null) {
                        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    }
                }
            }
        });
        // The "function" extra must be present, since a switch on a null String throws
        // NullPointerException. An unlisted value leaves fragments empty, and the get call at the
        // end of onCreate then fails.
        switch (getIntent().getStringExtra(Function)) {
            case Collect: {
                fragments.add(new DoctorCollectionFragment());
                fragments.add(new HealthKnowledgeFragment());
                tvFristTab.setText("医生收藏");
                tvEndTab.setText("百科收藏");
                break;
            }
            case Payment: {
                // A hospital whose org number is in the check list gets the check and card
                // selection pair; any other hospital gets outpatient and inpatient top-up.
                if (ConfigsTest.checkList.contains(AppContext.userSession.getHospitalallinfo().getHospitalOrgNo())) {//显示对账充值界面条件
                    Fragment frg = new PatientCheckFragment();
                    Bundle bundle = new Bundle();
                    // Every launching extra is copied into the fragment arguments, so keys such as
                    // nextactivity reach the fragment along with the explicit values.
                    bundle.putAll(this.getIntent().getExtras());
                    frg.setArguments(bundle);
                    fragments.add(frg);
                    Fragment fragment = new CardSelectFragment();
                    Bundle bundle1 = new Bundle();
                    List<PatientCardInfo> patientCardInfoList = new ArrayList<>();
                    // Only cards whose patient type is 2 are passed on; onResume applies the same
                    // filter when it refreshes this list.
                    for (PatientCardInfo patientCardInfo : AppContext.userSession.getPatientCardList()) {
                        if (patientCardInfo.getPatienttype() == 2)
                            patientCardInfoList.add(patientCardInfo);
                    }
                    bundle1.putSerializable("patientcardinfo", (Serializable) patientCardInfoList);
                    bundle1.putAll(this.getIntent().getExtras());
                    fragment.setArguments(bundle1);
                    fragments.add(fragment);
                    // The tab labels depend only on whether a "nextactivity" extra was supplied:
                    // without one they read as top-up, with one as query.
                    if (getIntent().getExtras().get("nextactivity") == null) {//充值
                        tvFristTab.setText("新的充值");
                        tvEndTab.setText("历史充值");
                    } else {
                        tvFristTab.setText("新的查询");
                        tvEndTab.setText("历史查询");
                    }
                } else {
                    fragments.add(new OutpatientTopupFragment());
                    fragments.add(new InpatientTopupFragment());
                    tvFristTab.setText("门诊充值");
                    tvEndTab.setText("住院充值");
                    btn_other.setVisibility(View.VISIBLE);
                }
                break;
            }
            case Prices: {
                fragments.add(new DrugListFragment());
                fragments.add(new ServiceChargeFragment());
                tvFristTab.setText(R.string.drug_list_title);
                tvEndTab.setText(R.string.servicecharge_list_title);
                break;
            }
            case PregnantBaby: {
                PregnantAndBabyFragment pregnantFragment = new PregnantAndBabyFragment();
                Bundle pregnantBundle = new Bundle();
                // Both tabs use the same fragment class; the boolean "index" argument is the only
                // thing that tells them apart.
                pregnantBundle.putBoolean("index", true);
                pregnantFragment.setArguments(pregnantBundle);
                fragments.add(pregnantFragment);
                PregnantAndBabyFragment babyFragment = new PregnantAndBabyFragment();
                Bundle babyBundle = new Bundle();
                babyBundle.putBoolean("index", false);
                babyFragment.setArguments(babyBundle);
                fragments.add(babyFragment);
                tvFristTab.setText("孕妇建档");
                tvEndTab.setText("儿童建档");
                break;
            }
            case BloodPublicity: {
                GetBloodPublicityFragment getpublicityFragment = new GetBloodPublicityFragment();
                Bundle getpublicityBundle = new Bundle();
                getpublicityBundle.putBoolean("index", true);
                getpublicityFragment.setArguments(getpublicityBundle);
                fragments.add(getpublicityFragment);
                GiveBloodPublicityFragment givepublicityFragment = new GiveBloodPublicityFragment();
                Bundle givepublicityBundle = new Bundle();
                givepublicityBundle.putBoolean("index", false);
                givepublicityFragment.setArguments(givepublicityBundle);
                fragments.add(givepublicityFragment);
                tvFristTab.setText("采血公示");
                tvEndTab.setText("供血公示");
                // Only this page shows the month picker button, so updateDate is only reached from
                // the blood notice tabs.
                btn_blooddate.setVisibility(View.VISIBLE);
                break;
            }
            case DocumentInfo: {
                Fragment frg = new DocumentInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ShowType, getIntent().getStringExtra(ShowType));
                // The ShowType and Data extras are passed through unchanged, and the department
                // list fragment receives the same "data" value.
                bundle.putSerializable(Data, getIntent().getSerializableExtra(Data));
                frg.setArguments(bundle);
                fragments.add(frg);
                Fragment fragment1 = new DepartmentListFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("data", this.getIntent().getSerializableExtra("data"));
                fragment1.setArguments(bundle1);
                fragments.add(fragment1);
                tvFristTab.setText("基本信息");
                tvEndTab.setText("推荐机构");
            }
            break;
            default:
        }
        tvFristTab.setOnClickListener(new TabStyleClickListener());
        tvEndTab.setOnClickListener(new TabStyleClickListener());
        // Each handled case adds exactly two fragments, so the middle tab is hidden on every page
        // this screen builds.
        if (fragments.size() == 2) {
            findViewById(R.id.center_tab_textView).setVisibility(View.GONE);
        }
        currentView = tvFristTab;
        // A non-zero "whicepage" selects the end tab. The same value is then used as the list
        // index, so it must be 0 or 1; any other non-zero value selects the end tab but fails the
        // lookup.
        if (this.getIntent().getIntExtra(Whicepage, 0) != 0) {
            // Called while currentView is still the first tab, so that tab is reset to its normal
            // style before the end tab takes focus.
            resetTextViewBg(tvEndTab);
            tvEndTab.setBackgroundResource(R.drawable.bg_tab_end_focused);
            currentView = tvEndTab;
        }
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // The starting fragment is placed with replace, so the container holds only that fragment
        // at first; addFragment's add path later adds the other one when it is needed.
        ft.replace(R.id.container_layout, fragments.get(this.getIntent().getIntExtra(Whicepage, 0))).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "nextactivity" extra is expected to hold a Class object; on any other path it is
        // absent and cls is null.
        Class cls = (Class) this.getIntent().getSerializableExtra("nextactivity");
        // Refresh runs only on Payment pages whose "refash" extra is true or missing, since the
        // default is true.
        if (this.getIntent().getBooleanExtra(Refash, true) && Payment.equals(this.getIntent().getStringExtra(Function))) {
            if (cls != null && cls.equals(InpatientList11Activity.class) && fragments.get(1) instanceof CardSelectFragment) {
                List<PatientCardInfo> patientCardInfoList = new ArrayList<>();
                // Rebuilt from the current session on each resume, so cards changed while another
                // screen was open show up when the fragment next reads its arguments.
                for (PatientCardInfo patientCardInfo : AppContext.userSession.getPatientCardList()) {
                    if (patientCardInfo.getPatienttype() == 2)
                        patientCardInfoList.add(patientCardInfo);
                }
                // This rewrites the arguments Bundle of the existing second fragment in place. It
                // runs only when index 1 is the card selection fragment, which holds only on the
                // check path of Payment.
                fragments.get(1).getArguments().putSerializable("patientcardinfo", (Serializable) patientCardInfoList);
            }
        }
    }

    /**
     * 添加Fragment
     */
    private void addFragment() {
        // 执行事务
        FragmentManager fm = getSupportFragmentManager();
        // Does nothing unless the list holds exactly two fragments, and nothing is shown if the
        // selected tab is neither the first nor the end tab, as happens after a middle tab click.
        FragmentTransaction ft = fm.beginTransaction();
        if (fragments.size() == 2) {
            // With "refash" true or missing, each switch replaces the container content, so the
            // fragment shown is rebuilt from its arguments and reloads its data.
            if (this.getIntent().getBooleanExtra(Refash, true)) {
                if (currentView == tvFristTab) {
                    ft.replace(R.id.container_layout, fragments.get(0));
                } else if (currentView == tvEndTab) {
                    ft.replace(R.id.container_layout, fragments.get(1));
                }
            } else {
                // With "refash" false, both fragments stay attached and are only hidden or shown,
                // so each keeps its state across tab switches.
                if (currentView == tvFristTab) {
                    // The first fragment is added when absent (a page opened on the second tab,
                    // or rebuilt by the month picker there), as the second is below.
                    if (!fm.getFragments().contains(fragments.get(0))) {
                        ft.add(R.id.container_layout, fragments.get(0));
                    }
                    ft.hide(fragments.get(1));
                    ft.show(fragments.get(0));
                } else if (currentView == tvEndTab) {
                    if (!fm.getFragments().contains(fragments.get(1))) {
                        ft.add(R.id.container_layout, fragments.get(1));
                    }
                    ft.hide(fragments.get(0));
                    ft.show(fragments.get(1));
                }
            }
            ft.commit();
        }
    }

    /**
     * 重置所有文本的背景和颜色
     */
    private void resetTextViewBg(TextView textView) {
        // Restores the normal colour and background of the tab selected before, then colours the
        // new tab and makes it current; the caller sets the focused background afterwards. A
        // previously selected middle tab only gets its colour reset.
        currentView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_text));
        if (currentView != null) {
            if (currentView == tvFristTab) {
                currentView.setBackgroundResource(R.drawable.bg_tab_first_normal);
            } else if (currentView == tvEndTab) {
                currentView.setBackgroundResource(R.drawable.bg_tab_end_normal);
            }
        }
        textView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_select_text));
        currentView = textView;
    }

    // Tab标签点击：切换选中样式并显示对应页面
    class TabStyleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case restyles the tabs first because addFragment reads currentView, which
            // resetTextViewBg updates.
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
                case R.id.center_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV.setBackgroundResource(R.drawable.bg_tab_center_focused);
                    break;
                default:
                    break;
            }
            addFragment();
        }
    }

    /**
     * 递归查找DatePicker
     */
    private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first search in child order that returns the first DatePicker it finds, or null if
        // the tree has none or the group is null.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
}
