/*
 * Keeps the app's login and user profile settings as NAME/VALUE rows in the TS_CONFIG SQLite
 * table, and builds the server URL prefixes from one base address. Creating an instance runs
 * loadConfig, which seeds default rows through initInsert when the table is empty, or else copies
 * saved credentials and flags into fields. updateConfig writes the current AppContext.userSession
 * back one NAME at a time, and updateConfigForRegist writes only the login fields. resetUserData
 * rebuilds a new UserSession from the same rows. Every write updates an existing row by NAME, so
 * it depends on the rows that initInsert created.
 */
package com.veltanix.android.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.utils.baseutil.DateUtil;
import com.veltanix.utils.dao.BaseDao;
import com.veltanix.utils.dao.DbUtil;
import com.veltanix.utils.dao.DbValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置参数，保存在 TS_CONFIG 表中
 */
@SuppressWarnings("deprecation")
public class ConfigsParam {

    /**
     * Static slot for a shared instance; it starts null and nothing in this class assigns it.
     */
    public static ConfigsParam configsParam = null;
    //version
    public static String version = "V2.4.5";
    /** 接口版本前缀 **/
    public static String newVersion = "wzzhjk";
    /** 服务器地址前缀 */
    public static String IP = System.getProperty("hospital.server", "http://health-portal.example:8088/");
    
    public static String ServerUrlPrefix = IP + newVersion + "/mobile/service";
    /**
     * The prefixes below end with a slash so callers can append a file or page name. Only this
     * group's healthWikiHtmlUrlPrefix also inserts newVersion, giving ".../wzzhjk/health/wiki/".
     */
    public static String vesionServerUrlPrefix = IP + "version/";
    public static String hospitalFloorUrlPrefix = IP + "floormap/";
    public static String doctorImageUrlPrefix = IP + "doctors/pic/";
    public static String hospitalImageUrlPrefix = IP + "hospitals/pic/";
    public static String hospitalMapUrlPrefix = IP + "hospitals/mappic/";
    public static String healthWikiImageUrlPrefix = IP + "health_wiki/pic/";
    public static String healthWikiHtmlUrlPrefix = IP + newVersion
            + "/health/wiki/";
    
    public static String RD = "rd";
    public static String MR = "mr";
    public static String SP = "sp";
    public static String YS = "rs";
    public static String MY = "my";
    private String userName; // 用户名
    private String password; // 用户密码
    private boolean ifAutoLogin; // 是否设置自动登录
    private String rowId;
    /**
     * Holds the cursor from the latest query in loadConfig or resetUserData; each call replaces
     * it, and getCursor exposes it to callers.
     */
    private Cursor cursor;
    /**
     * Starts true and nothing in this class reads the table into it; only setLoginstate changes
     * it.
     */
    private boolean loginstate = true; // 是否已经登录
    /**
     * Defaults to true and keeps that value unless loadConfig finds a USEROBJECTID row and reads
     * IFREMEMBER.
     */
    private boolean ifRemember = true; // 是否保存密码
    private Date lastLoginTime; // 最后一次登录时间
    private Date lastVisitTime; // 最后一次访问时间
    private String userobjectid; // 用户端的唯一标识
    /**
     * Used by every update and insert. The two queries name "TS_CONFIG" directly, so setTableName
     * redirects writes but not reads.
     */
    private String tableName = "TS_CONFIG";
    
    /**
     * Reads the database during construction; if BaseDao.getDb() returns null, every field keeps
     * its declared default.
     */
    public ConfigsParam() {
        loadConfig();
    }
    
    /**
     * 更新用户信息
     * 
     */
    public void updateConfig() {
        // Requires a non-null session whose getHospitalallinfo() is also non-null, since three
        // rows below read hospital fields through it. Each call is a separate update, so a failure
        // partway leaves earlier rows already changed.
        UserSession user = AppContext.userSession;
        
        // 用户名
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getUserName()),
                "NAME='USERNAME'");
        // 用户密码
        BaseDao.update(tableName, new DbValue().put("VALUE", user.getPwd()),
                "NAME='PASSWORD'");
        // 用户唯一标识
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getUserObjectId()),
                "NAME='USEROBJECTID'");
        // 用户是否记住密码
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getIfRememberPwd()),
                "NAME='IFREMEMBER'");
        // 用户是否自动登录
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getIfAutoLogin()),
                "NAME='IFAUTOLOGIN'");
        // 用户身份证
        BaseDao.update(tableName, new DbValue().put("VALUE", user.getIdCard()),
                "NAME='SFZHM'");
        // 用户id
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getUserId()), "NAME='YHID'");
        // 主医院id
        BaseDao.update(tableName, new DbValue().put("VALUE",user.getHospitalallinfo().getHospitalNo()),
                "NAME='MAINHOSPITALID'");
        // 社保卡状态
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getHasCard()),
                "NAME='BINDCARDFLAG'");
        // 地址
        BaseDao.update(tableName, new DbValue().put("VALUE", user.getAddress()),
                "NAME='DZ'");
        // 生日
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getBirthTime()), "NAME='CSNY'");
        // 真实姓名
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getUserRealName()),
                "NAME='XM'");
        // 机构代码
        BaseDao.update(tableName, new DbValue().put("VALUE",user.getHospitalallinfo().getHospitalOrgNo()),
                "NAME='MAINJGDM'");
        // 手机号码
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getMobilePhone()),
                "NAME='SJHM'");
        // 机构名称
        BaseDao.update(tableName, new DbValue().put("VALUE",user.getHospitalallinfo().getHospitalShortName()), "NAME='MAINHOSPITALNAME'");
        // 性别
        BaseDao.update(tableName, new DbValue().put("VALUE", user.getSex()),
                "NAME='XB'");
        // Session id and the GZMY value are stored as well, so resetUserData can restore them.
        // LASTLOGINTIME, LASTVISITTIME and USERTYPE are not written by this method.
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getSessionId()),
                "NAME='SESSIONID'");
        BaseDao.update(tableName,
                new DbValue().put("VALUE", user.getwKey()), "NAME='GZMY'");
    }
    
    /**
     * Writes only the four login rows and leaves the profile rows untouched.
     */
    public void updateConfigForRegist(String userName, String password,
            boolean rememberPwd, boolean autoLogin) {
        BaseDao.update(tableName, new DbValue().put("VALUE", userName),
                "NAME='USERNAME'");
        // The password is kept only when rememberPwd is true. For example, ("a", "b", false, true)
        // stores USERNAME "a", PASSWORD "", IFREMEMBER false and IFAUTOLOGIN true.
        BaseDao.update(tableName, new DbValue().put("VALUE", rememberPwd ? password : ""),
                "NAME='PASSWORD'");
        // 用户是否记住密码
        BaseDao.update(tableName, new DbValue().put("VALUE", rememberPwd),
                "NAME='IFREMEMBER'");
        // 用户是否自动登录
        BaseDao.update(tableName, new DbValue().put("VALUE", autoLogin),
                "NAME='IFAUTOLOGIN'");
    }
    
    /**
     * Returns null when there is no database or the table has no rows. Otherwise it returns a new
     * session filled from the stored rows.
     */
    public UserSession resetUserData() {
        UserSession user = null;
        SQLiteDatabase db = BaseDao.getDb();
        if (db != null) {
            cursor = db.query("TS_CONFIG",
                    new String[] { "NAME", "VALUE" }, null, null,
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Rows are folded into a map by NAME. If two rows share a NAME, the later row wins
                // because put overwrites. A NAME with no row yields null from get.
                Map<String, String> row = new HashMap<String, String>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    row.put(
                            cursor.getString(cursor
                                    .getColumnIndex("NAME")),
                            cursor.getString(cursor
                                    .getColumnIndex("VALUE")));
                    cursor.moveToNext();
                }
                // The setters on getHospitalallinfo() below rely on the new UserSession already
                // holding a hospital info object.
                user = new UserSession();
                
                user.setUserName(row.get("USERNAME")); // 用户名
                user.setIdCard(row.get("SFZHM")); // 用户身份证
                user.setUserId(row.get("YHID")); // 用户id
                user.getHospitalallinfo().setHospitalNo(row.get("MAINHOSPITALID")); // 主医院id
                user.setHasCard(DbUtil.getStringToBoolean(row
                        .get("BINDCARDFLAG"))); // 社保卡状态
                user.setAddress(row.get("DZ")); // 地址
                user.setBirthTime(row.get("CSNY")); // 生日
                user.setUserRealName(row.get("XM")); // 真实姓名
                user.getHospitalallinfo().setHospitalOrgNo(row.get("MAINJGDM")); // 机构代码
                user.setMobilePhone(row.get("SJHM")); // 手机号码
                user.getHospitalallinfo().setHospitalShortName(row.get("MAINHOSPITALNAME"));
                user.setSex(row.get("XB")); // 性别
                user.setSessionId(row.get("SESSIONID"));
                user.setwKey(row.get("GZMY")); // 当前设备绑定秘钥串
                
                // PASSWORD and the two date rows are not copied into the session here.
                user.setUserObjectId(row.get("USEROBJECTID"));
                user.setIfAutoLogin(DbUtil.getStringToBoolean(row
                        .get("IFAUTOLOGIN")));
                user.setIfRememberPwd(DbUtil.getStringToBoolean(row
                        .get("IFREMEMBER")));
                
            }
        }
        return user;
    }
    
    /**
     * Has three outcomes: it seeds an empty table, adds only a missing USEROBJECTID row, or loads
     * the login fields.
     */
    public void loadConfig() {
        
        SQLiteDatabase db = BaseDao.getDb();
        if (db != null) {
            cursor = db.query("TS_CONFIG",
                    new String[] { "NAME", "VALUE" }, null, null,
                    null, null, null);
            // On an empty table the default rows are inserted, and the fields keep their declared
            // values for this call.
            if (cursor != null && cursor.getCount() <= 0) {
                initInsert();
            } else {
                Map<String, String> row = new HashMap<String, String>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    row.put(
                            cursor.getString(cursor
                                    .getColumnIndex("NAME")),
                            cursor.getString(cursor
                                    .getColumnIndex("VALUE")));
                    cursor.moveToNext();
                }
                
                // A table that has rows but no USEROBJECTID entry gets that row added with an
                // empty value. The remaining rows are not read into fields until loadConfig runs
                // again.
                if (row.get("USEROBJECTID") == null) {
                    AppContext.baseDAO.insert(tableName, new DbValue().put(
                            "NAME", "USEROBJECTID").put("VALUE", ""));
                } else {
                    userName = row.get("USERNAME");
                    password = row.get("PASSWORD");
                    ifAutoLogin = DbUtil.getStringToBoolean(row
                            .get("IFAUTOLOGIN"));
                    ifRemember = DbUtil.getStringToBoolean(row.get("IFREMEMBER"));
                    userobjectid = row.get("USEROBJECTID");
                    // Both times are parsed with the pattern "yyyy-MM-dd HH:mm:ss". Within this
                    // class these rows only ever hold the empty strings seeded by initInsert.
                    lastLoginTime = DateUtil.stringToDate(row.get("LASTLOGINTIME"), "yyyy-MM-dd HH:mm:ss");
                    lastVisitTime = DateUtil.stringToDate(row.get("LASTVISITTIME"), "yyyy-MM-dd HH:mm:ss");
                }
            }
        }
    }
    
    /**
     * 插入默认配置项，返回插入失败的条数
     */
    public long initInsert() {
    	// Inserts 22 rows one after another and counts each failed insert. A failure does not stop
    	// later inserts, and nothing retries it. The result ranges from 0, when all rows succeed,
    	// to 22.
    	int failFlag =0;
    	// Records the base address that was resolved when the class loaded; nothing in this class
    	// reads the IP row back.
    	failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "IP").put("VALUE", IP)),failFlag);

    	failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "USERNAME").put("VALUE", "")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "PASSWORD").put("VALUE", "")),failFlag);
        
        // Both login flags are seeded as the string "0", the same text DbUtil.getStringToBoolean
        // later parses in loadConfig and resetUserData.
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "IFAUTOLOGIN").put("VALUE", "0")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "IFREMEMBER").put("VALUE", "0")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "LASTLOGINTIME").put("VALUE", "")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "LASTVISITTIME").put("VALUE", "")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "USEROBJECTID").put("VALUE", "")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "YHID").put("VALUE", "")),failFlag); // 用户id
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "SFZHM").put("VALUE", "")),failFlag); // 用户身份证
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "MAINHOSPITALID").put("VALUE", "")),failFlag); // 主医院id
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "BINDCARDFLAG").put("VALUE", "")),failFlag); // 社保卡状态
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "DZ").put("VALUE", "")),failFlag); // 地址
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "CSNY").put("VALUE", "")),failFlag); // 生日
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "XM").put("VALUE", "")),failFlag); // 真实姓名
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "MAINJGDM").put("VALUE", "")),failFlag); // 机构代码
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "SJHM").put("VALUE", "")),failFlag); // 手机号码
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "MAINHOSPITALNAME").put("VALUE", "")),failFlag); 
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "XB").put("VALUE", "")),failFlag); // 性别
        
        // USERTYPE is seeded here but never updated or read by this class.
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "USERTYPE").put("VALUE", "")),failFlag); //用户类型
 
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "SESSIONID").put("VALUE", "")),failFlag);
        
        failFlag = this.addFailFlag(AppContext.baseDAO.insert(tableName, new DbValue()
                .put("NAME", "GZMY").put("VALUE", "")),failFlag); // 当前设备绑定秘钥串
        
        // The int count widens to the long return type.
        return failFlag;
    }
    
    /**
     * 插入结果为 -1 时失败计数加一
     */
    private int addFailFlag(long input, int sum) {
    	// Only -1 counts as a failure; any other result, including 0, leaves the sum unchanged.
    	// For example, sum 2 with input -1 returns 3, and sum 2 with input 5 returns 2.
    	return (input==-1)?(sum+1):sum;
    }

    
    /**
     * rowId is never filled from the table; it changes only through setRowId.
     */
    public String getRowId() {
        return rowId;
    }
    
    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public boolean isIfAutoLogin() {
        return ifAutoLogin;
    }
    
    public void setIfAutoLogin(boolean ifAutoLogin) {
        this.ifAutoLogin = ifAutoLogin;
    }
    
    public Cursor getCursor() {
        return cursor;
    }
    
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
    
    /**
     * @return the loginstate
     */
    public boolean isLoginstate() {
        return loginstate;
    }
    
    /**
     * @param loginstate
     *            the loginstate to set
     */
    public void setLoginstate(boolean loginstate) {
        this.loginstate = loginstate;
    }
    
    /**
     * @return the ifRemember
     */
    public boolean isIfRemember() {
        return ifRemember;
    }
    
    /**
     * @param ifRemember
     *            the ifRemember to set
     */
    public void setIfRemember(boolean ifRemember) {
        this.ifRemember = ifRemember;
    }
    
    /**
     * @return the lastLoginTime
     */
    public Date getLastLoginTime() {
        return lastLoginTime;
    }
    
    /**
     * @param lastLoginTime
     *            the lastLoginTime to set
     */
    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
    
    /**
     * @return the lastVisitTime
     */
    public Date getLastVisitTime() {
        return lastVisitTime;
    }
    
    /**
     * @param lastVisitTime
     *            the lastVisitTime to set
     */
    public void setLastVisitTime(Date lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }
    
    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }
    
    /**
     * @param tableName
     *            the tableName to set
     */
    public void setTableName(String tableName) {
        // Affects the updates, initInsert and the USEROBJECTID insert in loadConfig, but not the
        // two queries, which always read TS_CONFIG.
        this.tableName = tableName;
    }
    
    /**
     * @return the userobjectid
     */
    public String getUserobjectid() {
        // Stays null until loadConfig finds a USEROBJECTID row; on a fresh table it is still null
        // after construction.
        return userobjectid;
    }
    
    /**
     * @param userobjectid
     *            the userobjectid to set
     */
    public void setUserobjectid(String userobjectid) {
        this.userobjectid = userobjectid;
    }
    
}
