/*
 * Holds the action strings that the app's broadcasts carry, and the permission a sender must hold.
 * TCMHService registers its receiver for these actions under PERMISSION_BROADCAST, so a broadcast
 * reaches that receiver only if its sender holds the permission.
 */
package com.brirolor.cocmuh.receiver;

/**
 * 广播发送的Acion
 *
 */
public class ReceiverAction 
{
	/** 接收demo绑定与解绑的广播接收 **/
	public final static String ACTION_BROADCASE_BAIDU_BIND="com.brirolor.cocu9h.action.baidu_bind";
	public final static String ACTION_BROADCASE_BAIDU_UNBIND="com.brirolor.cocu9h.action.baidu_unbind";
	/** 接收demo消息的广播接收 **/
	public final static String ACTION_BROADCASE_BAIDU_MESSAGE="com.brirolor.cocu9h.action.baidu_message";
	
	/** 启动蓝牙开门的广播 **/
	public final static String ACTION_BROADCAST_OPEN_BTUNLOCK="com.brirolor.cocu9h.action.bt_unlock.open";
	/** 关闭蓝牙开门的广播 **/
	public final static String ACTION_BROADCAST_CLOSE_BTUNLOCK="com.brirolor.cocu9h.action.bt_unlock.close";

	/** What a sender needs to reach the app's receivers: signature level, so only this app holds it **/
	public final static String PERMISSION_BROADCAST="com.brirolor.cocmuh.permission.BROADCAST";
}
