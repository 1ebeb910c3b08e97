/*
 * Holds one record as a tree of plain beans: twenty-three string fields plus one WomanEntity, one
 * ManEntity and one ChildEntity, each with its own string fields. Every field starts null and is
 * reached through a getter and setter pair. Setters store the argument as given with no checks,
 * and getters return the stored value or reference. No method depends on another, so fields can be
 * filled in any order, and the nested objects are linked to this record only through the outer
 * setters.
 */
package com.veltanix.android.domain.area;

/**
 * 出生申报list
 */

public class BrithRecords {

    /**
     * Held by reference: getWoman returns this same object, so changes made through it show up in
     * this record. It stays null until setWoman is called.
     */
    private WomanEntity woman;
    /**
     * ManEntity has the same eight fields as WomanEntity but is a separate type, so a WomanEntity
     * cannot be passed to setMan.
     */
    private ManEntity man;
    private String pregnancydate;
    private String zxdh;
    /**
     * ChildEntity has its own djhc and id fields, stored apart from the outer djhc and id. Setting
     * one leaves the other unchanged.
     */
    private ChildEntity child;
    private String consignee;
    /**
     * The accessors are getEDC and setEDC, and JavaBeans introspection keeps a name whose first
     * two letters are capitals as it is, so the property is EDC. A lowercase edc would be a
     * different name.
     */
    private String EDC;  //(注意大小写)
    private String department;
    private String expressnum;
    private String signaddress;
    private String deliveryway;
    private String reason;
    private String signdate;
    private String djbh;
    private String phone;
    private String djhc;
    private String remark;
    private String id;
    private String address;
    private String shr;
    private String dwdz;
    private String fwwdId;
    private String kddh;
    private String kdgs;
    private String djrq;
    private String status;

    public String getDjrq() {
        return djrq;
    }

    public void setDjrq(String djrq) {
        this.djrq = djrq;
    }

    /**
     * Accessors are not grouped by field, but each pair touches only its own field, so their order
     * in the class changes nothing.
     */
    public void setKdgs(String kdgs) {
        this.kdgs = kdgs;
    }

    public String getKdgs() {

        return kdgs;
    }

    public String getKddh() {
        return kddh;
    }

    public void setKddh(String kddh) {
        this.kddh = kddh;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeliveryway(String deliveryway) {
        this.deliveryway = deliveryway;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setZxdh(String zxdh) {
        this.zxdh = zxdh;
    }

    public void setFwwdId(String fwwdId) {
        this.fwwdId = fwwdId;
    }

    public void setExpressnum(String expressnum) {
        this.expressnum = expressnum;
    }

    public void setSigndate(String signdate) {
        this.signdate = signdate;
    }

    public void setPregnancydate(String pregnancydate) {
        this.pregnancydate = pregnancydate;
    }

    /**
     * Stores the reference without copying. Passing null clears the child, and getChild then
     * returns null.
     */
    public void setChild(ChildEntity child) {
        this.child = child;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDwdz(String dwdz) {
        this.dwdz = dwdz;
    }

    public void setShr(String shr) {
        this.shr = shr;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWoman(WomanEntity woman) {
        this.woman = woman;
    }

    public void setDjhc(String djhc) {
        this.djhc = djhc;
    }

    public void setSignaddress(String signaddress) {
        this.signaddress = signaddress;
    }

    /**
     * Must stay in step with getEDC. Renaming one without the other splits the property pair under
     * bean introspection.
     */
    public void setEDC(String EDC) {
        this.EDC = EDC;
    }

    public void setMan(ManEntity man) {
        this.man = man;
    }

    public void setDjbh(String djbh) {
        this.djbh = djbh;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getReason() {
        return reason;
    }

    /**
     * status is kept as a free string, and setStatus checks it against no set of allowed values.
     */
    public String getStatus() {
        return status;
    }

    public String getDeliveryway() {
        return deliveryway;
    }

    public String getDepartment() {
        return department;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getZxdh() {
        return zxdh;
    }

    public String getFwwdId() {
        return fwwdId;
    }

    public String getExpressnum() {
        return expressnum;
    }

    public String getSigndate() {
        return signdate;
    }

    public String getPregnancydate() {
        return pregnancydate;
    }

    /**
     * Returns the stored ChildEntity itself, not a copy, so a caller that edits it edits this
     * record.
     */
    public ChildEntity getChild() {
        return child;
    }

    public String getId() {
        return id;
    }

    public String getDwdz() {
        return dwdz;
    }

    public String getShr() {
        return shr;
    }

    public String getAddress() {
        return address;
    }

    public WomanEntity getWoman() {
        return woman;
    }

    public String getDjhc() {
        return djhc;
    }

    public String getSignaddress() {
        return signaddress;
    }

    public String getEDC() {
        return EDC;
    }

    public ManEntity getMan() {
        return man;
    }

    public String getDjbh() {
        return djbh;
    }

    /**
     * Static nested, so it can be created with new BrithRecords.WomanEntity() without an outer
     * instance. Its fields match ManEntity one for one.
     */
    public static class WomanEntity {

        private String residence;//living place
        /**
         * WomanEntity, ManEntity and ChildEntity each carry an sfzh, and each is a separate field
         * on its own object.
         */
        private String sfzh;
        private String marriagedate;
        private String nation;
        private String mobile;
        private String census;
        private String marriage;
        private String name;

        public void setCensus(String census) {
            this.census = census;
        }

        public void setResidence(String residence) {
            this.residence = residence;
        }

        public void setMarriagedate(String marriagedate) {
            this.marriagedate = marriagedate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSfzh(String sfzh) {
            this.sfzh = sfzh;
        }

        public void setMarriage(String marriage) {
            this.marriage = marriage;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCensus() {
            return census;
        }

        public String getResidence() {
            return residence;
        }

        public String getMarriagedate() {
            return marriagedate;
        }

        public String getName() {
            return name;
        }

        public String getSfzh() {
            return sfzh;
        }

        public String getMarriage() {
            return marriage;
        }

        public String getNation() {
            return nation;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * Same eight fields and accessors as WomanEntity. A change to one class's fields is not
     * carried over to the other.
     */
    public static class ManEntity {

        private String residence;
        private String sfzh;
        private String marriagedate;
        private String nation;
        private String mobile;
        private String census;
        private String marriage;
        private String name;

        public void setCensus(String census) {
            this.census = census;
        }

        public void setResidence(String residence) {
            this.residence = residence;
        }

        public void setMarriagedate(String marriagedate) {
            this.marriagedate = marriagedate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSfzh(String sfzh) {
            this.sfzh = sfzh;
        }

        public void setMarriage(String marriage) {
            this.marriage = marriage;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCensus() {
            return census;
        }

        public String getResidence() {
            return residence;
        }

        public String getMarriagedate() {
            return marriagedate;
        }

        public String getName() {
            return name;
        }

        public String getSfzh() {
            return sfzh;
        }

        public String getMarriage() {
            return marriage;
        }

        public String getNation() {
            return nation;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * Static nested like the two parent types. It shares the names djhc, id, sfzh and marriage
     * with other classes here, but each is its own field.
     */
    public static class ChildEntity {

        private String djhc;
        private String id;
        private String birthday;
        private String sex;
        private String basekey;
        private String name;
        private String sfzh;
        /**
         * marriage also appears in WomanEntity and ManEntity, and each object keeps its own value.
         */
        private String marriage;

        public void setId(String id) {
            this.id = id;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setBasekey(String basekey) {
            this.basekey = basekey;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDjhc(String djhc) {
            this.djhc = djhc;
        }

        public void setSfzh(String sfzh) {
            this.sfzh = sfzh;
        }

        public void setMarriage(String marriage) {
            this.marriage = marriage;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns birthday as the stored string. No date parsing happens here, so any format
         * passed to setBirthday comes back unchanged.
         */
        public String getBirthday() {
            return birthday;
        }

        public String getSex() {
            return sex;
        }

        public String getBasekey() {
            return basekey;
        }

        public String getName() {
            return name;
        }

        public String getDjhc() {
            return djhc;
        }

        public String getSfzh() {
            return sfzh;
        }

        public String getMarriage() {
            return marriage;
        }
    }

}
