package com.brirolor.cocassistlib.solly;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 执行网络请求的接口
 */
public interface Network {

    /**
     * 同步执行请求
     */
    NetworkResponse performRequest(Request<?> request) throws IOException, XmlPullParserException, SolleyException;
}
