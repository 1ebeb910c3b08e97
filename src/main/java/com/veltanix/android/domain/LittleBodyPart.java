/*
 * Serializable body part with a name, a code and a list of nested ClassificsEntity items, each
 * holding a name and a code. It has only setters and getters. setClassifics keeps the caller's
 * list, so later edits to that list are visible through getClassifics.
 */
package com.veltanix.android.domain;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class LittleBodyPart implements Serializable {
	private String partname;
    private String partcode;
    /**
     * Null until setClassifics is called, so callers must check it before iterating.
     */
    private List<ClassificsEntity> classifics;
	public void setPartname(String partname) {
		this.partname = partname;
	}
	public void setPartcode(String partcode) {
		this.partcode = partcode;
	}
	public void setClassifics(List<ClassificsEntity> classifics) {
		this.classifics = classifics;
	}
	public String getPartname() {
		return partname;
	}
	public String getPartcode() {
		return partcode;
	}
	public List<ClassificsEntity> getClassifics() {
		return classifics;
	}
	
	/**
	 * Serializable, so a non-empty classifics list can be serialized with its parent.
	 */
	public static class ClassificsEntity implements Serializable {
		private String name;
		private String code;
		public void setName(String name) {
			this.name = name;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getName() {
			return name;
		}
		public String getCode() {
			return code;
		}
	}
}
