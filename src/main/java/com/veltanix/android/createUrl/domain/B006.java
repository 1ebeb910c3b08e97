/*
 * Plain bean pairing a pym string with an int page, which reads 0 until setPage is called.
 */
package com.veltanix.android.createUrl.domain;

/**
 * 查询医院，科室，医生的信息的分页显示参数类
 *
 */
public class B006 {

	private String pym;
	private int page;

	public String getPym() {
		return pym;
	}

	public void setPym(String pym) {
		this.pym = pym;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
