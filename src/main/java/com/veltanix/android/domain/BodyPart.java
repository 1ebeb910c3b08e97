/*
 * Serializable body part with a name, a code and a list of nested SubpartEntity items that carry
 * their own name and code. It has only getters and setters. setSubpart keeps the caller's list
 * reference, so later changes to that list show through getSubpart.
 */
package com.veltanix.android.domain;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class BodyPart implements Serializable{
    private String partname;
    private String partcode;
    /**
     * Null until setSubpart is called, so callers must check it before iterating.
     */
    private List<SubpartEntity> subpart;
	public void setPartname(String partname) {
		this.partname = partname;
	}
	public void setPartcode(String partcode) {
		this.partcode = partcode;
	}
	public void setSubpart(List<SubpartEntity> subpart) {
		this.subpart = subpart;
	}
	public String getPartname() {
		return partname;
	}
	public String getPartcode() {
		return partcode;
	}
	public List<SubpartEntity> getSubpart() {
		return subpart;
	}
	/**
	 * This nested class is Serializable, so a BodyPart whose subpart list has
	 * entries can be serialized.
	 */
	public static class SubpartEntity implements Serializable {

		private String partname;
		private String partcode;
		public void setPartname(String partname) {
			this.partname = partname;
		}
		public void setPartcode(String partcode) {
			this.partcode = partcode;
		}
		public String getPartname() {
			return partname;
		}
		public String getPartcode() {
			return partcode;
		}
	}
}
