/*
 * Click listener that opens a given activity with four fixed extras. When no session exists, it
 * opens LoginActivity instead and carries the target class as "nextactivity". SimpleListActivity
 * is the only target that opens without a login.
 */
package com.veltanix.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.SimpleListActivity;

/**
 * 医院服务点击监听，未登录时先跳转登录页
 */
public class BusinessOnClickListener implements View.OnClickListener {
    // 要打开的Activity类
    private Class<?> classObject;
    // 上下文
    private Context context;

    // 带两个参数的构造函数
    public BusinessOnClickListener(Context context, Class<?> classObject) {
        this.classObject = classObject;
        this.context = context;
    }

    // 重写onclik()的方法
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // HOSPID is sent blank here, unlike MyHospitalObject, which fills it from the session.
        intent.putExtra("HOSPID", "");
        intent.putExtra("DEPTID", "0");
        intent.putExtra("JYM", "B003");
        intent.putExtra("YYJL", "1");
        if (AppContext.userSession == null) {
            // Compares class names ignoring case, so only SimpleListActivity skips the login
            // redirect.
            if (classObject.getName().equalsIgnoreCase(SimpleListActivity.class.getName())) {
                intent.setClass(context, classObject);
                context.startActivity(intent);
            } else {
                intent.setClass(context, LoginActivity.class);
                // Class implements Serializable, so the target travels as a serializable extra for
                // the login page to read.
                intent.putExtra("nextactivity", classObject);
                context.startActivity(intent);
            }
        } else {
            intent.setClass(context, classObject);
            context.startActivity(intent);
        }
    }
}
