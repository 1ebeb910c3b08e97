/*
 * The registration runs after super.onCreate, so the base activity setup is finished before this
 * activity is added to the application's list.
 */
package com.veltanix.mobile.hospital.ui.baseUi;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.veltanix.android.application.MyApplication;

/**
 * 以标签页承载子 Activity 的基类：子类用 getLocalActivityManager().startActivity 启动子页面，
 * 再把返回窗口的 DecorView 加进自己的容器；与 BaseActivity 一样登记到 MyApplication，退出时一并关闭
 */
@SuppressWarnings("deprecation")
public class BaseGroupActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}
}
