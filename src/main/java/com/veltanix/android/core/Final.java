/*
 * Shared key strings for the login flag and the selected hospital.
 */
package com.veltanix.android.core;

public class Final {

	public static final String ISLOGIN = "isLogin"; //是否登陆
	public static final String HOSPITALSELECT = "HospitalSelect"; //选择了那一个医院

}
