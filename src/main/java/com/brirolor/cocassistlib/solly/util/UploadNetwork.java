/*
 * Uploads the request's file stream as a raw application/octet-stream POST body through Apache
 * HttpClient. Parameters are URL-encoded into the query string first. Connect and socket timeouts
 * are 10 seconds. The returned NetworkResponse carries only the status code. A new client is made
 * per call and shut down afterwards.
 */
package com.brirolor.cocassistlib.solly.util;

import com.brirolor.cocassistlib.solly.Network;
import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.SolleyException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于上传图片网路请求操作类
 *
 */
public class UploadNetwork implements Network {
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int CONN_TIMEOUT = 10000;

    public UploadNetwork() {
    }

    /**
     * 同步执行HTTP请求方法
     *
     * @param request 请求参数对象
     * @return HTTP操作的返回结果
     * @throws IOException 抛出异常
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws IOException, XmlPullParserException, SolleyException {
        String reqUri = request.getOriginUrl();

        // getParams must return a non-null map here; an empty map leaves the URL unchanged.
        if (!request.getParams().isEmpty()) {
            StringBuffer sb = new StringBuffer();
            // Puts '&' before every parameter except the first.
            boolean bFirstParam = true;
            for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
                if (!bFirstParam) {
                    sb.append('&');
                } else {
                    bFirstParam = false;    // 第一个参数
                }
                // Keys and values are URL-encoded as UTF-8. Example: id=5 and name="a b" give
                // "<url>?id=5&name=a+b", in map iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=");
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                addDebug("upload-request-params:", entry.getKey() + " : " + entry.getValue());
            }
            // The query is appended after '?' to the URL as given.
            reqUri = reqUri + "?" + sb;
        }
        HttpPost httpPost = new HttpPost(reqUri);
        httpPost.setHeader("Content-Type", "application/octet-stream");

        // The channel size is the file size in bytes, used as the entity length.
        InputStreamEntity reqEntity = new InputStreamEntity(request.getFileInputStream(), request.getFileInputStream().getChannel().size());
        httpPost.setEntity(reqEntity);

        // A new client per call, so no connections are shared between uploads.
        HttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        //设置网络超时参数
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, CONN_TIMEOUT);

        try {
            HttpResponse response = httpClient.execute(httpPost);
            int responseCode = response.getStatusLine().getStatusCode();
            addDebug("upload-response-result :", "success responseCode :" + responseCode);
            if (responseCode == -1) {
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            NetworkResponse nResponse;
            // Both branches keep only the status code, so a successful upload returns no body
            // data.
            if (responseCode < 200 || responseCode > 299) {// 200==success  >299时为失败
            	nResponse = new NetworkResponse(responseCode);
            } else {
            	nResponse = new NetworkResponse(responseCode);
            }
            return nResponse;
        } finally {
            // Runs on success and on exception, freeing the request and the client's connections.
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Log打印
     */
    public void addDebug(String tip, String log) {
        SolleyLog.d(getClass().getSimpleName(), tip, log);
    }

}
