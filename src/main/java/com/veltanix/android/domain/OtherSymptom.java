/*
 * Serializable bean of a symptom name and code. It declares no serialVersionUID, so changing its
 * members changes the one the JVM derives.
 */
package com.veltanix.android.domain;

import java.io.Serializable;

@SuppressWarnings("serial")
public class OtherSymptom implements Serializable{
	private String symptomname;
	private String symptomcode;
	public void setSymptomname(String symptomname) {
		this.symptomname = symptomname;
	}
	public void setSymptomcode(String symptomcode) {
		this.symptomcode = symptomcode;
	}
	public String getSymptomname() {
		return symptomname;
	}
	public String getSymptomcode() {
		return symptomcode;
	}
}
