/*
 * Holds static switches, port choices and lookup tables read by other code. The boolean and String
 * switches are compile-time constants, so changing one means rebuilding every class that reads it.
 * The lists are fixed-size views from Arrays.asList, and wzArea pairs each area name with its
 * six-digit code.
 */
package com.veltanix.android.core;

import java.util.Arrays;
import java.util.List;

public class ConfigsTest {
	
	/** 导诊正式还是测试端口 **/
	public static final String TESTPORT = "5088";
	public static final String FORMALPORT = "8088";
	/**
	 * PORT currently equals FORMALPORT, 8088; pointing it at TESTPORT switches the build to 5088.
	 */
	public static final String PORT = FORMALPORT;
	public static final boolean FORCHECK = true;
	
	
	/**用户是否可以修改账户信息
	 * 
	 * **/
	public static final boolean FOREDITUSERINFO = true;
	
	/** 是否开放体验 **/
	public static final boolean ISSHOWTEST = true;
	
	
	/**是否开发提交检查单二维码**/
	public static final boolean ISCHECKJCD = true;
	

	public static final String beta = ".d";

	/**是否显示出生宝宝的测试信息**/
	public static final boolean BRITHINFO = false;

	/**跳转前是否需要对地址信息进行检查**/
	public static final boolean AREACHECK = false;
	
	/**
	 * These lists are public and not final, so callers may swap them. Arrays.asList allows set,
	 * but add and remove throw UnsupportedOperationException.
	 */
	public static List<String> alipayList = Arrays.asList("47052556533030211A1001", "47052555733030211A1001");
	public static List<String> checkList = Arrays.asList("47052751X33030211A5201", "");
	public static List<String> checkList2 = Arrays.asList("47052751X33030211A5201", "");
	public static List<String> InspectionList = Arrays.asList("47052556533030211A1001", "3");

	/**
	 * Each entry holds the name at index 0 and the code at index 1, so wzArea[0][1] is "330302".
	 */
	public static String[][] wzArea = {
			{ "鹿城区", "330302" },
			{ "龙湾区", "330303" },
			{ "瓯海区", "330304" },
			{ "洞头县", "330322" },
			{ "永嘉县", "330324" },
			{ "平阳县", "330326" },
			{ "苍南县", "330327" },
			{ "文成县", "330328" },
			{ "泰顺县", "330329" },
			{ "瑞安市", "330381" },
			{"乐清市", "330382"}
	};
}
