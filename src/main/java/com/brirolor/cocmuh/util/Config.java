/*
 * Holds fixed app-wide constants that other code reads: an update location and its JSON file name,
 * advertising and SMS codes, a door-open time limit in milliseconds, and a cache folder path.
 */
package com.brirolor.cocmuh.util;

/**
 * 全局配置
 */
public class Config {
	
	public final static String UPDATE_URL = "http://updates.example/TC_Img/DevPluginFile/AppUpdate/coc_mp/";
	public final static String UPDATE_JFILE = "update.json";
	public final static String ADVERTISETYPE = "LCT2012122800006";
	public final static String SMS_ID_CODE = "5128";
	public final static int DEFAULT_AUTH_TIME = 30000;//开门时限值
	public final static String CACHE_PATH = "/TCCloud/";
}
