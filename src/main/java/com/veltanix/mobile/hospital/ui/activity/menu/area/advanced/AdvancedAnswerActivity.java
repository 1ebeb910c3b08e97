/*
 * Shows a fixed list of nine diagnosis names in a ListView, each with an arrow image.
 * getAnswerData fills answerListData before the SimpleAdapter is created. The adapter binds
 * "answer" to item_title and "ITEM_RIGHTIMG" to item_rightimg.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdvancedAnswerActivity extends BaseActivity {
	private List<HashMap<String, Object>> answerListData = new ArrayList<HashMap<String, Object>>();  // 答案列表数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_answer);
		initTitle("诊断");
		ListView answerList = (ListView) findViewById(R.id.answer_list);
		getAnswerData();  // 拿到数据
		SimpleAdapter answerAdapter = new SimpleAdapter(this, answerListData, R.layout.list_view_style_sections, new String[]{"answer", "ITEM_RIGHTIMG"}, new int[]{R.id.item_title, R.id.item_rightimg});
		answerList.setAdapter(answerAdapter);

	}

	/**
	 * 准备答案列表数据
	 */
	private void getAnswerData() {
		// The names are hard-coded; each becomes one row, in array order, with the same arrow
		// drawable.
		String[] strData = new String[]{"关节脱位", "关节炎", "头皮血肿", "强直性脊柱炎", "脑动脉硬化", "急性气管炎", "美尼尔综合症", "肺结核", "骨折"};
		List<String> originalData = Arrays.asList(strData);
		for (String answer : originalData) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("answer", answer);
			tempMap.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
			answerListData.add(tempMap);
		}
	}
}
