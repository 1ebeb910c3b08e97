/*
 * Shows the maternal and child health menu and routes each of its four entry rows. The records row
 * opens Tab2Activity with function "4", going through LoginActivity when no user is logged in. The
 * other rows open PregnantActivity, BabyActivity or SreachAddressActivity. Any other clicked id
 * shows a not-yet-available toast.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.pregnantAndBaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.commonActivity.Tab2Activity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ToastUtil;

/**
 *
 * 妇幼保健
 *
 */
public class PregnantAndBabyMenuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four entry rows, each bound to this activity's onClick.
     */
    LinearLayout llJDJL, llYFJD, llETJD, llJDJG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuyoubaojian);
        initTitle("妇幼保健");
        llJDJL = (LinearLayout) findViewById(R.id.lineanrlayout_jdjl);
        llYFJD = (LinearLayout) findViewById(R.id.lineanrlayout_yfjd);
        llETJD = (LinearLayout) findViewById(R.id.lineanrlayout_etjd);
        llJDJG = (LinearLayout) findViewById(R.id.lineanrlayout_jdjg);
        llJDJL.setOnClickListener(this);
        llYFJD.setOnClickListener(this);
        llETJD.setOnClickListener(this);
        llJDJG.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuyoubaojian, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled but triggers nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lineanrlayout_jdjl: // 记录，未登录时先登录
                // Without a session, the login screen receives Tab2Activity as "nextactivity". The
                // function and refash extras are added in both cases, so they reach whichever
                // activity starts.
                if (AppContext.userSession == null) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("nextactivity", Tab2Activity.class);
                } else {
                    intent.setClass(this, Tab2Activity.class);
                }
                intent.putExtra("function", "4");
                intent.putExtra("refash", false);
                startActivity(intent);
                break;
            case R.id.lineanrlayout_yfjd: // 孕妇
                intent.setClass(this, PregnantActivity.class);
                startActivity(intent);
                break;
            case R.id.lineanrlayout_etjd: // 儿童
                intent.setClass(this, BabyActivity.class);
                startActivity(intent);
                break;
            case R.id.lineanrlayout_jdjg: // 地址查询
                intent.setClass(this, SreachAddressActivity.class);
                startActivity(intent);
                break;
            // Reached only for ids not listed above.
            default:
                ToastUtil.showToast(this, "该功能暂未开放", Toast.LENGTH_SHORT);
                break;
        }
    }
}
