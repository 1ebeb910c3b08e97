/*
 * Parcelable entry holding mc, jl, jg and an int dyjb. writeToParcel flattens it and the Parcel
 * constructor rebuilds it through CREATOR.
 */
package com.veltanix.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 细菌
 * 
 * 
 */
public class Germ implements Parcelable {
	/** 名称 **/
	private String mc;
	private String jl; // 菌落
	private String jg; // 结果
	/** 3 正常 档位 **/
	private int dyjb = 2;

	/**
	 * Reads mc, jl, jg and dyjb in the exact order writeToParcel writes them, so a new field must
	 * be added at the same position in both.
	 */
	public Germ(Parcel in) {
		mc = in.readString();
		jl = in.readString();
		jg = in.readString();
		dyjb = in.readInt();
	}

	/**
	 * 
	 * @param mc
	 *            名称
	 * @param jl
	 *            菌落
	 * @param jg
	 *            结果
	 * @param dyjb
	 *            档位
	 */
	public Germ(String mc, String jl, String jg, int dyjb) {
		this.mc = mc;
		this.jl = jl;
		this.jg = jg;
		// Both constructors assign dyjb, so its field default of 2 never survives construction.
		this.dyjb = dyjb;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getJl() {
		return jl;
	}

	public void setJl(String jl) {
		this.jl = jl;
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
		dest.writeString(this.jl);
		dest.writeString(this.jg);
		dest.writeInt(this.dyjb);

	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild Germ objects and arrays, so
	 * the field must keep this name.
	 */
	public static final Parcelable.Creator<Germ> CREATOR = new Parcelable.Creator<Germ>() {

		@Override
		public Germ createFromParcel(Parcel source) {
			return new Germ(source);
		}

		@Override
		public Germ[] newArray(int size) {
			return new Germ[size];
		}
	};
}
