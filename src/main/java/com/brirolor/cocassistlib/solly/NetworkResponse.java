/*
 * Carries one network call's raw outcome to the request queue: a status code alone, downloaded
 * bytes for HTTP, or a parsed object for SOAP. The two data constructors always set the status to
 * 200.
 */
package com.brirolor.cocassistlib.solly;

/**
 * 网络请求的原始结果
 */
public class NetworkResponse {

    /**
     * HTTP状态码
     */
    public final int statusCode;

    /**
     * 下载的数据（HTTP请求）
     */
    public final byte[] data;

    /**
     * SOAP请求的结果
     */
    public final Object result;

    /**
     * 只有状态码，没有数据
     */
    public NetworkResponse(int statusCode) {
        // Data and result stay null, and dispatch turns any code outside 200–299 into ERROR_NULL.
        this(statusCode, null, null);
    }

    /**
     * 成功下载的数据
     */
    public NetworkResponse(byte[] data) {
        this(200, data, null);
    }

    /**
     * 成功的SOAP结果
     */
    public NetworkResponse(Object result) {
        this(200, null, result);
    }

    private NetworkResponse(int statusCode, byte[] data, Object result) {
        this.statusCode = statusCode;
        this.data = data;
        this.result = result;
    }
}
