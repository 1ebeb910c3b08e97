/*
 * Runs a Bluetooth LE scan and turns its results into batches of per-device signal strengths for a
 * LocatingHandler. start checks for BLE support, tries to enable the adapter and then registers
 * leScanCallback; stop unregisters it. The callback keeps the strongest RSSI seen for each MAC in
 * cachedRSSI. Once more than mUpdateInteval milliseconds have passed since the last batch or since
 * start, it sends every entry as one msgScanInfoList message and clears the cache. step only logs.
 */
package com.belnezo.indoor.locating.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.belnezo.indoor.library.MapLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class LocatingBLE implements LocatingSignal {
    private static final String TAG = "LocatingBLE";
	private BLEManager beaconManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Keyed by the MAC address string; filled and flushed inside the scan callback.
	 */
	private HashMap<String, Integer> cachedRSSI = new HashMap<String, Integer>();
	/**
	 * Time of the last sent batch in milliseconds; start resets it.
	 */
	long mLastUpdateTime = 0L;
	/**
	 * Minimum gap between batches in milliseconds. The test is strictly greater, so a callback
	 * exactly 1000 ms later does not flush.
	 */
	int mUpdateInteval = 1000;

	/**
	 * Any failure while building the manager or fetching the adapter is logged and swallowed,
	 * leaving mBluetoothAdapter null, and start and stop both check it before use.
	 */
	public LocatingBLE(Context context, LocatingHandler h) {
		try {
			mContext = context;
			handlerBLEChange = h;
			beaconManager = new BLEManager(context);
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		} catch (Throwable e) {
			MapLog.logd(e);
		}

	}

	/**
	 * 开启蓝牙扫描
	 */
	public boolean start() {
		boolean result = false;		
		
		MapLog.logd((mBluetoothAdapter != null) + "");
		// 判断是否有蓝牙设备
		if (!beaconManager.hasBluetooth()) {
			String message = " 手机没有蓝牙设备!";
			Log.e("LocatingBLE", message);
		} else if (!beaconManager.isBluetoothEnabled()
				&& !beaconManager.enable()) {
			String message = "打开蓝牙设备失败!";
			Log.e("LocatingBLE", message);
		} else {
			// 开始蓝牙扫描
			if (mBluetoothAdapter != null) {
				boolean isScanning = mBluetoothAdapter.startLeScan(leScanCallback);
				Log.e("LocatingBLE", "startLeScan---打开扫描！-------");
				if (!isScanning) {
					Log.e("LocatingBLE", "startLeScan---打开扫描失败!!");
				}
			}
			// Resetting the clock here means the first batch goes out no sooner than one interval
			// after the scan starts.
			mLastUpdateTime = System.currentTimeMillis();
			// The result reflects only the support and enable checks, not whether startLeScan
			// succeeded.
			result = true;
		}
		return result;
	}

	/**
	 * 停止蓝牙扫描
	 */
	public boolean stop() {
		MapLog.logd((mBluetoothAdapter != null) + "");
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(leScanCallback);
		}
		Log.e("LocatingBLE", "stopLeScan---结束扫描！----");
		return true;

	}

	// 寻找到蓝牙设备，按间隔汇总各MAC的最大信号强度后发送
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String mac = device.getAddress();
			MapLog.logd(mac + ", " + rssi);
			if (cachedRSSI.containsKey(mac)) {
				// Repeat sightings keep the maximum, e.g. readings of -80 then -65 for one MAC
				// store -65.
				cachedRSSI.put(mac, Math.max(cachedRSSI.get(mac), rssi));
			} else {
				cachedRSSI.put(mac, rssi);
			}

			long now = System.currentTimeMillis();
			// A batch is sent only from inside a scan callback, so the cache is not flushed while
			// no advertisements arrive. The reading that triggers the flush is included in that
			// batch.
			if (now - mLastUpdateTime > mUpdateInteval) {
				java.util.ArrayList<LocatingInfo.ScanInfo> infolist = new ArrayList<LocatingInfo.ScanInfo>();
				for (Map.Entry<String, Integer> entry : cachedRSSI.entrySet()) {
					LocatingInfo.ScanInfo info = new LocatingInfo.ScanInfo();
					// The MAC string is turned into a long with LocatingInfo.encodeMacLong, the
					// same key form LocatingData looks up in mMacMap.
					info.mMac = LocatingInfo.encodeMacLong(entry.getKey());
					info.mLevel = entry.getValue();
					infolist.add(info);
				}

				handlerBLEChange.send(LocatingHandler.msgScanInfoList, LocatingHandler.rcOK, infolist);
				cachedRSSI.clear();
				Log.e("LocatingBLE", "onLeScan ");

				mLastUpdateTime = now;
				return;
			}

		}
	};

	public Context mContext;

	/**
	 * 重新开始蓝牙扫描
	 */
	public void reStartLeScan() {
		// 关闭原有蓝牙扫描
        stop();
		// 重新开启蓝牙扫描
        start();
	}

	@Override
	public boolean step(int steps) {
		MapLog.logd("");
		return true;
	}

	LocatingHandler handlerBLEChange;

}
