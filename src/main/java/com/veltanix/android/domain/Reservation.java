/*
 * Holds one appointment's display data: patient, hospital, doctor and department, its timestamps,
 * and several integer flags. The status yyzt and the flag passed together decide both
 * isReservationing and the text that getStringState produces.
 */
package com.veltanix.android.domain;

/**
 * 预约
 */
public class Reservation {
	
	/**
	 * These are the values of yyzt that getStringState recognises; any other value falls through
	 * to the default text.
	 */
	public static final int RESERVATION_CANCEL = -1;  //取消
	public static final int RESERVATION_SUCCESS = 0;  //成功
	public static final int RESERVATION_MISS = -2;    //失约
	public static final int RESERVATION_FINISH = 1;   //已就诊
	
	/**
	 * These are the values of passed. Only UNPASSED changes the wording for a successful booking.
	 */
	public static final int PASSED = 0;               //未过期
	public static final int UNPASSED = 1;             //已过期
	
	private String brxm;        //病人姓名
	private String hospitalid;  //医院id
	private String hospitalname;//医院名称
	private String fzxh;        //复诊
	private String yylsh;       //预约流水号
	private String orderobjectid;
	private String doctorcode;  //医生代码
	private String doctorname;  //医生名称
	private String qxsj;        //取消时间
	private String yysj;        //预约时间
	private String departmentname;//部门名字
	private int passed;         //预约是否有效
	private int yyzt;           //预约状态
	private int commentstate;   //评论状态
	private int commentmodif;   //评论是否启用
	

	public int getCommentmodif() {
		return commentmodif;
	}

	public void setCommentmodif(int commentmodif) {
		this.commentmodif = commentmodif;
	}

	public String getOrderobjectid() {
		return orderobjectid;
	}

	public void setOrderobjectid(String orderobjectid) {
		this.orderobjectid = orderobjectid;
	}

	/**
	 * Several accessors use names that differ from their fields: Bzksmc maps to departmentname,
	 * Yymc to hospitalname, Ysmc to doctorname and Ysdm to doctorcode.
	 */
	public String getBzksmc() {
		return departmentname;
	}

	public void setBzksmc(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getBrxm() {
		return brxm;
	}

	public void setBrxm(String brxm) {
		this.brxm = brxm;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	public String getFzxh() {
		return fzxh;
	}

	public void setFzxh(String fzxh) {
		this.fzxh = fzxh;
	}

	public String getYylsh() {
		return yylsh;
	}

	public void setYylsh(String yylsh) {
		this.yylsh = yylsh;
	}

	public String getYymc() {
		return hospitalname;
	}

	public void setYymc(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getYsmc() {
		return doctorname;
	}

	public void setYsmc(String doctorname) {
		this.doctorname = doctorname;
	}

	public String getQxsj() {
		return qxsj;
	}

	public void setQxsj(String qxsj) {
		this.qxsj = qxsj;
	}

	public String getYysj() {
		return yysj;
	}

	public void setYysj(String yysj) {
		this.yysj = yysj;
	}

	public String getYsdm() {
		return doctorcode;
	}

	public void setYsdm(String doctorcode) {
		this.doctorcode = doctorcode;
	}

	public int getYyzt() {
		return yyzt;
	}

	public void setYyzt(int yyzt) {
		this.yyzt = yyzt;
	}
	
	
	
	/**
	 * Returns a boxed Boolean that is true only when yyzt is 0 and passed is 0.
	 */
	public Boolean isReservationing() {
		return (yyzt == RESERVATION_SUCCESS && passed == PASSED) ? true : false;
	}
	
	/**
	 * 根据预约状态返回易读文字 
	 * @return
	 */
	public String getStringState(){
		switch (yyzt) {
		case RESERVATION_CANCEL:
			return "您已于 "+qxsj+" 取消此预约";
		case RESERVATION_SUCCESS:
			// A successful booking with passed set to 1 reads as missed, just like
			// RESERVATION_MISS. Any other passed value reads as waiting.
			if(passed==UNPASSED){
				return "已失约";
			}
			return "等待就诊";
		case RESERVATION_FINISH:
			return "已就诊";
		case RESERVATION_MISS:
			return "已失约";
		}
		// Any unlisted yyzt value produces the visited text. For a cancelled booking with qxsj
		// still null, string concatenation inserts the word "null" into the message.
		return "已就诊";
	}

	public void setPassed(int passed) {
		this.passed = passed;
	}

	public int getPassed() {
		return passed;
	}

	public int getCommentstate() {
		return commentstate;
	}

	public void setCommentstate(int commentstate) {
		this.commentstate = commentstate;
	}
}
