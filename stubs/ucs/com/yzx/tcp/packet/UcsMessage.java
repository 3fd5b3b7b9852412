// Part of a plain stand-in for the UCS SDK (not served by any registry here): an IM message as the SDK reports it.
package com.yzx.tcp.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IM message. extra_mime is its kind (1 text, 2 image, 3 audio, 4 video), type its
 * direction (0 received, 1 sent) and sendSuccess its send state (0 sending, 1 sent, 2 failed).
 */
public class UcsMessage {

	private final String msgId;
	private final String formuid;
	private final String touid;
	private final String msg;
	private final int extra_mime;
	private final int type;
	private final String fileName;
	private final String fileSize;
	private final int sendSuccess;
	private final String currentTime;

	public UcsMessage(String msgId, String formuid, String touid, String msg, int extra_mime, int type,
			String fileName, String fileSize, int sendSuccess, String currentTime) {
		this.msgId = msgId;
		this.formuid = formuid;
		this.touid = touid;
		this.msg = msg;
		this.extra_mime = extra_mime;
		this.type = type;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.sendSuccess = sendSuccess;
		this.currentTime = currentTime;
	}

	public String getMsgId() {
		return msgId;
	}

	/** The sender's client id. */
	public String getFormuid() {
		return formuid;
	}

	/** The receiver's client id. */
	public String getTouid() {
		return touid;
	}

	public String getMsg() {
		return msg;
	}

	public int getExtra_mime() {
		return extra_mime;
	}

	public int getType() {
		return type;
	}

	/** The attachment's file name (null for a text message). */
	public String getFileName() {
		return fileName;
	}

	/** The attachment's size in KB (null for a text message). */
	public String getFileSize() {
		return fileSize;
	}

	public int getSendSuccess() {
		return sendSuccess;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	/** The message's fields as a JSON object text (null fields left out). */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("msgId", msgId);
			json.put("formuid", formuid);
			json.put("touid", touid);
			json.put("msg", msg);
			json.put("extra_mime", extra_mime);
			json.put("type", type);
			json.put("fileName", fileName);
			json.put("fileSize", fileSize);
			json.put("sendSuccess", sendSuccess);
			json.put("currentTime", currentTime);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
