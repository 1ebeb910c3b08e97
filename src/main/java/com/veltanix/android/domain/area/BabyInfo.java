/*
 * Holds ten string values for one record as a serializable bean. Each field starts null, each
 * setter stores its argument unchanged with no check or trimming, and each getter returns the
 * stored value, so calls can come in any order.
 */
package com.veltanix.android.domain.area;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization writes the full state. With no explicit
 * serialVersionUID the id is computed from the class shape, so adding or removing a field changes
 * it.
 */
public class BabyInfo implements Serializable {
    private String shoujihm;
    private String csrq;

    /**
     * These three fields and the three starting at xzdzbm follow one suffix pattern (bm, mc,
     * xxdzmc). PregnantInfo has fields of the same names.
     */
    private String hjdzbm;
    private String hjdzmc;
    private String hjxxdzmc;

    private String xzdzbm;
    private String xzdzmc;
    private String xzxxdzmc;

    private String csxh;
    private String mqxm;

    public String getShoujihm() {
        return shoujihm;
    }

    public void setShoujihm(String shoujihm) {
        this.shoujihm = shoujihm;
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

    public String getCsxh() {
        return csxh;
    }

    public void setCsxh(String csxh) {
        this.csxh = csxh;
    }

    public String getMqxm() {
        return mqxm;
    }

    public void setMqxm(String mqxm) {
        this.mqxm = mqxm;
    }
}
