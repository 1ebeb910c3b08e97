/*
 * Wraps an Android Context to answer Bluetooth questions: whether the device declares the
 * Bluetooth LE feature, whether the app holds both BLUETOOTH and BLUETOOTH_ADMIN, and whether the
 * adapter is switched on. Every method that needs the adapter fetches it again from the
 * BluetoothManager system service instead of caching it. isBluetoothEnabled checks permissions
 * before it touches the adapter, and enable does not.
 */
package com.belnezo.indoor.locating.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

@SuppressLint("NewApi")
public class BLEManager {

	private final Context context;

	public BLEManager(Context appContext) {
		super();
		this.context = appContext;
	}

	public boolean hasBluetooth() {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Returns true only when the package holds both permissions, as reported by PackageManager for
	 * this package name.
	 */
	public boolean checkPermissions() {
		final PackageManager packageManager = context.getPackageManager();
		final int btPerm = packageManager.checkPermission(
				android.Manifest.permission.BLUETOOTH, context.getPackageName());
		final int btAdminPerm = packageManager.checkPermission(
				android.Manifest.permission.BLUETOOTH_ADMIN,
				context.getPackageName());
		return btPerm == PackageManager.PERMISSION_GRANTED
				&& btAdminPerm == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isBluetoothEnabled() {
		boolean result = false;
		// Without both permissions the result stays false even if the adapter is on, and a null
		// adapter also yields false.
		if (checkPermissions()) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if(mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled()){
			
				result=true;
			}
		}
		return result;
	}

	public boolean enable() {
	    BluetoothManager bluetoothManager =
	            (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
	    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
	    // If the adapter is already STATE_ON this returns true without calling enable(). Otherwise
	    // the result is what BluetoothAdapter.enable() reports, which only means the switch-on
	    // request was started.
	    return mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || mBluetoothAdapter.enable();
	}

	public BluetoothAdapter getBluetoothAdapter(){
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter;
	}
	
	public void disconnect() {
	}

	public void startMonitoring() {
	}

	public void stopMonitoring() {
	}

}
