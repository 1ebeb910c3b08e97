/*
 * Immutable map-marker data fixed at construction.
 */
package com.veltanix.android.domain;

/**
 * 医院在地图上的位置：纬度、经度和名称
 */
public class HospitalInfo {
	/**
	 * Boxed Doubles may be null, and unboxing a null getter result into a double throws
	 * NullPointerException.
	 */
	private Double latitude;
	private Double longitude;
	private String hospitalName;

	public HospitalInfo(Double latitude, Double longitude, String hospitalName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.hospitalName = hospitalName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getHospitalName() {
		return hospitalName;
	}
}
