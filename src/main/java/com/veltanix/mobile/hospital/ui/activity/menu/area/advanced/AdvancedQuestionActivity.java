/*
 * Walks the user through a series of multiple-choice questions read from the data_partInfo
 * preferences, one screen per question. onCreate parses the stored questionInfo string into
 * questionAdvanData, shows the first question, and then lets the next button step through the
 * list. traget is the shared cursor: setFragementData reads it and the click handler moves it, so
 * setFragementData must run before traget is incremented. Each step redraws the option list with
 * nextFragment and moves the progress bar by a fixed step. After the last question the part name
 * is recorded in the data_allSymptom preferences and AdvancedAllSymptomActivity is opened; with no
 * questions that screen opens at once.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.area.advanced;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.mobile.hospital.ui.baseUi.BaseActivity;
import com.veltanix.utils.baseutil.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NewApi is suppressed because the setBackground calls are guarded by an explicit SDK_INT check.
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class AdvancedQuestionActivity extends BaseActivity {
	// One entry per question: key "name" holds the question text, and key "content" holds a list
	// of option maps with "code" and "content".
	private List<HashMap<String, Object>> questionAdvanData = new ArrayList<HashMap<String, Object>>(); 			// 初始化展示内容
	// Always the element of questionAdvanData that setFragementData selected last.
	private HashMap<String, Object> listAdvanData = new HashMap<String, Object>();			// 当前问题页面
	private LinearLayout layoutQuestion;
	private Button btnNextQuestion;
	private ProgressBar pbBar;
	private TextView tvCount, tvTitle;
	// Integer share of the 100-point bar per question; for example, 3 questions give 33 each, so
	// the bar ends at 99.
	private int incrementProgress;	// 进度条增长步长
	private String questionInfo;
	private String partName;
	private int questionSize;
	// Number of questions shown so far, which is also the index of the next question to load.
	private int traget = 0;			// 进度条计数器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_question);
				
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutQuestion = (LinearLayout) findViewById(R.id.question_layout);
		btnNextQuestion = (Button) findViewById(R.id.next_question_btn);
		pbBar = (ProgressBar) findViewById(R.id.progressBar);
		tvCount = (TextView) findViewById(R.id.question_count);
		tvTitle = (TextView) findViewById(R.id.question_title_text);
		pbBar.setMax(100);
		getQuestionAdvanData();
		questionSize = questionAdvanData.size();
		// With no parsed questions the choice list opens directly, and returning here keeps the
		// division below from running with zero.
		if(questionSize == 0){
			//跳转到选择列表
			Intent intent = new Intent(AdvancedQuestionActivity.this, AdvancedAllSymptomActivity.class);
			startActivity(intent);
			return;
		}			
		incrementProgress = 100 / questionSize;  // 关联进度条增长步长
		setProgressBar(incrementProgress);
		setFragementData();  // 问题初始化
		// traget becomes 1 after the first question, so the counter reads 1/N.
		traget ++;  // 进度条计数器
		// The current number is shown in orange and the total in white.
		tvCount.setText(Html.fromHtml("<font color='#FE7701'>"+ traget +"</font>"+"<font color='#FFFFFF'>/" + questionSize + "</font>"));
		nextFragment(listAdvanData);
		btnNextQuestion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				// While traget is below the size it is still the index of an unshown question;
				// with 3 questions, clicks at traget 1 and 2 show the second and third, and the
				// click at 3 leaves.
				if(traget < questionAdvanData.size()){
					setProgressBar(incrementProgress);
					setFragementData();
					traget++;
					tvCount.setText(Html.fromHtml("<font color='#FE7701'>"+ traget +"</font>"+"<font color='#FFFFFF'>/" + questionSize + "</font>"));
					nextFragment(listAdvanData);
				} else {
					// An empty partName means none was stored in data_partInfo, so nothing is
					// recorded; otherwise the name is stored as both key and value.
					if(!"".equals(partName)){
						SharedPreferences partInfo = getSharedPreferences("data_allSymptom", 0);
						SharedPreferences.Editor eidtor = partInfo.edit();
						eidtor.putString(partName, partName);
						// commit writes synchronously, so the value is on disk before the next
						// activity starts.
						eidtor.commit();
					}
					Intent intent = new Intent(AdvancedQuestionActivity.this, AdvancedAllSymptomActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Finishing in onPause ends this activity whenever another screen covers it, including the
		// one started from here, so Back does not return to it.
		finish();
		super.onPause();
	}
	
	/**
	 * 初始化展示内容
	 */
	private void getQuestionAdvanData(){
		SharedPreferences partInfo = getSharedPreferences("data_partInfo", 0);
		questionInfo = partInfo.getString("questionInfo", "");
		partName = partInfo.getString("partName", "");
		// Expected format is name:option,option;name:option; for example "A:x,y;B:z" gives
		// question A with options x and y, and question B with option z.
		if(!"".equals(questionInfo) && questionInfo != null){
			// code is not reset per question, so options are numbered across the whole set: in the
			// example above x=1, y=2 and z=3.
			int code = 1;
			if(!"".equals(questionInfo)){
				String questionArr[] = questionInfo.split(";");
				for(String question : questionArr){
					List<HashMap<String, Object>> tempMap = new ArrayList<HashMap<String,Object>>();
					HashMap<String, Object> oneQuestion = new HashMap<String, Object>();
					String qusArr[] = question.split(":");
					// Each segment needs a ':'; a segment without one makes qusArr[1] throw
					// ArrayIndexOutOfBoundsException and onCreate fails.
					String tempArr[] = qusArr[1].split(",");
					for(String tempStr : tempArr){
						HashMap<String, Object> oneMap = new HashMap<String, Object>();
						oneMap.put("code", code ++);
						oneMap.put("content", tempStr);
						tempMap.add(oneMap);
					}
					oneQuestion.put("name", qusArr[0]);
					oneQuestion.put("content", tempMap);
					questionAdvanData.add(oneQuestion);
				}
			}
		}
	}
	
	/**
	 * 加载当前问题
	 */
	private void setFragementData(){
		// traget must be below the list size here, and callers read before incrementing it.
		listAdvanData = questionAdvanData.get(traget);
	}
	
	/**
	 * 下一个页面
	 * @param dataInfo
	 */
	private void nextFragment(final HashMap<String, Object> dataInfo){
		// Clears the previous question's views so that only the new options remain.
		layoutQuestion.removeAllViews();
		final String title = (String) dataInfo.get("name");
		tvTitle.setText(title);
		List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) dataInfo.get("content");			
		for(HashMap<String, Object> temp : data){
			// Each option becomes an unchecked CheckBox followed by a divider; the checked state
			// lives only in these views and goes away on the next removeAllViews.
			CheckBox checkBox = new CheckBox(context);
			checkBox.setText((String)temp.get("content"));
			checkBox.setTextColor(getResources().getColor(R.color.global_dark_blue));
			// This params object is replaced below by the LinearLayout params with margins, which
			// are the ones the layout uses.
			checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBox.setPadding(DensityUtil.dip2px(context, 33), 0, 0, 0);
			checkBox.setButtonDrawable(R.drawable.cb_common_background);
            // setBackground exists only from API 16; older versions use setBackgroundDrawable to
            // drop the default background.
            if (Build.VERSION.SDK_INT >= 16) {
            	checkBox.setBackground(null);
            } else {
            	checkBox.setBackgroundDrawable(null);
            }
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					 LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
			checkBox.setLayoutParams(lp); 
			TextView tvLine = new TextView(context);
			// A height of 1 px with 15 dp side margins draws a thin horizontal rule under each
			// option.
			LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			parmas.setMargins(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), 0);
			tvLine.setLayoutParams(parmas);
			tvLine.setBackgroundResource(R.color.appointment_doctor_color_blue);
			layoutQuestion.addView(checkBox);
			layoutQuestion.addView(tvLine);
		}
	}
	
	/**
	 * 上一个页面
	 */
	private void PriorFragment(HashMap<String, Object> dataInfo){
		// Builds the same option views as nextFragment for the given question.
		layoutQuestion.removeAllViews();
		String title = (String) dataInfo.get("name");
		tvTitle.setText(title);
		List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) dataInfo.get("content");			
		for(HashMap<String, Object> temp : data){
			CheckBox checkBox = new CheckBox(context);
			checkBox.setText((String)temp.get("content"));
			checkBox.setTextColor(getResources().getColor(R.color.global_dark_blue));
			checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBox.setPadding(DensityUtil.dip2px(context, 33), 0, 0, 0);
			checkBox.setButtonDrawable(R.drawable.cb_common_background);
            if (Build.VERSION.SDK_INT >= 16) {
            	checkBox.setBackground(null);
            } else {
            	checkBox.setBackgroundDrawable(null);
            }
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					 LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
			checkBox.setLayoutParams(lp); 
			TextView tvLine = new TextView(context);
			LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			parmas.setMargins(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), 0);
			tvLine.setLayoutParams(parmas);
			tvLine.setBackgroundResource(R.color.appointment_doctor_color_blue);
			layoutQuestion.addView(checkBox);
			layoutQuestion.addView(tvLine);
		}
	}
	
	private void setProgressBar(int incrementProgress) {
		// Adds to the current progress rather than setting it, so each call moves the bar one step
		// further; ProgressBar clamps at the max of 100 set in onCreate.
		pbBar.incrementProgressBy(incrementProgress);
	}
}
