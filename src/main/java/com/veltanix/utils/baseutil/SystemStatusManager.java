/*
 * Colors the activity's status bar from a color resource once tinting has been enabled.
 */
package com.veltanix.utils.baseutil;

import android.app.Activity;

/**
 * 透明状态栏的着色：资源为 0 时不着色
 */
public class SystemStatusManager {

    private Activity activity;
    private boolean tintEnabled;

    public SystemStatusManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    public void setStatusBarTintResource(int resId) {
        // Does nothing unless setStatusBarTintEnabled(true) was called first and resId is not 0.
        if (tintEnabled && resId != 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(resId));
        }
    }
}
