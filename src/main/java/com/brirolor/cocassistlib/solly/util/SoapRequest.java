/*
 * Base for SOAP calls: a subclass supplies parseSoapResult, and this class gives the SOAP network
 * its namespace, method name, parameters and optional sign header. It wraps the parsed value as a
 * success and passes it to the listener, which the queue calls on the main thread. Parameters and
 * sign should be set before the request is added, since they are read when the request runs.
 */
package com.brirolor.cocassistlib.solly.util;

import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * SOAP请求：按顺序保存参数，签名作为Cur_Sign请求头发送，结果交给parseSoapResult解析
 */
public abstract class SoapRequest<T> extends Request<T> {

    private final String mNameSpace;
    private final String mMethodName;
    private final Response.Listener<T> mListener;
    /**
     * 请求参数（按加入顺序）
     */
    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
    /**
     * 请求签名，为null时不发送请求头
     */
    private String mSign;

    public SoapRequest(String url, String nameSpace, String methodName,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.SOAP, url, errorListener);
        mNameSpace = nameSpace;
        mMethodName = methodName;
        mListener = listener;
    }

    @Override
    public String getMethodName() {
        return mMethodName;
    }

    @Override
    public String getNameSpace() {
        return mNameSpace;
    }

    /**
     * 添加请求参数
     */
    public void setRequestParams(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * 设置请求签名（Cur_Sign请求头）
     */
    public void setRequestSign(String sign) {
        mSign = sign;
    }

    @Override
    public Map<String, Object> getParams() throws SolleyException {
        // The live map is returned, not a copy, so later setRequestParams calls are still seen.
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws SolleyException {
        if (mSign == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cur_Sign", mSign);
    }

    /**
     * 解析SOAP结果（Method + Result 元素）
     */
    public abstract T parseSoapResult(SoapObject object) throws SolleyException;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) throws SolleyException {
        // A result that is not a SoapObject throws ClassCastException here, which dispatch reports
        // as ERROR_NULL.
        return Response.success(parseSoapResult((SoapObject) response.result));
    }

    @Override
    protected void deliverResponse(T t) {
        mListener.onResponse(t);
    }
}
