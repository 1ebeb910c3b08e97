/*
 * Holds three string values for one organisation entry through plain accessors. Each starts null,
 * and setters store whatever is passed.
 */
package com.veltanix.android.domain.area;

public class Department {
    private String jgmc; //name
    private String dizhi; //addr
    private String lianxifs; //contacttelnum

    public String getJgmc() {
        return jgmc;
    }

    public void setJgmc(String jgmc) {
        this.jgmc = jgmc;
    }

    public String getDizhi() {
        return dizhi;
    }

    public void setDizhi(String dizhi) {
        this.dizhi = dizhi;
    }

    public String getLianxifs() {
        return lianxifs;
    }

    public void setLianxifs(String lianxifs) {
        this.lianxifs = lianxifs;
    }
}
