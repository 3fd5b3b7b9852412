/*
 * Measures the door device's RSSI once. start registers a receiver for discovery and adapter
 * state, arms a timeout and switches Bluetooth on. Whichever comes first, a matching device or the
 * timeout, calls finish. finish cancels the other path, stops discovery, unregisters the receiver
 * and reports one value. Both the timeout and the receiver run on the main thread, so mFinished
 * needs no locking.
 */
package com.brirolor.cocmuh.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.brirolor.cocassistlib.util.COCConfig;

/**
 * 蓝牙校准: measures the signal strength of the door device.
 */
public class BluetoothAdjust {

	/**
	 * Receives the door device's RSSI, or -1 when none was found in time.
	 */
	public interface ResultListener {
		void setResult(int rssi);
	}

	private Context mContext;
	private ResultListener mListener;
	private BluetoothUtil mBluetoothUtil;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Never reset, so an instance reports at most once. It also stops a second finish from
	 * unregistering the receiver twice, which would throw.
	 */
	private boolean mFinished = false;

	public BluetoothAdjust(Context context, ResultListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
		mBluetoothUtil = BluetoothUtil.getInstance();
	}

	/**
	 * Opens Bluetooth and scans until the door device is found or Config.DEFAULT_AUTH_TIME passes.
	 */
	public void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
		mHandler.postDelayed(mTimeout, Config.DEFAULT_AUTH_TIME);

		mBluetoothUtil.openBluetooth();
		// When Bluetooth was off, switching it on is asynchronous, so the scan starts from the
		// STATE_ON broadcast below instead.
		if (mBluetoothUtil.getPreState()) {
			mBluetoothUtil.startScanBluetooth();
		}
	}

	private void finish(int rssi) {
		if (mFinished) {
			return;
		}
		mFinished = true;
		mHandler.removeCallbacks(mTimeout);
		mBluetoothUtil.stopScanBluetooth();
		mContext.unregisterReceiver(mReceiver);
		mListener.setResult(rssi);
	}

	private Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			DLog.d("BluetoothAdjust", "no door device found in time");
			finish(-1);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_ON && !mFinished) {
					mBluetoothUtil.startScanBluetooth();
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				String name = device.getName();
				// The first device whose name starts with COCConfig.BLUETOOTH_DEVICEHEAD ends the
				// measurement; devices without a name are skipped.
				if (name != null && name.startsWith(COCConfig.BLUETOOTH_DEVICEHEAD)) {
					// A missing RSSI extra falls back to -1, the same value the timeout reports.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
					DLog.d("BluetoothAdjust", name + " rssi " + rssi);
					finish(rssi);
				}
			}
		}
	};
}
