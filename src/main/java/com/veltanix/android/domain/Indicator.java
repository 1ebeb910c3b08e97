/*
 * Parcelable entry with five String fields and an int dyjb. writeToParcel writes mc, jg, ckjg, dw,
 * ts and dyjb in that order, and the Parcel constructor reads them back in the same order. CREATOR
 * ties the two together for Android.
 */
package com.veltanix.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指标
 * 
 * 
 */
public class Indicator implements Parcelable {
	/** 名称 **/
	private String mc;
	 
	/** 结果 1A、2A、L、H、HH、LL、定量指标数字（结果只能是数字不能是字符） **/
	private String jg;
	private String ckjg; // 参考结果
	/** 单位 **/
	private String dw;
	/** 提示 **/
	private String ts = "z";
	 
	/** 3 正常 档位 **/
	private int dyjb = 2;

	/**
	 * Changing this read order without changing writeToParcel shifts every later string; for
	 * example, dw would receive the ts value.
	 */
	public Indicator(Parcel in) {
		mc = in.readString();
		jg = in.readString();
		ckjg = in.readString();
		dw = in.readString();
		ts = in.readString();
		dyjb = in.readInt();
	}

	/**
	 * 
	 * @param mc
	 *            名称
	 * @param jg
	 *            结果
	 * @param ckjg
	 *            参考结果
	 * @param dw
	 *            单位
	 * @param ts
	 *            提示
	 * @param dyjb
	 *            档位
	 */
	 
	public Indicator(String mc, String jg, String ckjg, String dw, String ts,
			int dyjb) {
		this.mc = mc;
		this.jg = jg;
		this.ckjg = ckjg;
		this.dw = dw;
		// Both constructors overwrite ts and dyjb, so the field defaults "z" and 2 never remain
		// after construction, and a null ts passed here stays null.
		this.ts = ts;
		this.dyjb = dyjb;
	 
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getJg() {
		return jg;
	}

	/**
	 * The setter does not check that jg is numeric, whatever the field comment allows.
	 */
	public void setJg(String jg) {
		this.jg = jg;
	}

	public String getCkjg() {
		return ckjg;
	}

	public void setCkjg(String ckjg) {
		this.ckjg = ckjg;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public int getDyjb() {
		return dyjb;
	}

	public void setDyjb(int dyjb) {
		this.dyjb = dyjb;
	}

	 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mc);
		dest.writeString(this.jg);
		dest.writeString(this.ckjg);
		dest.writeString(this.dw);
		dest.writeString(this.ts);
		dest.writeInt(this.dyjb);

	}

	public static final Parcelable.Creator<Indicator> CREATOR = new Creator<Indicator>() {

		@Override
		public Indicator createFromParcel(Parcel source) {
			return new Indicator(source);
		}

		@Override
		public Indicator[] newArray(int size) {
			return new Indicator[size];
		}
	};
	 
}
