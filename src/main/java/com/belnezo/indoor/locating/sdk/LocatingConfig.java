/*
 * Holds locating path constants and scan-list size limits, reached through one lazily created
 * shared instance.
 */
package com.belnezo.indoor.locating.sdk;

public class LocatingConfig {
	public static final  String    PATH_F = "Locating"; //目录
	public static final String PATH_COMP = "daxi";
	final String PATH_PROJ= "IndoorMap";

	public static final String PATH_INDOORLOC_FILENAME = "IndoorLocating";

	static LocatingConfig mConfig=null;
	/**
	 * The minimum and maximum list sizes are both 3.
	 */
	int minScanInfoCount = 3;//滤波器处理的List的最小个数
    // 滤波器处理的List的最大个数
	int maxScanInfosListSize = 3;

	/**
	 * Builds the shared instance on the first call and returns that same instance afterwards.
	 */
	static LocatingConfig getLocatingConfig(){
		if(mConfig==null){
			mConfig = new LocatingConfig();	
		}
		return mConfig;
	}
	
	LocatingConfig(){
		
	}
}
