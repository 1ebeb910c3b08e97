/*
 * Holds one symptom entry: its own name and code, a common alias, the body part it belongs to by
 * code and name, and its classification by code and name. Access is through plain setters and
 * getters with no checks, so any field may be null. The class is Serializable, so whole objects
 * can be passed around in serialized form.
 */
package com.veltanix.android.domain;

import java.io.Serializable;

/**
 * 症状实体类
 */
public class Symptom implements Serializable {
    private String classificcode;   // 分类code
    private String partname;// 疾病部位

    private String alias; // 常用名称
    private String symptomname;
    private String symptomcode;

    /**
     * partcode is the code that pairs with partname, and classificname is the name that pairs with
     * classificcode.
     */
    private String partcode;
    private String classificname;    //分类名称
	public void setClassificcode(String classificcode) {
		this.classificcode = classificcode;
	}
	public void setPartname(String partname) {
		this.partname = partname;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setSymptomname(String symptomname) {
		this.symptomname = symptomname;
	}
	public void setSymptomcode(String symptomcode) {
		this.symptomcode = symptomcode;
	}
	public void setPartcode(String partcode) {
		this.partcode = partcode;
	}
	public void setClassificname(String classificname) {
		this.classificname = classificname;
	}
	public String getClassificcode() {
		return classificcode;
	}
	public String getPartname() {
		return partname;
	}
	public String getAlias() {
		return alias;
	}
	public String getSymptomname() {
		return symptomname;
	}
	public String getSymptomcode() {
		return symptomcode;
	}
	public String getPartcode() {
		return partcode;
	}
	public String getClassificname() {
		return classificname;
	}
    
}
