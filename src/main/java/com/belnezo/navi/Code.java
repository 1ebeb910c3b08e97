/*
 * String status codes sent as the "code" field to the web page by the location plugin: 1xx values
 * mark failures, 2xx progress or success, and 300 an end or a returned location.
 */
package com.belnezo.navi;

public class Code {
	public static String sendFail = "101";
	public static String noLocation = "102";
	public static String disConnected = "103";
	public static String DOWNLOADE_FINGERPRINT_FAILED = "104";
	public static String DOWNLOADE_MACLIST_FAILED = "105";
	public static String WIFINotEnabled = "106";
	public static String BLENotEnabled = "107";
	public static String MSG_PED_ERROR = "108";
	public static String WIFIBLENOTEnable = "109";
	
	public static String isLocating = "200";
	public static String sendOk = "201";
	public static String setOk = "202";
	public static String downloadOK = "203";
	
	public static String MSG_DOWNLOADE_COMPLETE = "204";
	public static String startTest = "205";
	public static String testComplete = "206";
	public static String SUCCESS = "220";
	/**
	 * returnOk and locationEnd share "300", so the two cannot be told apart by code alone.
	 */
	public static String returnOk = "300";
	public static String locationEnd = "300";

}
