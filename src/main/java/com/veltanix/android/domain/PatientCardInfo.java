/*
 * Holds one patient card record: institution, patient, card number, type, id and status, contact
 * details, ward and bed or outpatient numbers, a patient type and a status. isChecked measures how
 * far the stored checkTime lies from the current date using DateUtil and compares that with
 * AppContext.CHECKTIME. getCardType turns the card type code into a display label. The two static
 * methods group a flat card list into PatientCardItems keyed by patientcardid; cardListToItems
 * filters by patient type and drops empty groups, while patientCardInfoToItems keeps every card.
 */
package com.veltanix.android.domain;

import com.veltanix.android.core.AppContext;
import com.veltanix.utils.baseutil.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 就诊卡信息实体
 */
public class PatientCardInfo implements Serializable {
	/**
	 * getCardType compares patientcardtype against these codes; a BYK code gets its label only
	 * through the default branch.
	 */
	public static final String YBK = "ybk";//医保卡
	public static final String SMK = "smk";//市民卡
	public static final String BYK = "byk";//本院卡
	
	public static final int IN_HOSPITAL = 0;//在院
	public static final int LEFT_HOSPITAL = 1;//出院
	
	public static final int OUTPATIENT = 1;//门诊
	public static final int INPATIENT = 2;//住院
	
	/*机构代码 */
	private String jgdm;
	/*患者号 */
	private String patientid;
	/*就诊卡号 */
	private String patientcardno;
	/*就诊卡类型 */
	private String patientcardtype;
	/*卡id */
	private String patientcardid;
	/*就诊卡状态 */
	private String patientcardstatus;
	/*建卡时间 */
	private String jlsj;
	/*医院名称 */
	private String hospitalname;
	/*联系电话 */
	private String lxdh;
	/*家庭住址 */
	private String jtdz;
	/*患者姓名*/
	private String patientname; 
	/*创建时间 */
	private String createtime;
	/*验证时间 */
	private Date checkTime;
	/*住院号*/
	private String zyh;
	/*所住病区code*/
	private String szbq;
	/*所在床位*/
	private String szcw;
	/*门诊号 */
	private String mzh;
	/*患者类型 */
	private int patienttype;
	/*患者状态*/
	private int status;
	
	
	/**
	 * Exposes jgdm under the name hospitalcode; the class has no getJgdm or setJgdm.
	 */
	public String getHospitalcode() {
		return jgdm;
	}

	public void setHospitalcode(String jgdm) {
		this.jgdm = jgdm;
	}

	public String getPatientcardtype() {
		return patientcardtype;
	}

	public void setPatientcardtype(String patientcardtype) {
		this.patientcardtype = patientcardtype;
	}

	public String getPatientcardid() {
		return patientcardid;
	}

	public void setPatientcardid(String patientcardid) {
		this.patientcardid = patientcardid;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public String getJlsj() {
		return jlsj;
	}

	public void setJlsj(String jlsj) {
		this.jlsj = jlsj;
	}

	public String getJtdz() {
		return jtdz;
	}

	public void setJtdz(String jtdz) {
		this.jtdz = jtdz;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public String getPatientname() {
		return patientname;
	}

	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}

	public String getPatientcardno() {
		return patientcardno;
	}

	public void setPatientcardno(String patientcardno) {
		this.patientcardno = patientcardno;
	}

	/**
	 * True while the DateUtil difference between now and checkTime is at most
	 * AppContext.CHECKTIME. checkTime must have been set through setCheckTime first, because
	 * nothing else in the class assigns it.
	 */
	public boolean isChecked() {
		// 计算验证时间是否过期
		return DateUtil.getDateDiffLong(DateUtil.getDate(), checkTime) <= AppContext.CHECKTIME ? true : false;
	}
	
	/**
	 * patientcardtype must be non-null, because a Java switch on a null String throws
	 * NullPointerException.
	 */
	public String getCardType(){
		String ret = "";
		switch (patientcardtype) {
		case YBK:
			ret = "医保卡";
			break;
		case SMK:
			ret = "市民卡";
			break;
		// The BYK code, any unrecognised code and the empty string all land here and get the 本院卡
		// label.
		default:
			ret = "本院卡";
			break;
		}
		return ret;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPatienttype() {
		return patienttype;
	}

	public void setPatienttype(int patienttype) {
		this.patienttype = patienttype;
	}

	public String getZyh() {
		return zyh;
	}

	public void setZyh(String zyh) {
		this.zyh = zyh;
	}

	public String getSzbq() {
		return szbq;
	}

	public void setSzbq(String szbq) {
		this.szbq = szbq;
	}

	public String getSzcw() {
		return szcw;
	}

	public void setSzcw(String szcw) {
		this.szcw = szcw;
	}

	public String getMzh() {
		return mzh;
	}

	public void setMzh(String mzh) {
		this.mzh = mzh;
	}

	public String getPatientcardstatus() {
		return patientcardstatus;
	}

	public void setPatientcardstatus(String patientcardstatus) {
		this.patientcardstatus = patientcardstatus;
	}

	/**
	 * Collects the distinct card ids first, then scans the whole list once per id, so the cost
	 * grows with ids times cards. Groups come out in HashSet order rather than input order; within
	 * a group the input order is kept. For example, with cards A(type 1), A(type 2), B(type 2) and
	 * patientType 1, the result is one group A holding only the first card, and B is dropped.
	 * Every card needs a non-null id, or the equals call below throws.
	 */
	public static List<PatientCardItems> cardListToItems(List<PatientCardInfo> patientCards, int patientType){
		List<PatientCardItems> patientCardItems = new ArrayList<PatientCardItems>();
		Set<String> cardNos = new HashSet<String>();
		
		for(PatientCardInfo patientCardInfo : patientCards){
			cardNos.add(patientCardInfo.getPatientcardid());
		}
		
		for(String cardno : cardNos){
			PatientCardItems patientCardItem = new PatientCardItems();
			patientCardItem.setCardNo(cardno);
			
			List<PatientCardInfo> listItemsInfo = new ArrayList<PatientCardInfo>();
			for(PatientCardInfo patientCardInfo : patientCards){
				if(patientCardInfo.getPatientcardid().equals(cardno) && patientCardInfo.getPatienttype()==patientType){
					listItemsInfo.add(patientCardInfo);
				}
			}
			
			// An id whose cards all have another patient type yields an empty group, which is left
			// out rather than returned as an empty card list.
			if(listItemsInfo.size() > 0){
				patientCardItem.setCards(listItemsInfo);
				patientCardItems.add(patientCardItem);
			}
		}
		
		return patientCardItems;
	}

	/**
	 * Groups cards the same way as cardListToItems but without the type filter. Each group is
	 * non-empty, since every id in the set came from at least one card.
	 */
	public static List<PatientCardItems> patientCardInfoToItems(List<PatientCardInfo> patientCards){
		List<PatientCardItems> patientCardItems = new ArrayList<PatientCardItems>();
		Set<String> cardNos = new HashSet<String>();
		
		for(PatientCardInfo patientCardInfo : patientCards){
			cardNos.add(patientCardInfo.getPatientcardid());
		}
		
		for(String cardno : cardNos){
			PatientCardItems patientCardItem = new PatientCardItems();
			patientCardItem.setCardNo(cardno);
			
			List<PatientCardInfo> listItemsInfo = new ArrayList<PatientCardInfo>();
			for(PatientCardInfo patientCardInfo : patientCards){
				if(patientCardInfo.getPatientcardid().equals(cardno)){
					listItemsInfo.add(patientCardInfo);
				}
			}
			patientCardItem.setCards(listItemsInfo);
			patientCardItems.add(patientCardItem);
		}
		
		return patientCardItems;
	}

}
