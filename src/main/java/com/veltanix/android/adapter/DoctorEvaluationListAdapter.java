/*
 * Binds each row map of strings to the evaluation row layout through SimpleAdapter.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.veltanix.mobile.hospital.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生评价列表：每行的 USER、TIME、COMMENT 分别为评价人、评价时间、评价内容
 */
public class DoctorEvaluationListAdapter extends SimpleAdapter {

	public DoctorEvaluationListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		// Keys and view ids pair by index, so reordering one array without the other swaps the
		// columns.
		super(context, data, R.layout.list_view_style_evaluation, new String[] {"USER", "TIME", "COMMENT"},
				new int[] {R.id.evaluation_user_textView, R.id.evaluation_time_textView, R.id.evaluation_comment_textView});
	}
}
