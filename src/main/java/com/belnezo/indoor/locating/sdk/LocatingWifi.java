/*
 * Collects Wi-Fi scan results and forwards them to the locating handler. start obtains the
 * WifiManager, switches Wi-Fi on if it is not enabled, registers this receiver for scan-result
 * broadcasts and requests the first scan. Each broadcast is turned into a list of ScanInfo, which
 * is recorded while a record is open and then sent to the handler. Further scans come from step,
 * or from onReceive while mLoop is set. stop unregisters the receiver.
 */
package com.belnezo.indoor.locating.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.belnezo.indoor.library.MapLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LocatingWifi extends BroadcastReceiver implements LocatingSignal {
	Context mContext;
	LocatingHandler mHandler;
	WifiManager mWifiManager;
	boolean mLoop; // if true, a new scan is started after each result
	LocatingRecord mRecord;
	/**
	 * Set by start when Wi-Fi was not enabled and had to be switched on; the shown code only logs
	 * it.
	 */
	boolean mNeedOpen;

	LocatingWifi(Context context, LocatingHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<LocatingInfo.ScanInfo> infolist = new ArrayList<LocatingInfo.ScanInfo>();
		// mWifiManager is assigned in start, so this receiver must only fire after start has run.
		List<ScanResult> results = mWifiManager.getScanResults();
		MapLog.logd("results.size()=" + results.size());
		for (ScanResult res : results) {
			infolist.add(new LocatingInfo.ScanInfo(res));
		}
		// Recording happens only between startRecord and stopRecord, and before the list is sent.
		if (null != mRecord) {
			mRecord.recordScanInfo(infolist);
		}
		// Requesting the next scan here keeps broadcasts coming without any step calls.
		if (mLoop) {
			mWifiManager.startScan();
		}
		mHandler.send(LocatingHandler.msgScanInfoList, LocatingHandler.rcOK, infolist);
	}

	@Override
	public boolean start() {
		mLoop = false;
		if (null != mContext) {
			try {
				mWifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				mNeedOpen = mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED;
				if (mNeedOpen) {
					mWifiManager.setWifiEnabled(true);
				}
				// The receiver is registered before startScan so that the first result broadcast
				// is not missed.
				mContext.registerReceiver(this, new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				mWifiManager.startScan();
			} catch (Throwable e) {
				MapLog.logd(e);
			}
		}
		MapLog.logd("mCollecting=" + mLoop + ", mNeedOpen=" + mNeedOpen);
		return true;
	}

	@Override
	public boolean stop() {
		// stop always returns false.
		boolean result = false;
		mLoop = false;
		if (null != mContext) {
			try {
				mContext.unregisterReceiver(this);
			} catch (Throwable e) {
				MapLog.logd(e);
			}
		}
		MapLog.logd("result=" + result + ", mNeedOpen=" + mNeedOpen);
		return result;
	}

	@Override
	public boolean step(int type) {
		MapLog.logd("");
		// The type argument is ignored; each call requests one more scan, and its result arrives
		// through onReceive.
		mWifiManager.startScan();
		return true;
	}

	void startRecord(File file) {
		MapLog.logd("");
		mRecord = new LocatingRecord(file);
	}

	void stopRecord() {
		mRecord = null;
	}
}
