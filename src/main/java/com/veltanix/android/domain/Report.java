package com.veltanix.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every one of the 17 String fields travels through the Parcel. Passing a Report between
 * components depends on this.
 */
public class Report implements Parcelable {

	/** 报告单号 **/
	private String bgdh;
	/** 机构代码 **/
	private String jgdm;
	/** 机构名称 **/
	private String jgmc;
	/** 门诊标志(1:门诊; 2:住院; 3:体检)) **/
	private String mzbz = "1";
	/** 就诊卡号 **/
	private String jzkh;
	/** 就诊次号 **/
	private String jzch;
	/** 患者编号 **/
	private String hzbh;
	/** 诊断结果 **/
	private String zdjg;
	/** 实际名称 **/
	private String sjmd;
	/** 报告名称 **/
	private String bbmc;
	/** 送检人 **/
	private String sjr;
	/** 检验人 **/
	private String jyr;
	/** 审核人 **/
	private String shr;
	/** 创建时间 **/
	private String cjsj;
	/** 检验时间 **/
	private String jysj;
	/** 备注 **/
	private String bz;
	/** 打印级别 (1拍照,2文字) **/
	private String dyjb = "2";

	/**
	 * @param bgdh
	 *            报告单号
	 * @param jgdm
	 *            机构代码
	 * @param jgmc
	 *            机构名称
	 * @param mzbz
	 *            门诊标志(1:门诊; 2:住院; 3:体检))
	 * @param jzkh
	 *            就诊卡号
	 * @param jzch
	 *            就诊次号
	 * @param hzbh
	 *            患者编号
	 * @param zdjg
	 *            诊断结果
	 * @param sjmd
	 *            实际名称
	 * @param bbmc
	 *            报告名称
	 * @param sjr
	 *            送检人
	 * @param jyr
	 *            检验人
	 * @param shr
	 *            审核人
	 * @param cjsj
	 *            创建时间
	 * @param jysj
	 *            检验时间
	 * @param bz
	 *            备注
	 * @param dyjb
	 *            打印级别 (1拍照,2文字)
	 */
	public Report(String bgdh, String jgdm, String jgmc, String mzbz,
			String jzkh, String jzch, String hzbh, String zdjg, String sjmd,
			String bbmc, String sjr, String jyr, String shr, String cjsj,
			String jysj, String bz, String dyjb) {
		super();
		this.bgdh = bgdh;
		this.jgdm = jgdm;
		this.jgmc = jgmc;
		this.mzbz = mzbz;
		this.jzkh = jzkh;
		this.jzch = jzch;
		this.hzbh = hzbh;
		this.zdjg = zdjg;
		this.sjmd = sjmd;
		this.bbmc = bbmc;
		this.sjr = sjr;
		this.jyr = jyr;
		this.shr = shr;
		this.cjsj = cjsj;
		this.jysj = jysj;
		this.bz = bz;
		this.dyjb = dyjb;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on only one side shifts every later value into the wrong field.
	 */
	public Report(Parcel in) {
		bgdh = in.readString();
		jgdm = in.readString();
		jgmc = in.readString();
		mzbz = in.readString();
		jzkh = in.readString();
		jzch = in.readString();
		hzbh = in.readString();
		zdjg = in.readString();
		sjmd = in.readString();
		bbmc = in.readString();
		sjr = in.readString();
		jyr = in.readString();
		shr = in.readString();
		cjsj = in.readString();
		jysj = in.readString();
		bz = in.readString();
		dyjb = in.readString();
	}

	/**
	 * @return the bgdh--报告单号
	 */
	public String getBgdh() {
		return bgdh;
	}

	/**
	 * @param bgdh
	 *            the bgdh to set--报告单号
	 */
	public void setBgdh(String bgdh) {
		this.bgdh = bgdh;
	}

	/**
	 * @return the jgdm--机构代码
	 */
	public String getJgdm() {
		return jgdm;
	}

	/**
	 * @param jgdm
	 *            the jgdm to set--机构代码
	 */
	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}

	/**
	 * @return the jgmc--机构名称
	 */
	public String getJgmc() {
		return jgmc;
	}

	/**
	 * @param jgmc
	 *            the jgmc to set--机构名称
	 */
	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}

	/**
	 * @return the mzbz--门诊标志(1:门诊; 2:住院; 3:体检))
	 */
	public String getMzbz() {
		return mzbz;
	}

	/**
	 * @param mzbz
	 *            the mzbz to set--门诊标志(1:门诊; 2:住院; 3:体检))
	 */
	public void setMzbz(String mzbz) {
		this.mzbz = mzbz;
	}

	/**
	 * @return the jzkh--就诊卡号
	 */
	public String getJzkh() {
		return jzkh;
	}

	/**
	 * @param jzkh
	 *            the jzkh to set--就诊卡号
	 */
	public void setJzkh(String jzkh) {
		this.jzkh = jzkh;
	}

	/**
	 * @return the jzch--就诊次号
	 */
	public String getJzch() {
		return jzch;
	}

	/**
	 * @param jzch
	 *            the jzch to set--就诊次号
	 */
	public void setJzch(String jzch) {
		this.jzch = jzch;
	}

	/**
	 * @return the hzbh--患者编号
	 */
	public String getHzbh() {
		return hzbh;
	}

	/**
	 * @param hzbh
	 *            the hzbh to set--患者编号
	 */
	public void setHzbh(String hzbh) {
		this.hzbh = hzbh;
	}

	/**
	 * @return the zdjg--诊断结果
	 */
	public String getZdjg() {
		return zdjg;
	}

	/**
	 * @param zdjg
	 *            the zdjg to set--诊断结果
	 */
	public void setZdjg(String zdjg) {
		this.zdjg = zdjg;
	}

	/**
	 * @return the sjmd--实际名称
	 */
	public String getSjmd() {
		return sjmd;
	}

	/**
	 * @param sjmd
	 *            the sjmd to set--实际名称
	 */
	public void setSjmd(String sjmd) {
		this.sjmd = sjmd;
	}

	/**
	 * @return the bbmc--报告名称
	 */
	public String getBbmc() {
		return bbmc;
	}

	/**
	 * @param bbmc
	 *            the bbmc to set--报告名称
	 */
	public void setBbmc(String bbmc) {
		this.bbmc = bbmc;
	}

	/**
	 * @return the sjr--送检人
	 */
	public String getSjr() {
		return sjr;
	}

	/**
	 * @param sjr
	 *            the sjr to set--送检人
	 */
	public void setSjr(String sjr) {
		this.sjr = sjr;
	}

	/**
	 * @return the jyr--检验人
	 */
	public String getJyr() {
		return jyr;
	}

	/**
	 * @param jyr
	 *            the jyr to set--检验人
	 */
	public void setJyr(String jyr) {
		this.jyr = jyr;
	}

	/**
	 * @return the shr--审核人
	 */
	public String getShr() {
		return shr;
	}

	/**
	 * @param shr
	 *            the shr to set--审核人
	 */
	public void setShr(String shr) {
		this.shr = shr;
	}

	/**
	 * @return the cjsj--创建时间
	 */
	public String getCjsj() {
		return cjsj;
	}

	/**
	 * @param cjsj
	 *            the cjsj to set--创建时间
	 */
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	/**
	 * @return the jysj--检验时间
	 */
	public String getJysj() {
		return jysj;
	}

	/**
	 * @param jysj
	 *            the jysj to set--检验时间
	 */
	public void setJysj(String jysj) {
		this.jysj = jysj;
	}

	/**
	 * @return the bz--备注
	 */
	public String getBz() {
		return bz;
	}

	/**
	 * @param bz
	 *            the bz to set--备注
	 */
	public void setBz(String bz) {
		this.bz = bz;
	}

	/**
	 * @return the dyjb--打印级别 (1拍照,2文字)
	 */
	public String getDyjb() {
		return dyjb;
	}

	/**
	 * @param dyjb
	 *            the dyjb to set--打印级别 (1拍照,2文字)
	 */
	public void setDyjb(String dyjb) {
		this.dyjb = dyjb;
	}

	/**
	 * No file descriptors are written, so no special content flags are needed.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bgdh);
		dest.writeString(jgdm);
		dest.writeString(jgmc);
		dest.writeString(mzbz);
		dest.writeString(jzkh);
		dest.writeString(jzch);
		dest.writeString(hzbh);
		dest.writeString(zdjg);
		dest.writeString(sjmd);
		dest.writeString(bbmc);
		dest.writeString(sjr);
		dest.writeString(jyr);
		dest.writeString(shr);
		dest.writeString(cjsj);
		dest.writeString(jysj);
		dest.writeString(bz);
		dest.writeString(dyjb);
	}

	/**
	 * Android requires this public static CREATOR field, with this exact name, to recreate Report
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
		@Override
		public Report[] newArray(int size) {
			return new Report[size];
		}

		@Override
		public Report createFromParcel(Parcel source) {
			return new Report(source);
		}
	};
}
