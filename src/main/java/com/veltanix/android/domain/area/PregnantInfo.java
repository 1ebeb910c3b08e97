/*
 * Holds ten string values for one person as a serializable bean with plain accessors and a
 * toString that prints them all. Fields start null and setters store values unchanged, so calls
 * can come in any order.
 */
package com.veltanix.android.domain.area;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization writes the whole state. The serialization id is
 * computed from the class shape, so adding a field changes it.
 */
public class PregnantInfo implements Serializable {
    private String xm;              // 孕妇姓名
    private String shoujihm;        //手机号码
    private String sfzhm;
    private String csrq;

    /**
     * These names match the fields of the same names in BabyInfo, and the xzdzbm group below
     * follows the same three-suffix pattern.
     */
    private String hjdzbm;
    private String hjdzmc;
    private String hjxxdzmc;

    private String xzdzbm;
    private String xzdzmc;
    private String xzxxdzmc;


    @Override
    public String toString() {
        // Joins every field in declared order as name='value'. A null field prints as null inside
        // the quotes, so an unset xm gives xm='null'. A newly added field is left out unless it is
        // added here too.
        return "PregnantInfo{" +
                "xm='" + xm + '\'' +
                ", shoujihm='" + shoujihm + '\'' +
                ", sfzhm='" + sfzhm + '\'' +
                ", csrq='" + csrq + '\'' +
                ", hjdzbm='" + hjdzbm + '\'' +
                ", hjdzmc='" + hjdzmc + '\'' +
                ", hjxxdzmc='" + hjxxdzmc + '\'' +
                ", xzdzbm='" + xzdzbm + '\'' +
                ", xzdzmc='" + xzdzmc + '\'' +
                ", xzxxdzmc='" + xzxxdzmc + '\'' +
                '}';
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getShoujihm() {
        return shoujihm;
    }

    public void setShoujihm(String shoujihm) {
        this.shoujihm = shoujihm;
    }

    public String getSfzhm() {
        return sfzhm;
    }

    public void setSfzhm(String sfzhm) {
        this.sfzhm = sfzhm;
    }

    public String getCsrq() {
        return csrq;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public String getHjdzbm() {
        return hjdzbm;
    }

    public void setHjdzbm(String hjdzbm) {
        this.hjdzbm = hjdzbm;
    }

    public String getHjdzmc() {
        return hjdzmc;
    }

    public void setHjdzmc(String hjdzmc) {
        this.hjdzmc = hjdzmc;
    }

    public String getHjxxdzmc() {
        return hjxxdzmc;
    }

    public void setHjxxdzmc(String hjxxdzmc) {
        this.hjxxdzmc = hjxxdzmc;
    }

    public String getXzdzbm() {
        return xzdzbm;
    }

    public void setXzdzbm(String xzdzbm) {
        this.xzdzbm = xzdzbm;
    }

    public String getXzdzmc() {
        return xzdzmc;
    }

    public void setXzdzmc(String xzdzmc) {
        this.xzdzmc = xzdzmc;
    }

    public String getXzxxdzmc() {
        return xzxxdzmc;
    }

    public void setXzxxdzmc(String xzxxdzmc) {
        this.xzxxdzmc = xzxxdzmc;
    }


}
