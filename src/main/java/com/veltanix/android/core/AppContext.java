/*
 * Holds process-wide static state: the database access object, the configuration, the location
 * choices and the user session. Singleton returns the existing instance or calls initAppContext,
 * which creates it once and runs init. init has to create baseDAO before ConfigsParam, because
 * loading the configuration inserts rows through it. Every call to init also resets ischeck to "0"
 * in the checkvalue preferences.
 */
package com.veltanix.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.android.domain.HospitalInfo;
import com.veltanix.utils.dao.BaseDao;
import com.veltanix.utils.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AppContext {
	
	
	public static BaseDao baseDAO = null; //数据库访问对象
	
	
    //app的参数
    public static ConfigsParam configs;
    
    //所在地
    public static String city = "";
    public static String org = "";
    public static List<HospitalInfo> locations = new ArrayList<HospitalInfo>();
    
    //用户Session
    public static UserSession userSession;
	
	/**
	 * In milliseconds: 7,200,000 ms is 7,200 s, which is two hours.
	 */
	public static long CHECKTIME = 7200000; // 设置更新时间的判断标准
	
	public static AppContext appContext = null;

	public static AppContext Singleton(Context context) {
		return (appContext == null) ? initAppContext(context) : appContext;
	}

	public static AppContext init(Context context) {
		
		// Each of these steps runs only once, so repeated init calls keep the existing objects.
		if (baseDAO == null) {
			baseDAO = new BaseDao(new DatabaseHelper(context));// 数据库访问对象
		}
		
		if (configs == null) {
			// 配置信息
			configs = new ConfigsParam();
			// Publishes the new instance so code can reach it through ConfigsParam without going
			// through this class.
			ConfigsParam.configsParam = configs;
		}
		SharedPreferences pre = context.getSharedPreferences(
				"checkvalue", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("ischeck", "0");
		editor.apply();
		// Returns whatever appContext holds at this point, which is null when init is called
		// directly before initAppContext.
		return appContext;
	}
	
	public static AppContext initAppContext(Context context){
		if(appContext==null){
			appContext = new AppContext();
			init(context);
		}
		return appContext;
	}
}
