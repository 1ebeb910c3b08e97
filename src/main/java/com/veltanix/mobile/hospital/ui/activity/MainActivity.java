/*
 * Hosts four main pages behind tab labels at the bottom of the screen. tabIds and fragments are
 * parallel arrays, so tab i shows fragments[i]. Every tab click replaces the container with the
 * matching fragment and recolours all four labels, which keeps exactly one label highlighted.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.mobile.hospital.ui.fragment.main.Fragment_Area;
import com.veltanix.mobile.hospital.ui.fragment.main.Fragment_Me;
import com.veltanix.mobile.hospital.ui.fragment.main.Fragment_MyHospital;
import com.veltanix.mobile.hospital.ui.fragment.main.Fragment_Service;

/**
 * 主界面：底部四个标签切换我的医院、智慧服务、健康服务和个人中心
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final int[] tabIds = {R.id.tab_myhospital_textView, R.id.tab_area_textView,
            R.id.tab_service_textView, R.id.tab_me_textView};
    /**
     * The four fragments are created once per activity instance and reused on every switch, so
     * their order must match tabIds.
     */
    private final Fragment[] fragments = {new Fragment_MyHospital(), new Fragment_Area(),
            new Fragment_Service(), new Fragment_Me()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The first tab is shown at creation.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            // Clicks on views that are not tabs match no entry and change nothing.
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container_layout, fragments[index]).commit();
        for (int i = 0; i < tabIds.length; i++) {
            TextView tab = (TextView) findViewById(tabIds[i]);
            tab.setTextColor(getResources().getColor(i == index ? R.color.system_btn_title_tab_select_text : R.color.system_btn_title_tab_text));
            // Each tab's text colour and background are set on every switch, so no earlier
            // highlight is left behind.
            tab.setBackgroundResource(i == index ? R.color.system_title_bg : R.color.title_gray);
        }
    }
}
