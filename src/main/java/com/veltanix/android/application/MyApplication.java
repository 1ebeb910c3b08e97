/*
 * Keeps a static reference to itself, a list of activities registered by callers, and a guest
 * session. It maps the current-user accessors onto AppContext.userSession, so the application and
 * AppContext share one user value.
 */
package com.veltanix.android.application;

import android.app.Activity;
import android.app.Application;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存当前用户、游客会话和已打开的界面，exit 时关闭全部界面
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private List<Activity> activityList = new ArrayList<Activity>();

    /** 未登录时选择医院所用的游客会话 */
    private UserSession tourist = new UserSession();

    public static MyApplication getInstance() {
        // Null until onCreate runs.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有界面并退出应用
     */
    public void exit() {
        // Activities that are already finishing are skipped. The list is cleared afterwards so
        // later calls start empty, and only activities passed to addActivity are ever closed.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /** 当前登录用户（即 AppContext.userSession），未登录时为 null */
    public UserSession getmUserInfo() {
        return AppContext.userSession;
    }

    public void setmUserInfo(UserSession mUserInfo) {
        // Writes the shared static field, so every reader of AppContext.userSession sees the new
        // user.
        AppContext.userSession = mUserInfo;
    }

    public UserSession getTourist() {
        return tourist;
    }
}
