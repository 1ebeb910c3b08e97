/*
 * Gives each fragment the hosting context and the application's logged-in and tourist sessions.
 * Both sessions are looked up when the view is created, and only the logged-in user is looked up
 * again on resume.
 */
package com.veltanix.mobile.hospital.ui.baseUi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.android.application.MyApplication;
import com.veltanix.android.core.UserSession;

/**
 * 主界面各页的基类：保存上下文、当前用户和游客会话，每次显示时刷新当前用户
 */
public class BaseFragment extends Fragment {

    protected Context mContext;
    protected UserSession mUserInfo;
    protected UserSession tourist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mUserInfo = MyApplication.getInstance().getmUserInfo();
        tourist = MyApplication.getInstance().getTourist();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-reads the user because login can replace the session object while the fragment
        // stays alive. tourist is not refreshed here.
        mUserInfo = MyApplication.getInstance().getmUserInfo();
    }
}
