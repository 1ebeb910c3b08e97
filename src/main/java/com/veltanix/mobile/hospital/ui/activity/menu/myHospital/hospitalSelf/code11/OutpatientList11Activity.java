/*
 * Shows the cards passed in through the CARDLIST extra and sends a tapped card toward
 * HospitalReportActivity. If the session is already checked, the report opens directly with the
 * card. Otherwise CheckActivity is opened with showmode 4, the report class as nextactivity, and
 * the holder's name, ID card, phone and the card itself. An empty list shows the no-card layout in
 * place of the list.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.hospitalSelf.code11;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanix.android.adapter.CardsSimpleAdapter;
import com.veltanix.android.core.AppContext;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.activity.menu.myHospital.report.HospitalReportActivity;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class OutpatientList11Activity extends BaseActivity {
    /**
     * Intent extra key under which callers pass a serialisable List of PatientCardInfo.
     */
    public static final String CARDLIST = "patientlist";
    private List<PatientCardInfo> _cardList = new ArrayList<>();// 病人数据源

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_select);
        initTitle("选择门诊卡");
        ListView _lvCardList = (ListView) findViewById(android.R.id.list);
        // ===============初始化数据
        CardsSimpleAdapter _cardSelectAdapter = new CardsSimpleAdapter(context, _cardList);
        _lvCardList.setAdapter(_cardSelectAdapter);
        _lvCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped card is looked up by position in _cardList, the list the adapter was
                // built with.
                PatientCardInfo patientCardInfo = _cardList.get(position);
                Intent intent = null;
                // The checked flag in the session decides whether the report opens at once or
                // CheckActivity is shown first.
                if (AppContext.userSession.isChecked()) {
                    intent = new Intent(context, HospitalReportActivity.class);
                    intent.putExtra("PatientCardInfo", patientCardInfo);
                } else {
                    intent = new Intent(context, CheckActivity.class);
                    intent.putExtra("showmode", 4);
                    intent.putExtra("nextactivity", HospitalReportActivity.class);
                    intent.putExtra("patientname", patientCardInfo.getPatientname());
                    intent.putExtra("patientidcard", patientCardInfo.getPatientcardno());
                    intent.putExtra("patientphone", patientCardInfo.getLxdh());
                    intent.putExtra("patienttype", 1);
                    intent.putExtra("PatientCardInfo", patientCardInfo);
                }
                startActivity(intent);
            }
        });
        // The list is filled after the adapter is attached, which is why notifyDataSetChanged
        // follows. The extra must be present, since addAll throws on a null list.
        _cardList.addAll((List<PatientCardInfo>) getIntent().getSerializableExtra(OutpatientList11Activity.CARDLIST));
        if (_cardList.size() == 0) {
            ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有相关卡信息");
        } else {
            _lvCardList.setVisibility(View.VISIBLE);
            _cardSelectAdapter.notifyDataSetChanged();
        }
    }
}
