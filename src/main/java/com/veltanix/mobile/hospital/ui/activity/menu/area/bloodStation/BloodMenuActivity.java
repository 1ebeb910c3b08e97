/*
 * Blood donation menu with four tiles. Three of them open a screen: directly when
 * AppContext.userSession is set, or through LoginActivity when it is not. In that case the target
 * class travels under "nextactivity", next to the extras the target expects. Any other tile,
 * including the JGJS one, only shows a toast.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.bloodStation;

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
 * 无偿献血主界面
 */
public class BloodMenuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Four tiles; onClick has a case for only three of them, so the fourth falls to the default
     * branch.
     */
    LinearLayout llWDXX, llXYKC, llJGJS, llCGXGS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueyezhongxin);
        llWDXX = (LinearLayout)findViewById(R.id.lineanrlayout_wdxx);
        llXYKC = (LinearLayout) findViewById(R.id.lineanrlayout_xykc);
        llJGJS = (LinearLayout) findViewById(R.id.lineanrlayout_jgjs);
        llCGXGS = (LinearLayout) findViewById(R.id.lineanrlayout_cgxgs);

        initTitle("无偿献血");

        llWDXX.setOnClickListener(this);
        llXYKC.setOnClickListener(this);
        llJGJS.setOnClickListener(this);
        llCGXGS.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xueyezhongxin, menu);
        return true;
    }

    /**
     * action_settings is consumed without doing anything; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent for each click; each case sets its target class and extras before the
        // shared startActivity call.
        Intent intent=new Intent();

        switch (v.getId()) {
            case R.id.lineanrlayout_wdxx:
                //我的献血
                if (AppContext.userSession == null) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("nextactivity", BloodUserMeunActivity.class);
                    intent.putExtra("cardType", "0"); // LoginActivity hands it on
                } else {
                    intent.setClass(this, BloodUserMeunActivity.class);
                    intent.putExtra("cardnum", AppContext.userSession.getIdCard());
                    intent.putExtra("cardType", "0");
                }
                startActivity(intent);
                break;
            // When the user is not signed in, BloodInventoryActivity gets no "cardnum" extra and
            // falls back to the signed-in user's ID card.
            case R.id.lineanrlayout_xykc:
                //血液库存
                if (AppContext.userSession==null){
                    intent.setClass(this,LoginActivity.class);
                    intent.putExtra("nextactivity", BloodInventoryActivity.class);
                    intent.putExtra("cardType", "0"); // LoginActivity hands it on
                }else{
                    intent.setClass(this,BloodInventoryActivity.class);
                    intent.putExtra("cardnum",AppContext.userSession.getIdCard());
                    intent.putExtra("cardType","0");
                }

                startActivity(intent);
                break;
            case R.id.lineanrlayout_cgxgs:
                //采供血公示
                if (AppContext.userSession == null) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("nextactivity", Tab2Activity.class);
                    // LoginActivity hands these on to Tab2Activity
                    intent.putExtra("function", "6");
                    intent.putExtra("refash", false);
                } else {
                    // Replaces the empty Intent. This branch sends only function "6" and refash
                    // false, with no card number or card type.
                    intent=new Intent(this,Tab2Activity.class);
                    intent.putExtra("function", "6");
                    intent.putExtra("refash", false);
                }

                startActivity(intent);
                break;
            // Reached by the JGJS tile and any other view using this listener; it shows "this
            // function is not open yet".
            default:
                ToastUtil.showToast(this, "该功能暂未开放", Toast.LENGTH_SHORT);
        }
    }

}
