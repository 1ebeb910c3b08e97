/*
 * Serializable bean for one queue record, with every field held as a String, plus three int status
 * codes. It has only getters and setters, and nothing in the class compares zt with the codes.
 */
package com.veltanix.android.domain;

import java.io.Serializable;

/**
 * 网络排队的对象
 * 
 * 
 */
@SuppressWarnings("serial")
public class LineUp implements Serializable {

	/**
	 * The codes are ints while zt is a String, so a comparison needs parsing; for example,
	 * Integer.parseInt("2") == OUTLINE is true.
	 */
	public static final int OUTLINE = 2;// 排队中
	public static final int INLINE = 1;// 进线
	public static final int OTHER = 0;// 撤线或其他
	// 查询回来的所有字段
	private String pdhm;
	private String brxm;
	private String sfzh; // 重要
	private String ksmc;
	private String zsmc;
	private String doctor;   
	/**
	 * waitcount and specialwaitcount are text, so arithmetic on them needs parsing, which throws
	 * NumberFormatException on a non-numeric value.
	 */
	private String waitcount;
	private String specialwaitcount;
	private String yjjzsj;
	private String zt;//状态
 
 
	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getBrxm() {
		return brxm;
	}

	public void setBrxm(String brxm) {
		this.brxm = brxm;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getKsmc() {
		return ksmc;
	}

	public void setKsmc(String ksmc) {
		this.ksmc = ksmc;
	}

	public String getZsmc() {
		return zsmc;
	}

	public void setZsmc(String zsmc) {
		this.zsmc = zsmc;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}
 
	public String getPdhm() {
		return pdhm;
	}

	public void setPdhm(String pdhm) {
		this.pdhm = pdhm;
	}

	public String getWaitcount() {
		return waitcount;
	}

	public void setWaitcount(String waitcount) {
		this.waitcount = waitcount;
	}

	public String getSpecialwaitcount() {
		return specialwaitcount;
	}

	public void setSpecialwaitcount(String specialwaitcount) {
		this.specialwaitcount = specialwaitcount;
	}

	public String getYjjzsj() {
		return yjjzsj;
	}

	public void setYjjzsj(String yjjzsj) {
		this.yjjzsj = yjjzsj;
	}

}
