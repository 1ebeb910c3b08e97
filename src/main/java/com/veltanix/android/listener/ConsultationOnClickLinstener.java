/*
 * Click listener that always opens the given activity with the same four fixed extras as
 * BusinessOnClickListener. It does no session check and never redirects to login.
 */
package com.veltanix.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 点击监听，打开指定的Activity
 */
public class ConsultationOnClickLinstener implements View.OnClickListener {
    // 要打开的Activity类
    private Class<?> classObject;
    // 上下文
    private Context context;

    // 带两个参数的构造函数
    public ConsultationOnClickLinstener(Context context, Class<?> classObject) {
        this.classObject = classObject;
        this.context = context;
    }

    // 重写onclik()的方法
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, classObject);
        intent.putExtra("HOSPID", "");
        intent.putExtra("DEPTID", "0");
        intent.putExtra("JYM", "B003");
        intent.putExtra("YYJL", "1");
        context.startActivity(intent);
    }
}
