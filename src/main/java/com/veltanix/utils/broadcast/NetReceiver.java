/*
 * Receives connectivity broadcasts and shows a toast when no usable network is active; getting a
 * network back shows nothing.
 */
package com.veltanix.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltanix.utils.baseutil.ToastUtil;

/**
 * 网络变化广播：断网时提示
 */
public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no default network at all.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            ToastUtil.showToast(context, "网络连接已断开");
        }
    }
}
