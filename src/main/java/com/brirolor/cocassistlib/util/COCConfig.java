/*
 * Shared constants for the library: server address and port, unlock markers, video frame size,
 * Bluetooth unlock values and ad identifiers, all read through static fields.
 */
package com.brirolor.cocassistlib.util;

/**
 * 类:COCConfig
 * 描述:公共参数
 */
public class COCConfig {
    // 工程相关IP地址与端口
    public static final String BASE_URL = "http://api.vendor.example/";// 服务请求地址
    public static final String SERVER_IP = "api.vendor.example"; // 服务器地址
    /**
     * Unlike the other fields this is not final, so code may reassign the port at runtime and
     * later readers see the new value.
     */
    public static int SERVER_PORT = 8889; // 服务器端口
    public static final String NAME_SPACE = "www.vendor.example";// 域名
    // tcunlock标记
    public static final String TCUNLOCK = "tc_20150330_unlock";
    public static final String TCUNLOCK_RESULT = "tc_unlock_result_";
    // 视频分辨
    public static final int VIDEO_WIDTH = 480;
    /**
     * Width 480 with height 640 gives a portrait 3:4 frame.
     */
    public static final int VIDEO_HEIGHT = 640;
    // 蓝牙开锁
    public static final int BLUETOOTH_UNLOCK = 0x2d;
    public static final String BLUETOOTH_DEVICEHEAD = "U9D-H1";
    public static final String BLUETOOTH_UNLOCKSUCCESS = "unlock OK";

    /**
     * 用户相关
     */
    public static final String ANSWER = "tc_im_answer";
    /**
     * 广告相关
     */
    public static final String AD_IDOX01 = "1";
    public static final String AD_IDOX02 = "2";
}
