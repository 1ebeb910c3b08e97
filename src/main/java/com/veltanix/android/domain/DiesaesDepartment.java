/*
 * Read-only; both fields, the departments list included, stay null unless they are written
 * reflectively.
 */
package com.veltanix.android.domain;

import java.util.List;

/**
 * 疾病及其就诊科室（SM0601 的 list 条目）：name 为疾病名称，departments 为科室名称列表
 */
public class DiesaesDepartment {
	private String name;
	private List<String> departments;

	public String getName() {
		return name;
	}

	public List<String> getDepartments() {
		return departments;
	}
}
