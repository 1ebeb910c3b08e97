/*
 * Plain bean of six String fields, each with one setter and one getter and no logic. It does not
 * implement Serializable, so writing it with ObjectOutputStream throws NotSerializableException,
 * unlike the Serializable beans beside it.
 */
package com.veltanix.android.domain;

public class BrithStation {
   private	String id;
	private	String bldw;
	private	String bz;
	private	String zxdh;
	private	String areacode;
	private	String bldz;
	public void setId(String id) {
		this.id = id;
	}
	public void setBldz(String bldz) {
		this.bldz = bldz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public void setZxdh(String zxdh) {
		this.zxdh = zxdh;
	}
	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	public void setBldw(String bldw) {
		this.bldw = bldw;
	}
	public String getId() {
		return id;
	}
	public String getBldz() {
		return bldz;
	}
	public String getBz() {
		return bz;
	}
	public String getZxdh() {
		return zxdh;
	}
	public String getAreacode() {
		return areacode;
	}
	public String getBldw() {
		return bldw;
	}
}
