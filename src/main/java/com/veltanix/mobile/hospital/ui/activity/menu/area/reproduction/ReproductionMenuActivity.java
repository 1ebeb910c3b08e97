/*
 * Fragment for the birth registration menu with four entries: records, new registration, laws and
 * regulations, and service station locations. The records and registration entries need
 * AppContext.userSession to be non-null and otherwise open LoginActivity. The other two entries
 * open their screens with no session check.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.android.core.AppContext;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.LoginActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station.StationLocationActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.station.lawActivity;
import com.veltanix.mobile.hospital.ui.activity.menu.area.reproduction.step.BirthRegistrationActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseFragment;

/**
 * 生育登记菜单
 */
public class ReproductionMenuActivity extends BaseFragment {
    LinearLayout llSYJL, llSYDJ, llFLFG, llSYJG;
    TextView tbar_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout_* attributes on the root of the XML are not
        // applied. The fragment sets its own title text because it draws its own title bar.
        View view1 = inflater.inflate(R.layout.activity_reproduction_menu, null);
        tbar_title = (TextView) view1.findViewById(R.id.title_textView);
        tbar_title.setText("生育登记");
        llSYJL = (LinearLayout) view1.findViewById(R.id.lineanrlayout_syjl);
        llSYDJ = (LinearLayout) view1.findViewById(R.id.lineanrlayout_sydj);
        llFLFG = (LinearLayout) view1.findViewById(R.id.lineanrlayout_flfg);
        llSYJG = (LinearLayout) view1.findViewById(R.id.lineanrlayout_syjg);
        llSYJL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is checked on every tap rather than once at creation, so logging in
                // after the menu is shown takes effect on the next tap.
                if (AppContext.userSession == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BirthRecordsActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        llSYDJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the records entry, leading to BirthRegistrationActivity once
                // a session exists.
                if (AppContext.userSession == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BirthRegistrationActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        llFLFG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Laws and regulations open without a session check, as does the station locator
                // below.
                Intent intent = new Intent(getActivity(), lawActivity.class);
                getActivity().startActivity(intent);
            }
        });

        llSYJG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StationLocationActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed by returning true without doing anything, so it is not
        // passed on to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
