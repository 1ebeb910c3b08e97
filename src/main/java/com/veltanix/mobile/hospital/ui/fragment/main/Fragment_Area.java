/*
 * Shows the area-services menu. onCreateView inflates the tile layout, binds the optional title
 * and sets its text. clickAreaOperation then picks a destination from the clicked tile's id. Most
 * tiles start an activity through the inherited mContext. The diagnosis tile first checks login
 * and the session's authentication flag. The reproduction tile swaps this fragment out in place.
 * The parent's onCreateView is called first and the view it returns is discarded.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.AuthenticationActivity;
import com.veltanix.mobile.hospital.ui.activity.DiagnosisActivity;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.advanced.AdvancedOutpatientActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation.BloodMenuActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby.PregnantAndBabyMenuActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.ReproductionMenuActivity;
import com.veltanix.mobile.hospital.ui.activity.reservation.OrderActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;
import com.veltanix.utils.baseutil.ToastUtil;

public class Fragment_Area extends BaseFragment {

    @Nullable
    @Bind(R.id.title_textView)
    TextView tbar_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent; the returned root is attached later by the fragment manager.
        View rootView = inflater.inflate(R.layout.fragment_layout_qyws, null);
        ButterKnife.bind(this, rootView);
        if (tbar_title != null) {
            tbar_title.setText(R.string.app_menu_zhfw);
        }
        return rootView;
    }

    @OnClick({R.id.area_yygh_layout,
            R.id.linearLayout_qyzl,
            R.id.linearLayout_sydj,
            R.id.lineanrlayout_fybj,
            R.id.linearLayout_zndz,
            R.id.lineanrlayout_xyzx})
    void clickAreaOperation(View v) {
        // One blank intent is shared by the tiles that fill it in; the diagnosis and reproduction
        // branches do not use it.
        Intent intent = new Intent();

        switch(v.getId()) {
            case R.id.linearLayout_zndz://智能导诊
                intent.setClass(mContext, AdvancedOutpatientActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.area_yygh_layout://预约挂号
                // Booking from this menu starts with blank department name, department id and
                // hospital id, fixed JYM and YYJL values, and WhereFrom set to Area.
                intent.putExtra("DEPTNAME", "");
                intent.putExtra("DEPTID", "");
                intent.putExtra("HOSPID", "");
                intent.putExtra("JYM", "B003");
                intent.putExtra("YYJL", "1");
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("WhereFrom", "Area");
                mContext.startActivity(intent);
                break;
            case R.id.linearLayout_qyzl://区域诊疗
                // Three outcomes. No mUserInfo opens login. Logged in with the session flag equal
                // to "0" opens authentication. Any other flag value opens DiagnosisActivity. The
                // login check reads mUserInfo, while the flag is read from AppContext.userSession.
                if (mUserInfo != null) {
                    if (AppContext.userSession.getIfAuthentication().equals("0")) {
                        startActivity(new Intent(mContext, AuthenticationActivity.class));
                    } else {
                        startActivity(new Intent(mContext, DiagnosisActivity.class));
                    }
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.linearLayout_sydj://生育登记
                // Replaces whatever fragment occupies this fragment's own container id with a new
                // ReproductionMenuActivity. The transaction is not added to the back stack, so
                // Back does not return to this menu.
                getFragmentManager().beginTransaction().replace(getId(), new ReproductionMenuActivity()).commit();
                break;
            case R.id.lineanrlayout_fybj://妇幼保健
                intent.setClass(mContext, PregnantAndBabyMenuActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.lineanrlayout_xyzx://血液中心
                intent.setClass(mContext, BloodMenuActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                // Not reached by the six bound tiles; covers any other id routed here.
                ToastUtil.showToast(mContext, "该功能暂未开放", 0);
                break;
        }
    }
}
