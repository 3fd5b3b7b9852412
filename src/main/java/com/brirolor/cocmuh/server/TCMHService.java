/*
 * A started background service that reacts to connection, push, Bluetooth-unlock, message and
 * incoming-call broadcasts, and runs a periodic device check. onCreate registers the receiver,
 * takes the request queue and activity manager from the application, starts a thread that calls
 * checkDevId every 30 seconds, and turns on Bluetooth unlock if the saved state says so. onDestroy
 * stops the thread, closes Bluetooth and unregisters the receiver. A connection failure with
 * reason 300207, or an ad-update push, forces the account off line through loginAuth. A push bind
 * stores the push ids in the session and reports them to the server through BDIsOrBindAnalysis.
 */
package com.brirolor.cocmuh.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.ucs.UMessage;
import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocassistlib.ucs.UcsDefineAction;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.activity.ActivityManager;
import com.brirolor.cocmuh.activity.LoginActivity;
import com.brirolor.cocmuh.activity.TCApplication;
import com.brirolor.cocmuh.analysis.BDIsOrBindAnalysis;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.process.BluetoothLoop;
import com.brirolor.cocmuh.process.MainSetupOpreationProcess;
import com.brirolor.cocmuh.receiver.ReceiverAction;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;

public class TCMHService extends Service{

	/**
	 * Taken from TCApplication in onCreate; isOrBind queues requests on it and it is handed to
	 * MainSetupOpreationProcess.
	 */
	private RequestQueue mMainRequestQueue;
	private ActivityManager mActivityManager;
	private MainSetupOpreationProcess mMainSetupOpreationProcess;
	private ServiceThread mServerThread ;
	// 蓝牙开门
	private BluetoothLoop bluetoothLoop = null;

	/**
	 * Dispatches on the action string; most branches read their data from the "extra_data" and
	 * "extra_data2" extras.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(UcsDefineAction.ACTION_UCSCONNECT_ONCONNECTIONFAILED))
			{
				// When the extra is missing the reason is 0, so only an explicit 300207 logs the
				// user out.
				int reason = intent.getIntExtra("extra_data",0);
				String msg = intent.getStringExtra("extra_data2");
				log("connect failure ,reason : "+reason+" , msg : "+msg);

				if(reason == 300207){ // 注销登录
					// Type 0 makes loginAuth show the force-offline toast rather than the update
					// one.
					loginAuth(0);
				}

			}else if(intent.getAction().equals(ReceiverAction.ACTION_BROADCASE_BAIDU_MESSAGE))
			{
				// 百度推送的消息
				String cmdType = intent.getStringExtra("extra_data");
				dealBDPushMessage(cmdType);

			}else if(intent.getAction().equals(ReceiverAction.ACTION_BROADCASE_BAIDU_BIND))
			{
				// 百度推送服务绑定
				String  bdname =  intent.getStringExtra("extra_data");// userId
				String  bdcode =  intent.getStringExtra("extra_data2");// channelId

				log("bdpush init success to bind , bdname : "+bdname+" , bdcode : "+bdcode);
				
				// The session keeps the push user and channel ids; the bind request below gets
				// them as arguments.
				TCSessionManager.get().setBDMessage(bdname, bdcode);
				
				// ISorBind  访问接口
				isOrBind(bdname, bdcode, BDIsOrBindAnalysis.BDMethod.BIND);
			}else if(intent.getAction().equals(ReceiverAction.ACTION_BROADCAST_OPEN_BTUNLOCK)){ //开启蓝牙开门
				// Both Bluetooth branches do nothing while bluetoothLoop is null.
				if(null != bluetoothLoop)
					bluetoothLoop.initBT();
			}else if(intent.getAction().equals(ReceiverAction.ACTION_BROADCAST_CLOSE_BTUNLOCK)){ // 关闭蓝牙开门
				if(null != bluetoothLoop)
					bluetoothLoop.closeBT();
			}else if(intent.getAction().equals(UcsDefineAction.ACTION_UCSMESSAGE_ONRECEIVEUCSMESSAGE)){
				UMessage message = (UMessage)intent.getSerializableExtra("extra_data");
				if(message!=null){
					DLog.d("IM", "-# unlock result :"+message.getFormuid()+" / "+message.getMsg());
					String msg = message.getMsg();
					// Only messages containing the unlock-result marker are shown; the marker is
					// cut out, so "<marker>text" toasts "text". Other messages are only logged.
					if(msg.contains(COCConfig.TCUNLOCK_RESULT)){
						ShowMessage.toastShortMsg(TCMHService.this, msg.replace(COCConfig.TCUNLOCK_RESULT, ""));
					}
				}
			}else if(intent.getAction().equals(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL)) {
				// Video type "0" rewrites the action to the audio one, "2" keeps
				// ACTION_UCSCALL_ONINCOMINGCALL, and any other value rewrites it to the video one.
				// The received intent, with all its extras, is reused to start the call screen.
				String videoType = intent.getStringExtra(UcsAssistService.EXTRA_CALLTVIDEOYPE);
				if (videoType.equals("0")) {
					intent.setAction(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL_AUDIO);
				} else if (videoType.equals("2")) {
					// 保持原有的Action
				} else {
					intent.setAction(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL_VIDEO);
				}
				// A Service is not an Activity context, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};

	
	@Override
	public void onCreate() {

		super.onCreate();

		registerReceiver();
		
		// The queue and manager must be set before ServiceThread is built, because its constructor
		// passes them to MainSetupOpreationProcess.
		mMainRequestQueue = ((TCApplication)getApplication()).getMainRequestQueue();
		mActivityManager = ((TCApplication)getApplication()).getActivityManager();

		mServerThread = new ServiceThread();
		mServerThread.start();
		
		bluetoothLoop = new BluetoothLoop(this);
		// The saved state is a string; anything other than "true" in any letter case, including
		// null, leaves Bluetooth unlock off.
		if(Boolean.parseBoolean(SPU.getBTUnlockState(this))){
			bluetoothLoop.initBT();
		}
	}

	@Override
	public void onDestroy() {

		// The interrupt wakes the thread's sleep; run then re-sets the flag, so the loop test ends
		// the thread.
		if(mServerThread != null && mServerThread.isAlive()){
			mServerThread.interrupt();
		}
		
		if(bluetoothLoop != null)
			bluetoothLoop.closeBT();
		
		// Unregistering here pairs with the registration in onCreate; the receiver stays
		// registered for the service's whole life.
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	


	// ==========
	
	
	
	/**
	 * 注册服务的Intnt Filter
	 */
	private void registerReceiver() 
	{
		IntentFilter filter=new IntentFilter();
		/** 通讯网络连接失败 **/
		filter.addAction(UcsDefineAction.ACTION_UCSCONNECT_ONCONNECTIONFAILED);
		/** 启动注册接收与推送消息的广播 **/
		filter.addAction(ReceiverAction.ACTION_BROADCASE_BAIDU_BIND);
		filter.addAction(ReceiverAction.ACTION_BROADCASE_BAIDU_UNBIND);
		filter.addAction(ReceiverAction.ACTION_BROADCASE_BAIDU_MESSAGE);
		
		filter.addAction(ReceiverAction.ACTION_BROADCAST_OPEN_BTUNLOCK);
		filter.addAction(ReceiverAction.ACTION_BROADCAST_CLOSE_BTUNLOCK);

		filter.addAction(UcsDefineAction.ACTION_UCSMESSAGE_ONRECEIVEUCSMESSAGE);
		filter.addAction(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL);
		
		// With the permission set, only senders holding PERMISSION_BROADCAST are delivered. A null
		// scheduler makes onReceive run on the main thread.
		registerReceiver(mReceiver, filter, ReceiverAction.PERMISSION_BROADCAST, null);

	}

	/**
	 * 取消注册服务的Intnt Filter
	 */
	private void unRegisterReceiver() 
	{
		unregisterReceiver(mReceiver);
	}

	/**
	 * 百度推送的消息的处理过程
	 * @param cmdType
	 */
	private void dealBDPushMessage(String cmdType) {

		// Only TCPUSH20000000 acts, forcing the user off line with the update message. The other
		// two codes are only logged, and unknown codes are ignored.
		if(cmdType.equals("TCPUSH20000001"))
		{ // 1.1用户更新
			
			log("push message to update user : "+cmdType);
			
		}else if(cmdType.equals("TCPUSH20000002"))
		{ // 1.2用户卡更新
			
			log("push message to update usercard : "+cmdType);
			
		}else if(cmdType.equals("TCPUSH20000000"))
		{ // 1.3广告更新
			
			log("push message to update ad : "+cmdType);
			
			loginAuth(1);
			
		}
		
	}
	
	/**
	 * 绑定百度推送
	 * @param userId
	 * @param channelId
	 */
	private void isOrBind(String userId,String channelId,BDIsOrBindAnalysis.BDMethod method) 
	{
		// With no session, no request is sent and the bind is skipped without a log line.
		Session info = TCSessionManager.get().getSession();
		if(null!=info)
		{
			// The request carries the session's sign and id together with the push ids; both
			// callbacks only log the outcome.
			BDIsOrBindAnalysis analysis = new BDIsOrBindAnalysis(info.getCur_Sign(), info.getH_AutoID(), userId,channelId,method,new Response.Listener<ResponseResult>() {

				@Override
				public void onResponse(ResponseResult object) {
					if(object.isOk()){
						log("bdpush bind success : "+object.getMessage());
					}else{
						log("bdpush bind failure : "+object.getMessage());
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(SolleyException exception) {
					log("bdpush bind error : "+exception.getMessage());
					exception.printStackTrace();
				}
			});
			// Queued on the shared request queue; the listeners above run later, not inside this
			// call.
			analysis.execute(mMainRequestQueue);
		}

	}

	
	/**
	 * 强制退出当前账号
	 */
	private void loginAuth(int type){

		// Any exception while clearing the password or closing activities is printed and
		// swallowed.
		try {
			
			// With no activity manager nothing is done, not even clearing the saved password.
			if(null != mActivityManager){
				// There are three cases. With an activity on top, it toasts, clears the password,
				// opens LoginActivity and finishes the rest. With activities in the background, it
				// clears the password and finishes activities. With no activity, it only clears
				// the password.
				if(mActivityManager.isHasActivityActived()){ // 当前应用有打开的Activity
					
					if(TCUtils.isRunningForeground(this)){ // 最顶层是本应用
						
						log("connect failure ,current application is running foreground");

						if(type == 1){
							ShowMessage.toastShortMsg(this, getString(R.string.login_update_off_line));
						}else{
							ShowMessage.toastShortMsg(this, getString(R.string.login_force_off_line));
						}
						
						SPU.removePwd(this);
						
						// LoginActivity is started first and then excluded from
						// finishAllActivityExceptOne, so the login screen is what remains.
						Intent i = new Intent(TCMHService.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						
						mActivityManager.finishAllActivityExceptOne(LoginActivity.class);
						
					}else{
						log("connect failure ,current application is running background");
						SPU.removePwd(this);
						
						// Passes null rather than a class, and no login screen is opened while the
						// app is in the background.
						mActivityManager.finishAllActivityExceptOne(null);
					}
					
				}else{ // 当前应用无界面
					log("connect failure ,current application is not running");
					SPU.removePwd(this);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 打印相关日志信息
	 * 
	 * @param log
	 */
	private void log(String  log)
	{
		// The tag is the runtime simple class name, and every line carries the "->[TCMHService]"
		// prefix.
		DLog.d(getClass().getSimpleName(), "->[TCMHService] : "+log);
	}
	
	/**
	 * 服务开启的线程
	 *
	 */
	class ServiceThread  extends Thread
	{
		public ServiceThread()
		{
			// Runs on the thread that builds ServiceThread, which is onCreate's, and sets the
			// outer field that run later uses.
			mMainSetupOpreationProcess = new MainSetupOpreationProcess(getApplicationContext(),mMainRequestQueue,mActivityManager);
			
		}

		@Override
		public void run() 
		{
			// Each pass runs checkDevId and then sleeps 30000 ms, so a check starts roughly every
			// 30 seconds plus the time the check takes.
			while(!interrupted())
			{
				// 检测devid信息，及相关信息
				mMainSetupOpreationProcess.checkDevId();
				
				try 
				{
					sleep(30000);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
					// Catching InterruptedException clears the flag; setting it again lets the
					// loop condition see it and end the thread.
					this.interrupt();
				}
			}

		}
	}
}
