/*
 * Drives the personal-center tab. onCreateView inflates and binds the layout, creates an
 * UpdateManager, hides the test row and fills in the version and title. onResume then picks
 * between the logged-in and logged-out panels from mUserInfo each time the tab becomes visible.
 * Two click handlers turn view ids into navigation: one for login, profile and top-up, the other
 * for the menu rows. Clicks arrive through the binder, so the ids listed in each OnClick must
 * match the cases in that handler's switch.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.HospitalSelectNewActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card.TopupAndDetailActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.FeedBackActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.ReservationHistoryActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.UserInfoActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.user.evaluation.MyEvaluableDoctorListActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;
import com.veltanix.utils.baseutil.AndroidUtils;
import com.veltanix.utils.baseutil.ToastUtil;
import com.veltanix.utils.baseutil.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：Fragment_Me <br>
 * 类描述：个人中心界面 <br>
 */
public class Fragment_Me extends BaseFragment{

    private UpdateManager manager;
    @Bind(R.id.wdzh_userinfo)//已登录
    LinearLayout llLogin;
    @Bind(R.id.wdzh_unLogin)//未登录
    LinearLayout llNulogin;
    @Bind(R.id.title_textView)
    TextView tbar_title;
    @Bind(R.id.versionView)
    TextView versionView;
    @Bind(R.id.testAPK)
    TextView tvTestVersion;
    @Bind(R.id.wdzh_realName)
    TextView tvRealName;
    @Bind(R.id.wdzh_userName)
    TextView tvUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        // Inflated against the container without attaching, so the container's layout params apply
        // when the fragment manager adds the view.
        View rootView = inflater.inflate(R.layout.fragment_layout_wdzh, container, false);
        ButterKnife.bind(this, rootView);
        // Replaces the inherited mContext with the inflated view's context before UpdateManager
        // and AndroidUtils use it.
        mContext = rootView.getContext();

        // Kept in a field because the version-update row later calls checkUpdate on this instance.
        manager = new UpdateManager(mContext, true);

        //当前版本和切换服务器的按钮不显示
        LinearLayout addition_backstage = (LinearLayout)rootView.findViewById(R.id.test_layout);
        addition_backstage.setVisibility(View.GONE);
        versionView.setText(AndroidUtils.getAppVersion(mContext));

        tbar_title.setText("个人中心");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not once at creation. After returning from LoginActivity, the
        // names show and the login prompt hides without rebuilding the view.
        if (mUserInfo == null) {//未登录
            llLogin.setVisibility(View.GONE);
            llNulogin.setVisibility(View.VISIBLE);
        } else{//已登录
            tvRealName.setText(mUserInfo.getUserRealName());
            tvUserName.setText(mUserInfo.getUserName());
            llNulogin.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击用户--操作相关组件
     * @param view
     */
    @OnClick({R.id.wdzh_unLogin, R.id.wdzh_login_button, R.id.wdzh_userinfo, R.id.me_wdcz})
     public void clickUserOperating(View view){
        Intent intent;
        switch (view.getId()) {
            case R.id.wdzh_unLogin:
            case R.id.wdzh_login_button://登录
                intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.wdzh_userinfo://用户信息
                intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.me_wdcz://我的充值
                // Top-up has three outcomes. Not logged in opens login. Logged in with no card
                // list opens hospital selection. Otherwise the first card goes to
                // TopupAndDetailActivity.
                if (mUserInfo != null) {//已登录
                    if (mUserInfo.getPatientCardList() == null) {
                        intent = new Intent(mContext, HospitalSelectNewActivity.class);
                        startActivity(intent);
                        // This break leaves the switch from inside the nested if; the outer break
                        // is reached only by the other two branches.
                        break;
                    } else {//成功获取到患者所拥有的就诊卡
                        intent = new Intent(mContext, TopupAndDetailActivity.class);
                        intent.putExtra("Fragment_Me", "2");
                        List<PatientCardItems> mapListCard = new ArrayList<>();
                        // The cards are read from AppContext.userSession, not mUserInfo, and
                        // grouped by cardListToItems with argument 1. An empty result starts
                        // nothing, so the tap has no visible effect.
                        mapListCard.addAll(PatientCardInfo.cardListToItems(AppContext.userSession.getPatientCardList(), 1));
                        if (mapListCard.size() != 0) {
                            // Takes the first card of the first group. For example, with two
                            // groups of three cards each, only the first group's leading card is
                            // passed whole as the PatientCardInfo extra.
                            PatientCardInfo patientCardInfo = (PatientCardInfo) mapListCard.get(0).getCards().get(0);
                            intent.putExtra("PatientCardInfo", patientCardInfo);
                            startActivity(intent);
                        }
                    }
                } else {//未登录
                    intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 点击用户--菜单功能
     * @param view
     */
    @OnClick({R.id.wdzh_wdjzk, R.id.wdzh_wdyy, R.id.wdzh_wdsc, R.id.wdzh_wdpj, R.id.wdzh_bbgx, R.id.wdzh_yjfk, R.id.testAPK, R.id.test_layout})
    public void clickUserMenu(View view) {
        Intent intent;
        switch(view.getId()) {
            case R.id.wdzh_wdyy:
                intent = new Intent(mContext, ReservationHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.wdzh_wdsc:
                // Favourites open the shared two-tab screen with function "1" and refash false.
                intent = new Intent(mContext, Tab2Activity.class);
                intent.putExtra("function", "1");
                intent.putExtra("refash", false);
                startActivity(intent);
                break;
            case R.id.wdzh_wdpj://我的评价
                Intent intentwdpj = new Intent(mContext, MyEvaluableDoctorListActivity.class);
                startActivity(intentwdpj);
                break;
            case R.id.wdzh_yjfk://意见反馈
                intent = new Intent(mContext, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.wdzh_bbgx://版本更新
                manager.checkUpdate();
                break;
            // This row is hidden in onCreateView, so the branch runs only if the row is shown
            // again. It still requires login before opening SimpleListActivity with an int purpose
            // of 3.
            case R.id.test_layout://测试后台
                if (mUserInfo == null) {
                    ToastUtil.showToast(mContext, "请先登录", 0);
                    break;
                }
                intent = new Intent(mContext, SimpleListActivity.class);
                intent.putExtra("purpose", 3);
                startActivity(intent);
                break;
            // Reached by wdzh_wdjzk and testAPK, which are bound to this handler but have no case
            // of their own.
            default:
                ToastUtil.showToast(mContext, "该功能暂未开放", 0);
                break;
        }
    }




}
