/*
 * A serializable bean holding the signed-in user's profile, login flags, verification time, card
 * lists and chosen hospital. Most fields start as null or false. The exceptions are
 * ifAuthentication, the two card lists and the hospital record, which start non-null so callers
 * can use them at once. isChecked is the only method with logic; it compares the time since
 * checkTime with AppContext.CHECKTIME through DateUtil.
 */
package com.veltanix.android.core;

import com.veltanix.android.domain.PatientCardInfo;
import com.veltanix.android.domain.PatientCardItems;
import com.veltanix.utils.baseutil.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户会话：登录用户的资料、所选医院和就诊卡
 */
public class UserSession implements Serializable {

    /**
     * Plain fields filled through setters; the strings stay null until they are set.
     */
    private String userId;
    private String userName;
    private String userRealName;
    private String pwd;
    private String idCard;
    private String sex;
    private String birthTime;
    private String hospitalCard;
    private String mobilePhone;
    private String address;
    private String wKey;
    private String sessionId;
    private String userObjectId;
    /**
     * Set by setCheckTime and read only by isChecked in this class.
     */
    private Date checkTime;
    /**
     * Remembered login preferences; both start false.
     */
    private boolean ifAutoLogin;
    private boolean ifRememberPwd;
    /**
     * Starts as the empty string rather than null, so comparing it needs no null check.
     */
    private String ifAuthentication = "";
    private boolean hasCard;
    /**
     * Both lists start empty and are replaced, not copied, by their setters, so the caller's list
     * becomes the session's own.
     */
    private List<PatientCardInfo> patientCardList = new ArrayList<PatientCardInfo>();
    private List<PatientCardItems> patientCardLists = new ArrayList<PatientCardItems>();

    /** 当前所选医院 */
    private HospitalAllInfo hospitalallinfo = new HospitalAllInfo();

    /**
     * There is no setter: the record is created with the session and returned by reference, so
     * callers change the hospital through its setters.
     */
    public HospitalAllInfo getHospitalallinfo() {
        return hospitalallinfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthTime() {
        return birthTime;
    }

    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    public String getHospitalCard() {
        return hospitalCard;
    }

    public void setHospitalCard(String hospitalCard) {
        this.hospitalCard = hospitalCard;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getwKey() {
        return wKey;
    }

    public void setwKey(String wKey) {
        this.wKey = wKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserObjectId() {
        return userObjectId;
    }

    public void setUserObjectId(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public boolean getIfAutoLogin() {
        return ifAutoLogin;
    }

    public void setIfAutoLogin(boolean ifAutoLogin) {
        this.ifAutoLogin = ifAutoLogin;
    }

    public boolean getIfRememberPwd() {
        return ifRememberPwd;
    }

    public void setIfRememberPwd(boolean ifRememberPwd) {
        this.ifRememberPwd = ifRememberPwd;
    }

    public String getIfAuthentication() {
        return ifAuthentication;
    }

    public void setIfAuthentication(String ifAuthentication) {
        this.ifAuthentication = ifAuthentication;
    }

    /**
     * False until setHasCard is called. It is stored separately from the card lists, so callers
     * must update both to keep them in step.
     */
    public boolean getHasCard() {
        return hasCard;
    }

    public void setHasCard(boolean hasCard) {
        this.hasCard = hasCard;
    }

    /** 验证时间（checkTime）未超过 AppContext.CHECKTIME */
    public boolean isChecked() {
        // Takes the current date from DateUtil and measures from it to checkTime. Returns true
        // while that difference does not exceed AppContext.CHECKTIME, so an equal value still
        // counts as checked.
        return DateUtil.getDateDiffLong(DateUtil.getDate(), checkTime) <= AppContext.CHECKTIME;
    }

    public List<PatientCardInfo> getPatientCardList() {
        return patientCardList;
    }

    public void setPatientCardList(List<PatientCardInfo> patientCardList) {
        this.patientCardList = patientCardList;
    }

    /**
     * Holds PatientCardItems and is independent of patientCardList above.
     */
    public List<PatientCardItems> getPatientCardLists() {
        return patientCardLists;
    }

    public void setPatientCardLists(List<PatientCardItems> patientCardLists) {
        this.patientCardLists = patientCardLists;
    }

    /**
     * 所选医院的编号、机构代码和名称
     */
    public static class HospitalAllInfo implements Serializable {
        /**
         * Every field defaults to the empty string, so reading a hospital that was never chosen
         * gives "" rather than null.
         */
        private String hospitalNo = "";
        private String hospitalOrgNo = "";
        private String hospitalName = "";
        private String hospitalShortName = "";
        private String hospitalObjectId = "";

        public String getHospitalNo() {
            return hospitalNo;
        }

        /**
         * The setters accept null, which would replace the empty-string default.
         */
        public void setHospitalNo(String hospitalNo) {
            this.hospitalNo = hospitalNo;
        }

        public String getHospitalOrgNo() {
            return hospitalOrgNo;
        }

        public void setHospitalOrgNo(String hospitalOrgNo) {
            this.hospitalOrgNo = hospitalOrgNo;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getHospitalShortName() {
            return hospitalShortName;
        }

        public void setHospitalShortName(String hospitalShortName) {
            this.hospitalShortName = hospitalShortName;
        }

        public String getHospitalObjectId() {
            return hospitalObjectId;
        }

        public void setHospitalObjectId(String hospitalObjectId) {
            this.hospitalObjectId = hospitalObjectId;
        }
    }
}
