/*
 * Plain holder for an id and an fjlx string, with a setter and a getter for each.
 */
package com.veltanix.android.domain;

public class BirthPicture {
   private	String id;
	private	String fjlx;
	public void setFjlx(String fjlx) {
		this.fjlx = fjlx;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFjlx() {
		return fjlx;
	}
	public String getId() {
		return id;
	}
}
