/*
 * Serializable bean holding a department's code and name together with the objid and name of its
 * hospital. It has four String fields, each with a setter and a getter and no other logic.
 */
package com.veltanix.android.domain;

import java.io.Serializable;

/**
 * 特色科室对象
 * 
 * 
 */
@SuppressWarnings("serial")
public class AdvDepartment implements Serializable {
	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
	 * the members breaks reading older serialized copies.
	 */
	private String departmentcode;
	private String departmentname;
	private String hospitalobjid;
	private String hospitalname;

	public void setDepartmentcode(String departmentcode) {
		this.departmentcode = departmentcode;
	}

	public void setHospitalobjid(String hospitalobjid) {
		this.hospitalobjid = hospitalobjid;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getDepartmentcode() {
		return departmentcode;
	}

	public String getHospitalobjid() {
		return hospitalobjid;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public String getHospitalname() {
		return hospitalname;
	}
}
