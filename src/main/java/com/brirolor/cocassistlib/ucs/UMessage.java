/*
 * Copies each field of an SDK UcsMessage into a Serializable holder so a message can be put in an
 * Intent as an extra. The constructor takes every value from the matching UcsMessage getter. After
 * that, the fields are plain properties that receivers read, or replace, through the getters and
 * setters.
 */
package com.brirolor.cocassistlib.ucs;

import com.yzx.tcp.packet.UcsMessage;

import java.io.Serializable;

/**
 * UcsMessage简化类，可序列化后放入Intent
 * @see com.yzx.tcp.packet.UcsMessage
 *
 */
public class UMessage implements Serializable {
	
	/**
	 * Fixed stream version: if it changes, an instance serialized under the old value fails to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 3627634152644406732L;
	/**
	 * 接收方号码
	 */
	private String touid;
	/**
	 * msg 内容
	 */
	private String msg;
	/**
	 * 消息ID
	 */
	private String msgId;
	/**
	 * 取自UcsMessage.getExtra_mime()
	 */
	private int extra_mine;
	/**
	 * 消息类型
	 */
	private int type;
	/**
	 * 发送方号码
	 */
	private String formuid;
	/**
	 * 上传文件的文件名
	 */
	private String fileName;
	/**
	 * 上传文件的大小
	 */
	private String fileSize;
	/**
	 * 发送结果
	 */
	private int sendSuccess;
	/**
	 * 当前时间
	 */
	private String currentTime;
	
	/**
	 * uMsg must not be null, because its first getter call would throw a NullPointerException.
	 * Only String and int values are stored, so the object stays serializable without the SDK type
	 * itself being Serializable.
	 */
	public UMessage( UcsMessage uMsg ){
		this.touid = uMsg.getTouid();
		this.msg = uMsg.getMsg();
		this.msgId = uMsg.getMsgId();
		this.extra_mine = uMsg.getExtra_mime();
		this.type = uMsg.getType();
		this.formuid = uMsg.getFormuid();
		this.fileName = uMsg.getFileName();
		this.fileSize = uMsg.getFileSize();
		this.sendSuccess = uMsg.getSendSuccess();
		this.currentTime = uMsg.getCurrentTime();
	}
	
	public String getTouid() {
		return touid;
	}
	public void setTouid(String touid) {
		this.touid = touid;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public int getExtra_mine() {
		return extra_mine;
	}
	public void setExtra_mine(int extra_mine) {
		this.extra_mine = extra_mine;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFormuid() {
		return formuid;
	}
	public void setFormuid(String formuid) {
		this.formuid = formuid;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public int getSendSuccess() {
		return sendSuccess;
	}
	public void setSendSuccess(int sendSuccess) {
		this.sendSuccess = sendSuccess;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	
	

}
