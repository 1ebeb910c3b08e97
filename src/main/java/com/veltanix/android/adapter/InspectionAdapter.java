/*
 * Shows report rows through SimpleAdapter using the inspection row layout.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

/**
 * 检验单/检查单列表：每行显示 ReportTitle（标题）和 ReportTime（时间），ReportId 留给点击事件
 */
public class InspectionAdapter extends SimpleAdapter {

	public InspectionAdapter(Context context, List<HashMap<String, Object>> data) {
		// Only these two keys are bound. Any other entry in a row map stays in the data with no
		// view of its own.
		super(context, data, R.layout.list_view_style_inspection, new String[] {"ReportTitle", "ReportTime"},
				new int[] {R.id.report_title_textView, R.id.report_time_textView});
	}
}
