/*
 * Process-wide helper around the default Bluetooth adapter. openBluetooth records whether
 * Bluetooth was already on and whether it switched Bluetooth on itself. closeBluetooth later uses
 * that record to switch off only what it switched on. Starting and stopping discovery simply
 * forward to the adapter and do nothing when there is no adapter.
 */
package com.brirolor.cocmuh.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙操作
 */
public class BluetoothUtil {

	private static BluetoothUtil sInstance;

	/** Bluetooth was already on when openBluetooth ran. */
	private boolean mPreState = false;
	/** openBluetooth switched Bluetooth on, so closeBluetooth may switch it off. */
	private boolean mOpenedHere = false;

	private BluetoothUtil() {
	}

	/**
	 * Synchronized so two threads asking at once cannot create two instances.
	 */
	public static synchronized BluetoothUtil getInstance() {
		if (sInstance == null) {
			sInstance = new BluetoothUtil();
		}
		return sInstance;
	}

	/**
	 * The default adapter is looked up on each call (the framework caches it), so it is never stale.
	 * Null on a device without Bluetooth.
	 */
	private BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 打开蓝牙. Remembers whether it was on before.
	 */
	public synchronized void openBluetooth() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			mPreState = false;
			return;
		}
		mPreState = adapter.isEnabled();
		// adapter.enable() only starts switching on and returns false when it cannot, so
		// mOpenedHere is set only when the request was accepted.
		if (!mPreState && adapter.enable()) {
			mOpenedHere = true;
		}
	}

	/**
	 * Whether Bluetooth was already on when openBluetooth last ran.
	 */
	public synchronized boolean getPreState() {
		return mPreState;
	}

	/**
	 * 开始扫描, cancelling a running discovery first.
	 */
	public void startScanBluetooth() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		// A running discovery is cancelled first so the scan restarts from the beginning.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}

	/**
	 * 停止扫描
	 */
	public void stopScanBluetooth() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
	}

	/**
	 * 关闭蓝牙, only when openBluetooth had switched it on.
	 */
	public synchronized void closeBluetooth() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null && mOpenedHere) {
			adapter.disable();
			mOpenedHere = false;
		}
	}

	/**
	 * 配对
	 */
	public boolean createPair(BluetoothDevice device) {
		return device.createBond();
	}
}
