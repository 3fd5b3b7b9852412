/*
 * Defines the broadcast action strings shared between UcsAssistService, which sends them, and
 * receivers that filter on them. Each value is a distinct string under a common prefix and must be
 * matched exactly. Because the service limits its Intents to its own package, only components of
 * the same app receive them. Changing a value breaks any IntentFilter or manifest entry that still
 * uses the old string.
 */
package com.brirolor.cocassistlib.ucs;

/**
 * Static constants only, with no state. The extras differ by action: most use extra_data,
 * extra_data2 and extra_data3, while the incoming-call action uses the EXTRA_ keys declared in
 * UcsAssistService.
 */
public class UcsDefineAction {

	/** UCS SDK 连接监听，连接失败，失败原因 */
	public static final String ACTION_UCSCONNECT_ONCONNECTIONFAILED = "com.brirolor.ucsassistlib.action_ucsconnect_onconnectionfailed";
	/** UCS SDK 连接监听，连接成功 */
	public static final String ACTION_UCSCONNECT_ONCONNECTIONSUCCESSFUL = "com.brirolor.ucsassistlib.action_ucsconnect_onconnectionsuccessful";
	
	
	/** 通话状态获取监听：应答 - 即接通 */
	public static final String ACTION_UCSCALL_ONANSWER = "com.brirolor.ucsassistlib.action_ucscall_onanswer";
	/** 通话状态获取监听：振铃 */
	public static final String ACTION_UCSCALL_ONALERTING = "com.brirolor.ucsassistlib.action_ucscall_onalerting";
	/** 通话状态获取监听：挂断，挂断原因 */
	public static final String ACTION_UCSCALL_ONHANGUP = "com.brirolor.ucsassistlib.action_ucscall_onhangup";
	/** 通话状态获取监听：呼叫失败，附带UcsReason */
	public static final String ACTION_UCSCALL_ONDIALFAILED = "com.brirolor.ucsassistlib.action_ucscall_ondialfailed";
	/** 事件回调：回拨成功 */
	public static final String ACTION_UCSCALL_ONCALLBACKSUCCESS = "com.brirolor.ucsassistlib.action_ucscall_oncallbacksuccess";
	
	/** 来电监听 */
	public static final String ACTION_UCSCALL_ONINCOMINGCALL = "com.brirolor.ucsassistlib.action_ucscall_onincomingcall";
	/** 来电监听-音频 */
	public static final String ACTION_UCSCALL_ONINCOMINGCALL_AUDIO = "com.brirolor.ucsassistlib.action_ucscall_onincomingcall_audio";
	/** 来电监听-视频 */
	public static final String ACTION_UCSCALL_ONINCOMINGCALL_VIDEO = "com.brirolor.ucsassistlib.action_ucscall_onincomingcall_video";
	
	/** 按键信号接收 */
	public static final String ACTION_UCSCALL_ONDTMFLISTENER = "com.brirolor.ucsassistlib.action_ucscall_ondtmflistener";
	
	/** 用户状态回调事件 */
	public static final String ACTION_UCSMESSAGE_ONUSERSTATE = "com.brirolor.ucsassistlib.action_ucsmessage_onuserstate";
	/** 上传文件进度百分比 */
	public static final String ACTION_UCSMESSAGE_ONSENDFILEPROGRESS = "com.brirolor.ucsassistlib.action_ucsmessage_onsendfileprogress";
	/** 文件下载进度 */
	public static final String ACTION_UCSMESSAGE_ONDOWNLOADATTACHEDPROGRESS = "com.brirolor.ucsassistlib.action_ucsmessage_ondownloadattachedprogress";
	/** 消息发送监听 */
	public static final String ACTION_UCSMESSAGE_ONSENDUCSMESSAGE = "com.brirolor.ucsassistlib.action_ucsmessage_onsenducsmessage";
	/** 消息接收监听 */
	public static final String ACTION_UCSMESSAGE_ONRECEIVEUCSMESSAGE = "com.brirolor.ucsassistlib.action_ucsmessage_onreceiveucsmessage";
	
	
	
	/** 采集摄像头数据时的监听 */
	public static final String ACTION_UCSCALL_VIDEOCAPTURE= "com.brirolor.ucsassistlib.action_ucscall_videocapture";
}
