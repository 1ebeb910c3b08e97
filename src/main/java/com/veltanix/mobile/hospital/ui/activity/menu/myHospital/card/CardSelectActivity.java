/*
 * Lists cards passed in the intent and, for the tapped card, opens whichever activity class the
 * caller supplied under NEXTACTIVITY. The ISSIMPLE flag chooses CardsSimpleAdapter over
 * CardSelectAdapter, and both wrap the same _cardList.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.veltanix.android.adapter.CardSelectAdapter;
import com.veltanix.android.adapter.CardsSimpleAdapter;
import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从绑定卡列表选择进入哪个模块
 */
public class CardSelectActivity extends BaseActivity {
	private List<PatientCardInfo> _cardList = new ArrayList<PatientCardInfo>();
	public static final String CARDLIST = "patientlist";
	public static final String NEXTACTIVITY = "nextactivity";
	public static final String ISSIMPLE = "IsSimple";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_card_select);
		initTitle("选择健康卡");
		ListView _lvCardList = (ListView) findViewById(android.R.id.list);
		BaseAdapter _cardSelectAdapter;
		// Without an ISSIMPLE extra the full CardSelectAdapter is used.
		if (getIntent().getBooleanExtra(ISSIMPLE, false)) {
			_cardSelectAdapter = new CardsSimpleAdapter(context, _cardList);

		} else {
			_cardSelectAdapter = new CardSelectAdapter(context, _cardList, null);
		}
		_lvCardList.setAdapter(_cardSelectAdapter);
		_lvCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientCardInfo card = _cardList.get(position);
				// The target class is read from the NEXTACTIVITY extra on each tap; the card goes
				// under the key PatientCardInfo.
				Intent intent = new Intent(context, (Class) getIntent().getSerializableExtra(NEXTACTIVITY));
				intent.putExtra("PatientCardInfo", card);
				startActivity(intent);
			}
		});
		// Filled only after the adapter is bound. addAll keeps the adapter's list reference, and
		// notifyDataSetChanged below makes the rows appear.
		_cardList.addAll((List<PatientCardInfo>) getIntent().getSerializableExtra(CARDLIST));
		// No cards shows the placeholder layout; otherwise the list view is made visible.
		if (_cardList.size() == 0) {
			ApplicationUtil.showNothingLayout(getWindow(), R.drawable.no_card, "没有相关卡信息");//查询不到您的就诊卡信息
		} else {
			_lvCardList.setVisibility(View.VISIBLE);
			_cardSelectAdapter.notifyDataSetChanged();
		}
	}
}
