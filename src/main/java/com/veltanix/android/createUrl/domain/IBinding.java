/*
 * Plain bean of binding parameters: string fields plus an int brlx, each reached through a getter
 * and setter, with no checks in any of them. Unset strings read null and brlx reads 0.
 */
package com.veltanix.android.createUrl.domain;

/**
 * 绑定信息参数类
 *
 */
public class IBinding {

	//姓名
	private String name;
	//身份证号
	private String sfzh;
	//医保卡号
	private String cardNum;
	//机构代码
	private String jgdm;
	//医院名称
	private String yymc;
	//所属用户,非空
	private String userId;
	//其它验证参数类型（1.HOSP表示医院2.PRDM表示专科项目）
	private String type;
	//报告对应的唯一流水号
	private String jlsj;
	//联系电话
	private String lxdh;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSfzh() {
		return sfzh;
	}
	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getJgdm() {
		return jgdm;
	}
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}
	public String getYymc() {
		return yymc;
	}
	public void setYymc(String yymc) {
		this.yymc = yymc;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * brlx is an int here but a String in IRecord, so copying a value between the two needs a
	 * conversion such as Integer.parseInt.
	 */
	public int getBrlx() {
		return brlx;
	}
	public void setBrlx(int brlx) {
		this.brlx = brlx;
	}
	public String getBrId() {
		return brId;
	}
	public void setBrId(String brId) {
		this.brId = brId;
	}
	
	/**
	 * 病人级别
	 */
	private int brlx;
	/**
	 * 病人ID
	 */
	private String brId;
	public String getJlsj() {
		return jlsj;
	}
	public void setJlsj(String jlsj) {
		this.jlsj = jlsj;
	}
	public String getType() {
		return type;
	}
	/**
	 * Any string is accepted, and the HOSP and PRDM values named on the field are not checked
	 * here.
	 */
	public void setType(String type) {
		this.type = type;
	}
	public String getLxdh() {
		return lxdh;
	}
	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}
}
