/*
 * Runs a repeating Bluetooth discovery loop. When it finds a device whose name starts with
 * COCConfig.BLUETOOTH_DEVICEHEAD and whose signal is strong enough, it pairs with the device if
 * needed and then sends it a short command over an RFCOMM socket. initBT registers the receiver
 * and starts scanning; after each finished discovery pass the receiver starts a new one unless
 * isBlock is set. Found or newly bonded devices go to doUnlock, which runs only one UnLockThread
 * at a time. When that thread ends it clears itself and resumes scanning unless closeBT has set
 * isStop, so isBlock (guarded by synObject) and isStop coordinate the receiver, the worker and
 * closeBT.
 */
package com.brirolor.cocmuh.process;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.BluetoothUtil;
import com.brirolor.cocmuh.util.SPU;

import java.io.OutputStream;
import java.util.UUID;

public class BluetoothLoop {
	
	/**
	 * Static, so it is shared by every instance. It is false while the loop runs, and the worker
	 * checks it before restarting the scan.
	 */
	public static boolean isStop = true;
	
	private Context context = null;
	private BluetoothUtil mBluetoothUtil = null;
	/**
	 * While true, a finished discovery pass is not followed by a new one. It is set during an
	 * unlock and by stopScan.
	 */
	private boolean isBlock = true;
	private Object synObject = new Object();
	private volatile UnLockThread unLockThread;
	/**
	 * Signal threshold reloaded from SPU on every startScan. A device passes when rssi >
	 * bt_value-3: with bt_value -70, rssi -72 passes and -73 fails.
	 */
	private int bt_value = -1;
	private boolean isReg = false;

	public BluetoothLoop(Context con){
		this.context = con;
		this.mBluetoothUtil = BluetoothUtil.getInstance();
	}
	
	public void initBT(){
		regReceiver();
		startScan();
	}
	
	private void startScan(){
		bt_value = SPU.getBTvalue(context);
		isStop = false;
		synchronized (synObject){
			isBlock = false;
		}
		mBluetoothUtil.openBluetooth();
		
		// If the adapter is not ready yet, scanning starts later from the STATE_ON branch of the
		// receiver.
		if(mBluetoothUtil.getPreState()){
			mBluetoothUtil.startScanBluetooth();
		}
	}
	
	private void stopScan(){
		if(mBluetoothUtil != null)
			mBluetoothUtil.stopScanBluetooth();

		synchronized (synObject){
			isBlock = true;
		}
		
		isStop = true;
	}
	
	public void closeBT(){
		stopScan();
		// isReg prevents unregistering a receiver that is not registered, which Android rejects
		// with IllegalArgumentException.
		if(context != null && isReg){
			context.unregisterReceiver(br);
			isReg = false;
		}
    	if(mBluetoothUtil != null)
    		mBluetoothUtil.closeBluetooth();
	}
	
	private void regReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);      // 扫描到远程蓝牙设备
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 配对状态改变action
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		context.registerReceiver(br, filter);		
		isReg = true;
	}
	
    BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			Log.v("bluetoothloop", action);
			 if(action.equals(BluetoothDevice.ACTION_FOUND)){
				 doFound(intent);			 
			}else if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
				doBoundAction(intent, action);
			}else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if(state == BluetoothAdapter.STATE_ON){
					mBluetoothUtil.startScanBluetooth();
				}
			}else if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
				int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				// Interrupting the worker cuts its sleeps short, including the 10 s hold after a
				// success, so scanning resumes sooner after a disconnect.
				if(connectionState == BluetoothAdapter.STATE_DISCONNECTING  || connectionState == BluetoothAdapter.STATE_DISCONNECTED){
					UnLockThread thread = unLockThread;
					if(thread != null)
						thread.interrupt();
				}
			}else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
				//重新扫描
				try {
					// Waits one second before the next pass. This runs on the receiver's thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				  // 如果不是关闭动作定时器，则进入自动开关门流程
				if(!isBlock)
					startScan();
			}
		}
		
		private void doFound(Intent intent){
			try {
				BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);		
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
				if(bd != null  && bd.getName() != null && bd.getName().startsWith(COCConfig.BLUETOOTH_DEVICEHEAD)){
					// Discovery stops for any matching device, even one that then fails the signal
					// check below.
					mBluetoothUtil.stopScanBluetooth();
					
					if(rssi > bt_value-3){
						if(bd.getBondState() == BluetoothDevice.BOND_BONDED){
							doUnlock(bd,rssi);
						}else{
							// Once pairing completes, ACTION_BOND_STATE_CHANGED reaches
							// doBoundAction, which performs the unlock.
							mBluetoothUtil.createPair(bd);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void doBoundAction(Intent intent,String action){
			try {
				BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond broadcasts without an RSSI extra yield -1. The value is only passed along
				// and is not checked here.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
				if(bd != null && bd.getName().startsWith(COCConfig.BLUETOOTH_DEVICEHEAD)){
					if(bd.getBondState() == BluetoothDevice.BOND_BONDED){
						Log.v(BluetoothLoop.class.getSimpleName(), action+bd.getName());
						doUnlock(bd,rssi);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 配对成功就连接开锁
	 */
	public  synchronized void doUnlock(BluetoothDevice bd, int rssi){
		// The synchronized method plus this null check keep at most one worker alive; calls made
		// while one is running are dropped. isBlock is set first so that discovery-finished events
		// do not restart the scan during the connection.
		if(unLockThread == null){
			synchronized (synObject) {
				isBlock = true;
			}
			unLockThread = new UnLockThread(bd, rssi);
			unLockThread.start();
		}
	}
	
	class UnLockThread extends Thread{

		private BluetoothDevice bd = null;
		private BluetoothSocket bSocket = null;
		private OutputStream os = null;
		private StringBuilder cmd = new StringBuilder();
		private boolean isUnlockOk = false;
		private int rssi = -1;
		
		public UnLockThread(BluetoothDevice bd, int rssi){
			this.bd = bd;
			this.rssi = rssi;
		}
		
		@Override
		public void run() {
			// The command is "-" followed by the session's H_AutoID. With no session, only "-" is
			// sent.
			cmd.append("-");
			TCSessionManager tm = TCSessionManager.get();
			if(tm != null){
				Session s = tm.getSession();
				if(s != null){
					String  id  = s.getH_AutoID();
					cmd.append(id);					
				}
			}
			
			try {
						if(bd != null){
							// Uses the well-known Serial Port Profile UUID.
							bSocket = bd.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));						
							Thread.sleep(100);
							bSocket.connect();
							Thread.sleep(100);
							os = bSocket.getOutputStream();
							os.write(cmd.toString().getBytes());
							os.flush();
							// Set only after the write and flush succeed. It decides whether
							// endUnlockThread holds for 10 s.
							isUnlockOk = true;
							Thread.sleep(300);
						}
			} catch (Exception e) {
				e.printStackTrace();
				// Closes Bluetooth after a failure; the startScan in endUnlockThread opens it
				// again.
				if(mBluetoothUtil != null)
					mBluetoothUtil.closeBluetooth();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}finally{
				endUnlockThread();
			}
		}
		
		private void endUnlockThread(){
			try {	
				if(os != null){
						os.close();
						os = null;
					}
				if(bSocket != null){
						bSocket.close();
						bSocket = null;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					// After a successful send, scanning is held off for 10 s so the same nearby
					// device is not unlocked again at once.
					if(isUnlockOk)
						Thread.sleep(10*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				
				// Cleared before startScan so the next doUnlock can start a new worker.
				unLockThread = null;
				if(!isStop)
					startScan();
				
				System.out.println("cmd=  start1");
			}	
		}
	}
}
