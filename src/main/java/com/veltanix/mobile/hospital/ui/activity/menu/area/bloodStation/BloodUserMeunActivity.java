/*
 * Hosts three tabs for one person's blood station data: personal info, donation records and
 * inspection results, each backed by its own fragment in a shared container. addFragment builds
 * the three fragments once with the same argument bundle of card number and card type, storing
 * them in the fragments list in first, center, end order. currentView holds the selected tab;
 * addView replaces the container content with the matching fragment, and the click listener
 * updates tab styling and currentView before calling addView. currentView must be set before the
 * first addView call in onCreate.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.BloodInspectionFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.BloodRecordListFragment;
import com.veltanix.mobile.hospital.ui.fragment.area.bloodStation.BloodUserListFragment;

import java.util.ArrayList;
import java.util.List;

public class BloodUserMeunActivity extends BaseActivity {
    public static final String cardNum="cardnum";
    public static final String cardType="cardType";
    /**
     * Index 0, 1 and 2 hold the first, center and end tab fragments; addView depends on the order
     * in which addFragment adds them.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView tvFristTab;
    private TextView tvEndTab;
    private TextView tvCenterTab;
    /**
     * The selected tab, starting as the first tab; it is the only state addView reads to choose a
     * fragment.
     */
    private TextView currentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_tab_fragment);
        findViewById(R.id.tback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvFristTab = (TextView)findViewById(R.id.first_tab_textView);
        tvEndTab = (TextView)findViewById(R.id.end_tab_textView);
        tvCenterTab = (TextView)findViewById(R.id.center_tab_textView);
        addFragment();
        tvFristTab.setText("个人信息");
        tvCenterTab.setText("献血记录");
        tvEndTab.setText("检验信息");
        tvFristTab.setOnClickListener(new TextViewClickListener());
        tvEndTab.setOnClickListener(new TextViewClickListener());
        tvCenterTab.setOnClickListener(new TextViewClickListener());
        currentView = tvFristTab;
        addView();
    }
    private void addFragment(){
        // One Bundle instance is given to all three fragments, so each reads the same card number
        // and type under the cardNum and cardType keys.
        Bundle args=new Bundle();
        // Opened through the login gate, it has no card number: the signed-in user's ID card is used.
        String num = getIntent().getStringExtra("cardnum");
        args.putString(cardNum, num != null ? num : mUserInfo.getIdCard());
        // getStringExtra returns null when no card type was sent, so the fragments then receive a
        // null type.
        args.putString(cardType, getIntent().getStringExtra("cardType"));
        BloodUserListFragment fristFragment = new BloodUserListFragment();
       fristFragment.setArguments(args);
        BloodRecordListFragment centerFragment = new BloodRecordListFragment();
        centerFragment.setArguments(args);
        BloodInspectionFragment endFragment = new BloodInspectionFragment();
        endFragment.setArguments(args);

        fragments.add(fristFragment);
        fragments.add(centerFragment);
        fragments.add(endFragment);
    }
    private void addView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any view other than the first or end tab, which here means the center tab, selects index
        // 1.
        if(currentView == tvFristTab){
            ft.replace(R.id.container_layout, fragments.get(0));
        }else if(currentView == tvEndTab){
            ft.replace(R.id.container_layout, fragments.get(2));
        }else{
            ft.replace(R.id.container_layout, fragments.get(1));
        }
        // Each click commits a new replace transaction, so reselecting the current tab swaps the
        // same fragment instance in again.
        ft.commit();
    }

    class TextViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the three tab TextViews are registered with this listener, so the cast holds
            // for every call.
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
            // addView runs after resetTextViewBg has moved currentView to the clicked tab;
            // reversing the two would show the previously selected tab's fragment.
            addView();
        }
        /**
         * Restores the previously selected tab to its normal text color and background, chosen by
         * comparing it with the three tab fields, then gives the clicked view the selected text
         * color and makes it currentView; the caller applies the focused background afterwards.
         */
        private void resetTextViewBg(TextView view) {
            currentView.setTextColor(getResources().getColor(R.color.system_btn_title_tab_text));
            if( currentView != null ){
                if(currentView == tvFristTab){
                    currentView.setBackgroundResource(R.drawable.bg_tab_first_normal);
                }else if(currentView == tvCenterTab){
                    currentView.setBackgroundResource(R.drawable.bg_tab_center_normal);
                }else if(currentView == tvEndTab){
                    currentView.setBackgroundResource(R.drawable.bg_tab_end_normal);
                }
            }
            view.setTextColor(getResources().getColor(R.color.system_btn_title_tab_select_text));
            currentView = view;
        }
    }
}
