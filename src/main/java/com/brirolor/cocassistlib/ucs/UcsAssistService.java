/*
 * Runs the UCS SDK inside an Android Service and turns each SDK callback into a broadcast limited
 * to this app's package. onCreate registers this object as connection, call and message listener
 * and starts watching the system phone state; only then does it run initAction and init. onDestroy
 * stops the phone-state watch and uninitialises the SDK. Broadcasts use action strings from
 * UcsDefineAction and extras named extra_data, extra_data2 and so on; incoming calls use the
 * EXTRA_ keys instead. Static fields hold shared state: user statuses, the connection result, and
 * whether a system call is active, which onIncomingCall checks before passing a call on.
 */
package com.brirolor.cocassistlib.ucs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.reason.UcsReason;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSMessage;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.tcp.packet.UcsMessage;
import com.yzx.tcp.packet.UcsStatus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>UCSService被封装在该服务中，其回调以广播形式发出.</p>
 *
 * <p>在onCreate()中初始化UCSService，在onDestroy()中反初始化。</p>
 */

public class UcsAssistService extends Service 
	implements ConnectionListener, 
			CallStateListener, MessageListener{

	/**
	 * Filled only by onUserState and keyed by uid, so a later status for the same uid replaces the
	 * earlier one. Static, so other code reads it directly; no broadcast carries it.
	 */
	public static HashMap<String, UcsStatus> mapStatus = new HashMap<String, UcsStatus>();
	/** UCS SDK 初始化结果：0 - 未知；1 - 连接成功；-1 - 连接失败 */
	public static int ucsInitedResult = 0;
	/** 当前是否存在系统通话（响铃或通话中） */
	public static boolean isSystemCalling = false;
	
	/**
	 * 来电Call Id
	 */
	public static final String EXTRA_CALLID = "extra_callid";
	
	/**
	 * 来电VideoType
	 */
	public static final String EXTRA_CALLTVIDEOYPE = "extra_calltvideoype";
	
	/**
	 * 来电Client
	 */
	public static final String EXTRA_CALLCLIENT = "extra_callclient";
	
	/**
	 * 来电Data
	 */
	public static final String EXTRA_CALLDATA = "extra_calldata";
	
	/**
	 * 来电类型
	 */
	public static final String EXTRA_CALLTYPE = "extra_calltype";
	
	/**
	 * 主叫号码
	 */
	public static final String EXTRA_CALLPHONE = "extra_callphone";
	
	/**
	 * 呼叫模式
	 */
	public static final String EXTRA_CALLMODE = "extra_callmode";
	
	
	//监听系统Call状态
	private TelephonyManager mTelMgr;

	/**
	 * Kept so that the same listener instance can later be passed to listen with LISTEN_NONE.
	 */
	private MonitoringSystemCallListener mIncomingCallMonitor;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The static map outlives any one service instance, so statuses left from a previous run
		// are dropped here.
		mapStatus.clear();
		
		//注册系统CALL监听
		addTelophonyManagerListener();
		
		//添加回调监听
		UCSService.addConnectionListener(this);
		// All listeners are added before init further down, so a connection result that init
		// produces finds this service already registered.
		UCSCall.addCallStateListener(this);
		UCSMessage.addMessageListener(this);
		
		//设置摄像头预览状态
		UCSCall.setCameraPreViewStatu(this, true);
		
		log( "ucs-onCreate", "start to UCSService initAction!" );
		// initAction runs before init; this order is kept as written.
		UCSService.initAction(this);
		log( "ucs-onCreate", "start to UCSService init!" );
		UCSService.init(this, true);
		log( "ucs-onCreate", "start to create!" );
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// No intent handling: all setup happens in onCreate, so starting the service again only
		// reaches the base implementation.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		//取消系统CALL监听
		cancalTelophonyManagerListener();

		// Runs after the phone listener is removed, and before super.onDestroy.
		UCSService.uninit();
		log( "ucs-onDestroy", "start to destroy!" );
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; clients start the service and hear from it only through broadcasts.
		return null;
	}
	
	//=============================ConnectionListener start============================
	@Override
	public void onConnectionFailed(UcsReason reason) {
		log( "ucs-onConnectionFailed", "UcsReason:"+reason.getReason()+","+reason.getMsg() );
		// -1 marks failure; it is overwritten by 1 if onConnectionSuccessful fires later.
		ucsInitedResult = -1;
		
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCONNECT_ONCONNECTIONFAILED );
		// setPackage keeps delivery to receivers inside this app, the same as every broadcast sent
		// here.
		intent.setPackage( getPackageName() );
		intent.putExtra( "extra_data", reason.getReason() );
		intent.putExtra( "extra_data2", reason.getMsg() );
		
		sendBroadcast( intent );
	}

	@Override
	public void onConnectionSuccessful() {
		log( "ucs-onConnectionSuccessful", "connectsuccess" );
		// 1 marks a connected SDK; the value stays until another connection callback changes it.
		ucsInitedResult = 1;
		
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCONNECT_ONCONNECTIONSUCCESSFUL );
		intent.setPackage( getPackageName() );
		
		sendBroadcast( intent );
	}
	//=============================ConnectionListener end============================
	
	//=============================CallStateListener start============================
	@Override
	public void onAlerting(String callId) {
		log( "ucs-onAlerting", "callId:"+callId );
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONALERTING );
		intent.setPackage( getPackageName() );
		// Carries only the call id; there is no reason code for ringing.
		intent.putExtra( "extra_data", callId );
		sendBroadcast( intent );
	}

	@Override
	public void onAnswer(String callId) {
		log( "ucs-onAnswer", "callId:"+callId );
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONANSWER );
		intent.setPackage( getPackageName() );
		// The call id lets receivers match this answer to the call they dialled or accepted.
		intent.putExtra( "extra_data", callId );
		sendBroadcast( intent );
	}

	@Override
	public void onCallBackSuccess() {
		// 回拨成功，不做处理
	}

	@Override
	public void onDialFailed(String callId, UcsReason reason) {
		log( "ucs-onDialFailed", "callId:"+callId + 
									",UcsReason:"+reason.getReason()+","+reason.getMsg() );
		
		// Extras: call id, then the reason code, then the reason message.
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED );
		intent.setPackage( getPackageName() );
		intent.putExtra( "extra_data", callId );
		intent.putExtra( "extra_data2", reason.getReason() );
		intent.putExtra( "extra_data3", reason.getMsg() );
		sendBroadcast( intent );
	}

	@Override
	public void onHangUp(String callId, UcsReason reason) {
		log( "ucs-onHangUp", "callId:"+callId + 
									",UcsReason:"+reason.getReason()+","+reason.getMsg() );
		
		//停止铃声
		UCSCall.stopCallRinging();
		
		// Ringing has already been stopped when this broadcast goes out, for calls dialled or
		// received alike.
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONHANGUP );
		intent.setPackage( getPackageName() );
		intent.putExtra( "extra_data", callId );
		intent.putExtra( "extra_data2", reason.getReason() );
		intent.putExtra( "extra_data3", reason.getMsg() );
		sendBroadcast( intent );
		
	}

	@Override
	public void onIncomingCall(String callId, String callType, String callerClient,
			String nickName, String userData) {
		log( "ucs-onIncomingCall", "callId:"+callId + 
									",callType:"+callType + 
									",callerClient:"+callerClient + 
									",nickName:"+nickName + 
									",userData:"+userData );
		//系统通话进行中时直接挂断来电
		if ( isSystemCalling ) {
			// A rejected call produces no incoming-call broadcast. Example: the phone rings
			// (isSystemCalling true), a UCS call arrives, and it is hung up at once.
			UCSCall.hangUp( callId );
		}else{
			// Receivers get only four extras. callType goes under EXTRA_CALLTVIDEOYPE, and
			// nickName is logged but not put in the Intent.
			Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL );
			intent.setPackage( getPackageName() );
		
			intent.putExtra( EXTRA_CALLID, callId );
			intent.putExtra( EXTRA_CALLTVIDEOYPE, callType );
			intent.putExtra( EXTRA_CALLCLIENT, callerClient );
			intent.putExtra( EXTRA_CALLDATA, userData );
			
			sendBroadcast( intent );
		}
	}

	@Override
	public void onNetWorkState(int state) {
		// Network state changes are only logged; nothing is broadcast.
		log( "ucs-onNetWorkState", "state:"+state );
	}

	/**
	 * RINGING and OFFHOOK set the flag and IDLE clears it; any other state value leaves it as it
	 * was. After a system call ends, IDLE lets UCS calls through again.
	 */
	class MonitoringSystemCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				isSystemCalling = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isSystemCalling = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				isSystemCalling = true;
				break;
			default:
				break;
			}
		}
	}

	private void addTelophonyManagerListener(){
		// The null check means repeated calls register the listener only once.
		if (mTelMgr == null) {
			mTelMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mIncomingCallMonitor = new MonitoringSystemCallListener();
			mTelMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	private void cancalTelophonyManagerListener(){
		if( mTelMgr != null && mIncomingCallMonitor != null ){
			// LISTEN_NONE stops all callbacks for this listener. Both fields are checked because
			// onDestroy may run without a registration having happened.
			mTelMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
		}
	}

	/** 采集摄像头数据时的监听 */
	@Override
	public void onCameraCapture(String filePath) {
		log( "ucs-onCameraCapture", "filePath:"+filePath );
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_VIDEOCAPTURE );
		intent.setPackage( getPackageName() );
		
		Bundle bundle = new Bundle();
		bundle.putString( "extra_data", filePath );
		intent.putExtras( bundle );
		// Ordered, so receivers run one at a time in priority order and any of them can abort. The
		// null permission means no permission is required to receive it.
		sendOrderedBroadcast(intent, null);
	}
	//=============================CallStateListener end============================
	
	//=============================MessageListener start============================
	@Override
	public void onDownloadAttachedProgress(String msgId, String filePath, int size,
			int progress) {
		// 文件下载进度，不做处理
	}

	/**
	 * 收到消息，以有序广播转发
	 */
	@Override
	public void onReceiveUcsMessage(UcsReason reason, UcsMessage message) {
		// message.toJSON() runs even when only logging, so message must not be null.
		log( "ucs-onReceiveUcsMessage", "UcsReason:"+reason.getReason()+","+reason.getMsg() + "UcsMessage : " + message .toJSON());
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSMESSAGE_ONRECEIVEUCSMESSAGE );
		intent.setPackage( getPackageName() );
		
		// UcsMessage is wrapped in the Serializable UMessage so it fits in the Intent. reason and
		// message are used without null checks.
		intent.putExtra( "extra_data",	new UMessage( message ) );
		intent.putExtra( "extra_data2", reason.getReason() );
		intent.putExtra( "extra_data3", reason.getMsg() );
		
		// Ordered broadcast: a higher-priority receiver can consume the message before others see
		// it.
		sendOrderedBroadcast(intent, null);
	}

	@Override
	public void onSendFileProgress(int progress) {
		// 上传文件进度，不做处理
	}

	@Override
	public void onSendUcsMessage(UcsReason reason, UcsMessage message) {
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSMESSAGE_ONSENDUCSMESSAGE );
		intent.setPackage( getPackageName() );
		
		// The sent message is wrapped the same way as a received one, so receivers read both
		// through UMessage.
		intent.putExtra( "extra_data", new UMessage( message ) );
		// reason may be null here. Then extra_data2 and extra_data3 are left out, and receivers
		// must handle missing extras.
		if( reason != null ){
			intent.putExtra( "extra_data2", reason.getReason() );
			intent.putExtra( "extra_data3", reason.getMsg() );
		}
		
		// Plain broadcast, unlike the ordered one for received messages, so no receiver can stop
		// its delivery.
		sendBroadcast( intent );
	}

	@Override
	public void onUserState(ArrayList list) {
		// The raw list must hold only UcsStatus objects, because each element is cast. Example:
		// two entries with uid "a" leave the second one in the map.
		for (int i = 0; i < list.size(); i++) {
			UcsStatus status = (UcsStatus) list.get(i);
			mapStatus.put(status.getUid(), status);
		}
		log( "ucs-onUserState", "mapStatus:"+mapStatus );
	}
	//=============================MessageListener end============================

	//=============================DTMF start============================
	@Override
	public void onDTMF(int dtmfCode) {
		log( "ucs-onDTMF", "dtmfCode:"+dtmfCode );
		Intent intent = new Intent( UcsDefineAction.ACTION_UCSCALL_ONDTMFLISTENER );
		intent.setPackage( getPackageName() );
		
		Bundle bundle = new Bundle();
		// The DTMF code goes in as an int, so receivers read it with getIntExtra or Bundle.getInt
		// under extra_data.
		bundle.putInt( "extra_data", dtmfCode );
		intent.putExtras( bundle );
		sendOrderedBroadcast(intent, null);
	}
	//=============================DTMF end============================

	private void log( String tag, String msg ){
		// Uses the class simple name as the Android log tag, and puts the tag argument in brackets
		// before the message, giving for example "[ ucs-onDTMF ] : dtmfCode:5".
		Log.d(getClass().getSimpleName(), "[ "+tag+" ] : " + msg);
	}
}
