/*
 * Shows a three-tab report screen in which each tab swaps a report-list fragment into one
 * container, using a patient card read from the launching intent. onCreate wires the back button
 * and tabs, records whether a card was supplied, and calls addFragment for the first tab. A tab
 * click restyles the tabs through resetTextViewBg, which also moves currentView, and addFragment
 * then picks the fragment by comparing currentView with the three tab views. The more button's
 * popup, wired only on the first-tab path, opens barcode lookup, card selection, or a check screen
 * configured to lead back here.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.CardSelectActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11.CheckActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.hospitalReport.CheckListFragment;
import com.veltanix.mobile.hospital.ui.fragment.hospitalReport.CheckUpFragment;
import com.veltanix.mobile.hospital.ui.fragment.hospitalReport.InspectionFragment;
import com.veltanix.utils.baseutil.ApplicationUtil;

import java.io.Serializable;

public class HospitalReportActivity extends BaseActivity{

    /**
     * Intent extra key the card is read under in onCreate; the same key carries the card into the
     * fragment bundles.
     */
    public static final String PATIENTCARDINFO = "PatientCardInfo";

    /**
     * Set from the intent in onCreate; fragments receive it as "NoCard", and the popup uses it to
     * decide whether patientCardInfo can be read.
     */
    private boolean _noCard = true;
    private PatientCardInfo patientCardInfo;
    private ImageButton iBMore;

    private TextView tvFristTab;
    private TextView tvEndTab;
    private TextView tvCenterTab;
    private PopupWindow popupWindow;

    /**
     * The selected tab; addFragment decides what to show only by comparing this reference, so it
     * must be moved before addFragment runs.
     */
    private TextView currentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_tab_fragment);
        ImageButton btn_back = (ImageButton) findViewById(R.id.tback_button);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFristTab = (TextView) findViewById(R.id.first_tab_textView);
        tvEndTab = (TextView) findViewById(R.id.end_tab_textView);
        tvCenterTab = (TextView) findViewById(R.id.center_tab_textView);
        tvFristTab.setText("检验单");
        tvCenterTab.setText("检查单");
        tvEndTab.setText("体检单");
        tvFristTab.setOnClickListener(new TabStyleClickListener());
        tvEndTab.setOnClickListener(new TabStyleClickListener());
        tvCenterTab.setOnClickListener(new TabStyleClickListener());
        // Marks the first tab as selected so the addFragment call below shows InspectionFragment;
        // its colors and background are left as the layout defines them.
        currentView = tvFristTab;
        patientCardInfo = (PatientCardInfo)getIntent()
                .getSerializableExtra(PATIENTCARDINFO);
        // A missing extra gives null, so _noCard is true and the card passed on to the fragments
        // is null.
        _noCard = patientCardInfo == null;
        addFragment();
    }

    private void addFragment(){
        if (currentView == tvFristTab){
            // The more button is hidden here while its click listener is still attached.
            iBMore = (ImageButton) findViewById(R.id.more_imageButton);
            iBMore.setVisibility(View.GONE);
            iBMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each click and kept in the field so PopupWindowClick
                    // can dismiss it after an item is chosen.
                    popupWindow = ApplicationUtil.makePopupWindow(context, new String[]{"切换健康卡", "条码查询","身份查询"}, new PopupWindowClick());
                    popupWindow.showAsDropDown(iBMore, 0, 10);
                }
            });
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            InspectionFragment fragment = new InspectionFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NoCard", _noCard);
            bundle.putSerializable(PATIENTCARDINFO, patientCardInfo);
            fragment.setArguments(bundle);
            // replace drops whatever fragment the container holds, so tab switches never stack
            // fragments, and with no back-stack entry the back key does not step back through
            // tabs.
            ft.replace(R.id.container_layout, fragment);
            ft.commit();
        }else if (currentView == tvEndTab){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // CheckUpFragment is the one fragment created without the NoCard flag or the card.
            ft.replace(R.id.container_layout, new CheckUpFragment());
            ft.commit();
        }else if(currentView == tvCenterTab){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CheckListFragment fragment = new CheckListFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NoCard", _noCard);
            bundle.putSerializable(PATIENTCARDINFO, patientCardInfo);
            fragment.setArguments(bundle);
            ft.replace(R.id.container_layout, fragment);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which also finishes the activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Restyles the clicked tab and then rebuilds the content; it is attached only to the three tab
     * TextViews, which makes the cast below hold.
     */
    class TabStyleClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            TextView currentTV = (TextView) v;
            switch (v.getId()) {

                case R.id.first_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV
                            .setBackgroundResource(R.drawable.bg_tab_first_focused);
                    break;

                case R.id.end_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV
                            .setBackgroundResource(R.drawable.bg_tab_end_focused);
                    break;
                case R.id.center_tab_textView:
                    resetTextViewBg(currentTV);
                    currentTV
                            .setBackgroundResource(R.drawable.bg_tab_center_focused);
                default:
                    break;
            }
            // Runs even when the already-selected tab is clicked, replacing its fragment with a
            // fresh instance.
            addFragment();
        }

        /**
         * Resets the previously selected tab to its normal background and unselected text color,
         * gives the new tab the selected color, and records it as currentView; the caller then
         * sets the focused background. Example: moving from the first tab to the end tab gives the
         * first tab bg_tab_first_normal and the end tab bg_tab_end_focused.
         */
        private void resetTextViewBg(TextView view) {
            currentView.setTextColor(getResources().getColor(
                    R.color.system_btn_title_tab_text));
            if (currentView != null ) {
                if (currentView == tvFristTab )  {
                    currentView
                            .setBackgroundResource(R.drawable.bg_tab_first_normal);
                } else if (currentView == tvCenterTab) {
                    currentView
                            .setBackgroundResource(R.drawable.bg_tab_center_normal);
                } else if (currentView == tvEndTab) {
                    currentView
                            .setBackgroundResource(R.drawable.bg_tab_end_normal);
                }
            }

            view.setTextColor(getResources().getColor(
                    R.color.system_btn_title_tab_select_text));
            currentView = view;
        }


    }

    /**
     * Chooses the action by the chosen item's text, so these case labels must match the strings
     * passed to makePopupWindow.
     */
    private class PopupWindowClick implements android.widget.AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            String type = (String)parent.getItemAtPosition(position);
            switch (type){
                case "条码查询":
                    intent = new Intent(context, BarcodeForReportActivity.class);
                    // Without a card, patientCardInfo is null, so the "jgdm" extra is added only
                    // when a card exists.
                    if(!_noCard)
                    intent.putExtra("jgdm",patientCardInfo.getHospitalcode());
                    startActivity(intent);
                    break;
                case "切换健康卡":
                    intent = new Intent(context, CardSelectActivity.class);
                    // Card selection receives the session's whole card list and this class as its
                    // next screen, so a chosen card reopens this report screen.
                    intent.putExtra("patientlist", (Serializable)AppContext.userSession.getPatientCardList());
                    intent.putExtra("nextactivity",HospitalReportActivity.class);
                    startActivity(intent);
                    break;
                default:
                    // Reached by the one popup item without a case of its own; it opens
                    // CheckActivity, which is told to continue to card selection and then back to
                    // this class.
                    intent = new Intent(context, CheckActivity.class);

                    intent.putExtra("nextactivity", CardSelectActivity.class);
                    intent.putExtra("showmode", 1);
                    intent.putExtra("secondactivity", HospitalReportActivity.class);
                    startActivity(intent);
                    break;
            }
            // Dismisses the popup after the chosen screen has been started.
            popupWindow.dismiss();
        }
    }
}
