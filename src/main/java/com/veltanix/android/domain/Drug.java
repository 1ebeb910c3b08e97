/*
 * Parcelable value of mc, jg and an int dyjb, so Android can flatten it into a Parcel and rebuild
 * it. writeToParcel writes the three fields and the Parcel constructor reads them back, with
 * CREATOR linking the two for the framework.
 */
package com.veltanix.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Drug implements Parcelable {

	private String mc;

	private String jg;

	/** 3 正常 档位 **/
	private int dyjb = 2;

	/**
	 * Reads must follow the write order mc, jg, dyjb. A Parcel is read by position, so swapping
	 * two reads would put jg into mc.
	 */
	public Drug(Parcel in) {
		mc = in.readString();
		jg = in.readString();
		dyjb = in.readInt();
	}

	/**
	 * 
	 * @param mc
	 *            名称
	 * @param jg
	 *            结果
	 * @param dyjb
	 *            档位
	 */
	public Drug(String mc, String jg, int dyjb) {
		this.mc = mc;
		this.jg = jg;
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

	public void setJg(String jg) {
		this.jg = jg;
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
		dest.writeInt(this.dyjb);
	}

	public static final Parcelable.Creator<Drug> CREATOR = new Parcelable.Creator<Drug>() {
		@Override
		public Drug createFromParcel(Parcel source) {
			return new Drug(source);
		}

		@Override
		public Drug[] newArray(int size) {
			return new Drug[size];
		}
	};

}
