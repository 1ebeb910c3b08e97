/*
 * Builds request strings for the SY interfaces. Each method fills a new HashMap body and returns
 * BuildUrlCetner.creatUrlNew's result for a fixed code. The two archive methods copy selected
 * entries from a caller-supplied others map, nest the man, woman and child maps as values, and
 * stamp a registration date from the current Calendar. Several methods read the user object id
 * from AppContext.userSession, which must be set first. The attachment methods carry the file
 * content as a string under the key data.
 */
package com.veltanix.android.createUrl.bodyUrl;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.createUrl.BuildUrlCetner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 孕产信息查询接口
 */
public class SY {
	
	
	/**
	 * 创建孕产档案
	 * @param man 男性信息
	 * @param woman 女性信息
	 * @param child 孩子信息
	 * @param others 其它
	 * @return
	 */
	public static String getURLSY0101(Map man, Map woman, Map child, Map others){
		// Calendar.getInstance() uses the default time zone and locale, so the registration date
		// is the device's local date at the moment of the call.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);  
		// Calendar.MONTH counts from zero, so one is added. The parts are then joined without zero
		// padding, so the fifth of March ends in -3-5.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		HashMap<String, Object> body = new HashMap<String, Object>();	
		
		body.put("userobjectid", AppContext.userSession.getUserObjectId());
		// A key missing from others yields null, and HashMap stores it as a null value rather than
		// dropping the key.
		body.put("signaddress", others.get("JG_AREACODE"));//签约社区
		body.put("fwwdId", others.get("JG_ID"));//卫生服务站
		body.put("EDC", others.get("EDC"));//预产期
		body.put("pregnancydate", others.get("pregnancydate"));//怀孕日期
		// On creation, deliveryway and phone are sent empty and the address comes from others
		// under BLDZ, whereas getURLSY0201 reads all three from others.
		body.put("deliveryway", "");//分娩方式
		body.put("address", others.get("BLDZ"));//居住地址
		body.put("phone", "");//联系电话
		body.put("consignee", others.get("consignee"));
		body.put("remark", others.get("remark"));//备注信息
		body.put("djhc", others.get("djhc"));// 登记轮次
		body.put("djrq", year + "-" +  month + "-" + day);//登记日期
		// The three maps are nested as whole values, not flattened into the body.
		body.put("man", man);
		body.put("woman", woman);
		body.put("child", child);
		return BuildUrlCetner.creatUrlNew(body, "SY0101");
	}
	
	/**
	 * 完善孕产档案信息
	 * @param man 男性信息
	 * @param woman 女性信息
	 * @param Childen 孩子信息
	 * @param others 其他
	 * @return
	 */
	public static String getURLSY0201(Map man, Map woman, Map Childen, Map others){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);  
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The same BASEKEY entry is sent under both id and basekey.
		body.put("id", others.get("BASEKEY"));//孕产档案记录编号
		body.put("basekey", others.get("BASEKEY"));//孕产档案记录编号
		body.put("userobjectid", AppContext.userSession.getUserObjectId());
		body.put("signaddress", others.get("JG_AREACODE"));//签约社区
		body.put("fwwdId", others.get("JG_ID"));//卫生服务站
		body.put("EDC", others.get("EDC"));//预产期
		body.put("pregnancydate", others.get("pregnancydate"));//怀孕日期
		body.put("deliveryway", others.get("deliveryway"));//分娩方式
		body.put("address", others.get("address"));//居住地址
		body.put("phone", others.get("phone"));//联系电话
		body.put("consignee", others.get("consignee"));
		body.put("remark", others.get("remark"));//备注信息
		body.put("djhc", others.get("djhc"));// 登记轮次
		body.put("djrq", year + "-" +  month + "-" + day);//登记日期
		body.put("man", man);
		body.put("woman", woman);
		// The children map goes under the key childen, not under child as in getURLSY0101.
		body.put("childen", Childen);
		return BuildUrlCetner.creatUrlNew(body, "SY0201");
	}
	
	/**
	 * 查询当前用户签订的机构
	 * @param type 机构类型
	 * @param code 查询代码
	 * @return
	 */
	public static String getURLSY0301(String type, String code){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("type", type);
		body.put("code", code);
		return BuildUrlCetner.creatUrlNew(body, "SY0301");
	}
	
	/**
	 * @param code 查询代码
	 * @return
	 */
	public static String getURLSY0302(String code){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("code", code);
		return BuildUrlCetner.creatUrlNew(body, "SY0302");
	}
	
	/**
	 * 获取当前登录用户的产检内容
	 * @return
	 */
	public static String getURLSY0401(){
		HashMap<String, Object> body = new HashMap<String, Object>();
		// Reads the user object id from AppContext.userSession, so the session must be set before
		// this call.
		body.put("userobjectid", AppContext.userSession.getUserObjectId());
		return BuildUrlCetner.creatUrlNew(body, "SY0401");
	}
	
	/**
	 * 获取孕产档案管理信息
	 * @param basekey 孕产档案历程码
	 * @return
	 */
	public static String getURLSY0501(String basekey){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("basekey", basekey);
		return BuildUrlCetner.creatUrlNew(body, "SY0501");
	}
	
	/**
	 * 添加附件
	 * @return
	 */
	public static String getURLSY0502(String basekey, String fjlx, String file){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("basekey", basekey);
		body.put("fjlx", fjlx);
		// The file content is sent as a string under data, and getURLSY0503 adds the attachment id
		// to the same keys.
		body.put("data", file);
		return BuildUrlCetner.creatUrlNew(body, "SY0502");
	}
	
	/**
	 * 编辑附件
	 * @param id 附件编号
	 * @param basekey
	 * @param fjlx
	 * @param file 附件数据
	 * @return
	 */
	public static String getURLSY0503(String id, String basekey, String fjlx, String file){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("id", id);
		body.put("basekey", basekey);
		body.put("fjlx", fjlx);
		body.put("data", file);
		return BuildUrlCetner.creatUrlNew(body, "SY0503");
	}
	
	/**
	 * 删除附件
	 * @return
	 */
	public static String getURLSY0504(String basekey, String id){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("basekey", basekey);
		body.put("id", id);
		return BuildUrlCetner.creatUrlNew(body, "SY0504");
	}
	
	/**
	 * 根据历程码请求获取孕产档案号
	 * @return
	 */
	public static String getURLSY0601(String basekey){
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("basekey", basekey);
		return BuildUrlCetner.creatUrlNew(body, "SY0601");
	}
	
}
