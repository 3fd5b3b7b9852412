/*
 * Builds a queue and starts its dispatcher at once; requests added to an unstarted queue never
 * run.
 */
package com.brirolor.cocassistlib.solly.util;

import android.content.Context;

import com.brirolor.cocassistlib.solly.RequestQueue;

/**
 * 请求队列的创建入口
 */
public class Solley {

    /**
     * 创建并启动一个请求队列
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(context);
        queue.start();
        return queue;
    }
}
