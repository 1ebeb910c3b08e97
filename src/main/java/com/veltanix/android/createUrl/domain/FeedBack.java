/*
 * Immutable holder of the four feedback values set in the constructor; only content and telephone
 * have getters.
 */
package com.veltanix.android.createUrl.domain;

/**
 * 意见反馈的参数类：反馈编号、类型、内容和联系电话
 */
public class FeedBack {

	private String code;
	private String type;
	private String content;
	private String telephone;

	public FeedBack(String code, String type, String content, String telephone) {
		this.code = code;
		this.type = type;
		this.content = content;
		this.telephone = telephone;
	}

	public String getContent() {
		return content;
	}

	public String getTelephone() {
		return telephone;
	}
}
