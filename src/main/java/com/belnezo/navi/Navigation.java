/*
 * Launches NaviActivity by class name on a chosen page. It packs the stored building id and the
 * simulate flag into a "tag" bundle, which the activity reads back to build its URL. Initialize
 * must run first: it stores the activity and user details, sets the target class and turns
 * simulation on. setIsSimulate can change the flag before any Show call. Each call builds a fresh
 * intent and bundle, so calls do not affect one another.
 */
package com.belnezo.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Navigation {

	String mUserID;

	String mPhoneNumber;
	String mUserName;

	String mBDID;
	/**
	 * Boxed Boolean that is unboxed in every launch call, so it must not be set to null.
	 */
	Boolean mIsSimulate;

	Activity mActivity;
	String naviActivityClass;

	public void Initialize(Activity activity,
			String userName, String userID, String phoneNumber, String bdid) {
		mBDID = bdid;
		mUserName = userName;
		mUserID = userID;
		mPhoneNumber = phoneNumber;
		mActivity = activity;
		
		naviActivityClass = "com.belnezo.navi.NaviActivity";
		mIsSimulate = true;
	}

	public void setIsSimulate(Boolean isSimulate) {
		mIsSimulate = isSimulate;
	}

	public void ShowMainPage() {
		Intent i = new Intent();
		// setClassName with a Context resolves the class inside the application's own package.
		i.setClassName(mActivity.getApplication(), naviActivityClass);
		Bundle bundle = new Bundle();
		bundle.putString("openPage", "MainPage");
		bundle.putString("bdid", mBDID);
		bundle.putString("simulate", mIsSimulate ? "true" : "false");
		i.putExtra("tag", bundle);
		mActivity.startActivity(i);
	}

	public void ShowSearchPage(String keyword) {
		Intent i = new Intent();
		i.setClassName(mActivity.getApplication(), naviActivityClass);
		Bundle bundle = new Bundle();
		bundle.putString("openPage", "SearchPage");
		bundle.putString("bdid", mBDID);
		bundle.putString("simulate", mIsSimulate ? "true" : "false");
		// A null or empty keyword is left out, so NaviActivity loads the search page without a
		// "&keyword" parameter.
		if (keyword != null && !keyword.equals("")) {
			bundle.putString("keyword", keyword);
		}
		i.putExtra("tag", bundle);
		mActivity.startActivity(i);
	}

	public void ShowMapPage(String targetID) {
		Intent i = new Intent();
		i.setClassName(mActivity.getApplication(), naviActivityClass);

		Bundle bundle = new Bundle();
		bundle.putString("openPage", "MapPage");
		bundle.putString("bdid", mBDID);
		bundle.putString("simulate", mIsSimulate ? "true" : "false");
		if (targetID != null && !targetID.equals("")) {
			bundle.putString("targetID", targetID);
		}
		i.putExtra("tag", bundle);
		mActivity.startActivity(i);
	}

	public void StartNavigation(String targetID) {
		Intent i = new Intent();
		i.setClassName(mActivity.getApplication(), naviActivityClass);
		Bundle bundle = new Bundle();
		bundle.putString("openPage", "NavigationPage");
		bundle.putString("bdid", mBDID);
		// Only navigation passes the user details; NaviActivity does not add them to the URL.
		bundle.putString("userName", mUserName);
		bundle.putString("userID", mUserID);
		bundle.putString("phoneNumber", mPhoneNumber);
		bundle.putString("simulate", mIsSimulate ? "true" : "false");
		if (targetID != null && !targetID.equals("")) {
			bundle.putString("targetID", targetID);
		}
		i.putExtra("tag", bundle);
		mActivity.startActivity(i);
	}
}
