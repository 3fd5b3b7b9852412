/*
 * Saves and reads a few user settings in the app's default SharedPreferences through static
 * methods that each take a Context. The settings are the account and password, the Bluetooth
 * unlock state and threshold, and whether video is available. Every setter opens an editor and
 * commits at once, and every getter supplies its own default, so callers never need to check that
 * a key exists.
 */
package com.brirolor.cocmuh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 配置缓存工具
 *
 */
public class SPU {

	/**
	 * These keys are the only names written to the shared preferences file, so changing one makes
	 * earlier saved values unreadable under the new name.
	 */
	private final static String KEY_TCC_ACCOUNT = "tccAccount";
	private final static String KEY_TCC_PWD = "tccPassword";
	private final static String KEY_TCC_VIDEOABLE = "videoable";
	private final static String KEY_TCC_BTVALUE = "bt_value";
	private final static String KEY_TCC_BTUNLOCKSTAT = "bt_unlock_state";
	/**
	 * 保存TCC账号密码
	 * @param context
	 * @param account
	 * @param pwd
	 */
	public static void setTCCAccountPwd(Context context, String account, String pwd){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both values go through one editor, so the single commit stores account and password
		// together.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_TCC_ACCOUNT, account);
		editor.putString(KEY_TCC_PWD, pwd);
		// commit writes synchronously and returns a success flag that is ignored here.
		editor.commit();
	}
	
	/**
	 * 删除TCC账号密码
	 * @param context
	 */
	public static void removeAccountPwd(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(KEY_TCC_ACCOUNT);
		editor.remove(KEY_TCC_PWD);
		// Removing a key that was never stored does nothing, so calling this twice causes no
		// error.
		editor.commit();
	}
	
	
	/**
	 * 删除TCC密码
	 * @param context
	 */
	public static void removePwd(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the password is cleared; getTCCAccount still returns the saved account afterwards.
		editor.remove(KEY_TCC_PWD);
		editor.commit();
	}
	
	
	/**
	 * 取出TCC账号
	 * @param context
	 * @return
	 */
	public static String getTCCAccount(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null if the account was never saved or was removed.
		return prefs.getString(KEY_TCC_ACCOUNT, null);
	}
	
	/**
	 * 取出TCC密码
	 * @param context
	 * @return
	 */
	public static String getTCCPwd(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(KEY_TCC_PWD, null);
	}
	/**
	 * 获取蓝牙开门状态
	 * @param context
	 * @return
	 */
	public static String getBTUnlockState(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The state is stored as the text "true" or "false", not as a boolean, and reads as
		// "false" until setBTUnlockState is first called.
		return prefs.getString(KEY_TCC_BTUNLOCKSTAT, "false");
	}
	/**
	 * 设置蓝牙开门状态
	 * @param context
	 * @param isOpen
	 */
	public static void setBTUnlockState(Context context, boolean isOpen){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// String.valueOf turns the flag into "true" or "false", the same text that
		// getBTUnlockState returns.
		editor.putString(KEY_TCC_BTUNLOCKSTAT, String.valueOf(isOpen));
		editor.commit();
	}

	/**
	 * 获取蓝牙开门阀值
	 * @param context
	 * @return
	 */
	public static int getBTvalue(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no threshold has been saved yet.
		return prefs.getInt(KEY_TCC_BTVALUE, -1);
	}

	/**
	 * 保存蓝牙开门阀值
	 * @param context
	 * @param BTvalue
	 */
	public static void setBTvalue(Context context, int BTvalue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_TCC_BTVALUE, BTvalue);
		editor.commit();
	}

	/**
	 * 获取视频可用状态
	 * @param context
	 * @return
	 */
	public static String getVideoable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads as "true" until a value is saved; setVideoable stores whatever text it is given,
		// without checking it.
		return prefs.getString(KEY_TCC_VIDEOABLE, "true");
	}

	/**
	 * 设置视频可用
	 * @param context
	 * @param isVideoable
	 */
	public static void setVideoable(Context context, String isVideoable) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_TCC_VIDEOABLE, isVideoable);
		editor.commit();
	}
}
