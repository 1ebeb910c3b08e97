/*
 * Has no constructor arguments or setters, so code and name stay null unless they are written
 * reflectively.
 */
package com.veltanix.android.domain;

/**
 * 区县/街道（SY0301 的 list 条目）：code 为区域代码，name 为名称
 */
public class CountyLocation {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
