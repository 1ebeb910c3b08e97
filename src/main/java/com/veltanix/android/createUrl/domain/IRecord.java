/*
 * Plain bean of the parameters sent once payment is chosen. All eleven fields are Strings, each
 * with a getter and a setter, and none of them validates or converts its value.
 */
package com.veltanix.android.createUrl.domain;

/**
 * 点击支付后发送到HIS接口的参数类
 * 
 *
 */
public class IRecord {
	
	private String hospitalobjectid;//医院的objectid
	private String userobjectid;
	private String brid;
	/**
	 * je keeps the exact text it was given, so a value such as "12.50" is passed on unchanged
	 * rather than parsed.
	 */
	private String je;
	private String userId;
	private String yhdm;
	private String jgdm;
	private String paytype;
	private String type;
	private String kh;
	/**
	 * brlx is a String here while IBinding holds it as an int, so moving a value across needs a
	 * conversion; for example, Integer.parseInt("2") gives 2.
	 */
	private String brlx;
	public String getUserobjectid() {
		return userobjectid;
	}
	public String getHospitalobjectid() {
		return hospitalobjectid;
	}
	public void setUserobjectid(String userobjectid) {
		this.userobjectid = userobjectid;
	}
	public void setHospitalobjectid(String hospitalobjectid) {
		this.hospitalobjectid = hospitalobjectid;
	}
	public String getKh() {
		return kh;
	}
	public void setKh(String kh) {
		this.kh = kh;
	}
	public String getJe() {
		return je;
	}
	public void setJe(String je) {
		this.je = je;
	}
	public String getYhdm() {
		return yhdm;
	}
	public void setYhdm(String yhdm) {
		this.yhdm = yhdm;
	}
	public String getJgdm() {
		return jgdm;
	}
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getBrid() {
		return brid;
	}
	public void setBrid(String brid) {
		this.brid = brid;
	}
	public String getBrlx() {
		return brlx;
	}
	public void setBrlx(String brlx) {
		this.brlx = brlx;
	}
	

	
}
