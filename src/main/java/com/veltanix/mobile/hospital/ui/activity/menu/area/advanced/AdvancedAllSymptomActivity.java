/*
 * Lists the symptoms saved as keys in the "data_allSymptom" preferences file and lets the user
 * delete them one at a time. onCreate first fills advanSympton from those keys through
 * getSymtomActivityData. It then builds one row per entry (the name and a delete button) and,
 * below it, a one-pixel divider tagged with the name plus "Line". The delete handler uses those
 * tags to remove the preference key and both views. The add button opens
 * AdvancedOutpatientActivity and the answer button opens AdvancedAnswerActivity.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvancedAllSymptomActivity extends BaseActivity {
	/**
	 * One map per saved symptom, with "code" (its running index) and "symptom" (the preference
	 * key); only getSymtomActivityData fills it.
	 */
	private List<HashMap<String, Object>> advanSympton = new ArrayList<HashMap<String, Object>>(); // 症状list

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advanced_symptom);
		initTitle("已选择的症状", R.id.add_imageButton);
		LinearLayout layoutSympton = (LinearLayout) findViewById(R.id.symptom_layout);
		Button btnSearchAnswer = (Button) findViewById(R.id.check_answer);
		ImageButton btnAddMore = (ImageButton) findViewById(R.id.add_imageButton);
		// 根据shareperfrence数据加载页面数据
		getSymtomActivityData();
		// 加载页面重用组件代码（data为list数据结构）
		for (HashMap<String, Object> data : advanSympton) {
			// 每个symptom的layout
			LinearLayout rLayout = new LinearLayout(context);
			// The row's tag is the symptom name; the delete handler reads it back to find the
			// preference key and the divider to remove.
			rLayout.setTag(data.get("symptom")); // 附加tag
			// Row height is 40 dp converted to pixels, so rows keep the same physical height
			// across screen densities.
			LayoutParams lLayoutParam = new LayoutParams(
					LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
			lLayoutParam.gravity = Gravity.CENTER_VERTICAL;
			rLayout.setLayoutParams(lLayoutParam);
			rLayout.setHorizontalGravity(Gravity.CENTER);
			rLayout.setVerticalGravity(Gravity.CENTER);
			// textview
			TextView tv = new TextView(context);
			tv.setText((String) data.get("symptom"));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(getResources().getColor(R.color.appointment_doctor_color_blue));
			tv.setTextSize(20);
			tv.setPadding(DensityUtil.dip2px(context, 30), 0, 0, 0);
			tv.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context, 280),
					LayoutParams.MATCH_PARENT));
			// button
			Button btnDelete = new Button(context);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context, 25),
					DensityUtil.dip2px(context, 25));
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			param.setMargins(0, 0, DensityUtil.dip2px(context, 30), 0);
			btnDelete.setLayoutParams(param);
			btnDelete.setBackgroundResource(R.drawable.zndz_delete_symptom);
			btnDelete.setGravity(Gravity.CENTER);
			// 添加
			rLayout.addView(tv);
			rLayout.addView(btnDelete);
			// 事件处理
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Button tempBtn = (Button) v;
					// The clicked button's parent is the row built above, so the tag read here is
					// that row's symptom name.
					LinearLayout kkk = (LinearLayout) tempBtn.getParent();
					String tag = (String) kkk.getTag();
					// 数据处理
					SharedPreferences allSymptom = getSharedPreferences(
							"data_allSymptom", 0);
					Editor editor = allSymptom.edit();
					// Removing the key drops the symptom from the list the next time it is loaded;
					// commit writes synchronously before the views are touched.
					editor.remove(tag);
					editor.commit();
					// 移除该症状及其分隔线
					LinearLayout ly = (LinearLayout) kkk.getParent();
					ly.removeView(kkk);
					ly.removeView(ly.findViewWithTag(tag + "Line"));
				}
			});
			// 加线
			TextView tvLine = new TextView(context);
			tvLine.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			tvLine.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), 0);
			// The divider tag is the symptom name plus "Line", which matches the lookup in the
			// delete handler; names are preference keys, so no two rows share one.
			tvLine.setTag(data.get("symptom") + "Line");
			tvLine.setBackgroundResource(R.color.global_line_color);
			// The row is added before its divider, so each divider sits directly below its
			// symptom.
			layoutSympton.addView(rLayout);
			layoutSympton.addView(tvLine);
		}
		btnAddMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdvancedAllSymptomActivity.this,
						AdvancedOutpatientActivity.class);
				startActivity(intent);
			}
		});

		btnSearchAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdvancedAllSymptomActivity.this,
						AdvancedAnswerActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 从sharedprefrence读取已选症状，装入列表
	 */
	private void getSymtomActivityData() {
		SharedPreferences allSymptom = getSharedPreferences(
				"data_allSymptom", 0);
		Map<String, ?> symptomsMap = allSymptom.getAll();
		Set<String> allSymptomName = symptomsMap.keySet();
		// i numbers the entries from 0 in the key set's iteration order, so three saved keys get
		// codes 0, 1 and 2. Only the keys are read and the values are ignored; an empty file
		// leaves the list empty and the page shows no rows.
		int i = 0;
		for (String str : allSymptomName) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("code", i++);
			tempMap.put("symptom", str);
			advanSympton.add(tempMap);
		}
	}
}
