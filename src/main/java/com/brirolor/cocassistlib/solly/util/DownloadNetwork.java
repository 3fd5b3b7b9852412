/*
 * Fetches the request URL through HttpURLConnection and reads the whole body into memory in 1 KB
 * chunks. It then returns the bytes in a NetworkResponse for a 2xx status. Any other status gives
 * a response holding only the code. The connection is disconnected on every path.
 */
package com.brirolor.cocassistlib.solly.util;

import com.brirolor.cocassistlib.solly.Network;
import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.SolleyException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

/**
 *SDK中通用的HTTP网络请求操作类
 */
public class DownloadNetwork implements Network {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int CONN_TIMEOUT = 15000;

    public DownloadNetwork() {
    }

    /**
     * 同步执行HTTP请求方法
     * @param request 请求参数对象
     * @return HTTP操作的返回结果
     * @throws IOException 抛出异常
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws IOException, XmlPullParserException, SolleyException {
        HttpURLConnection connection = null;
        InputStream bis = null;
        String reqUri = request.getOriginUrl();
        ByteArrayOutputStream bos = null;
        try {
            addDebug("download-request-url :", "String :" + reqUri);
            URL url = new URL(reqUri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONN_TIMEOUT);// 设置连接超时
            connection.setReadTimeout(CONN_TIMEOUT);// 设置读数据超时
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] data = new byte[1024];
            int lengthRead;
            try {
                // The body is read before the status code is checked, so it is fully buffered
                // first.
                bis = connection.getInputStream();
                bos = new ByteArrayOutputStream();
                while ((lengthRead = bis.read(data)) != -1) {
                    bos.write(data, 0, lengthRead);
                }
            } finally {
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // below still returns the read bytes.
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }

            int responseCode = connection.getResponseCode();
            addDebug("download-response-result :", "success responseCode :" + responseCode);
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            if (responseCode == -1) {
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            NetworkResponse response;
            // For example, 404 gives NetworkResponse(404) with no data, and 200 gives the buffered
            // bytes.
            if (responseCode < 200 || responseCode > 299) {
                response = new NetworkResponse(responseCode);
            } else {
                response = new NetworkResponse(bos.toByteArray());
            }
            return response;
        } finally {
            // Runs after the return value is built and on any exception, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Log打印
     */
    public void addDebug(String tip, String log) {
        SolleyLog.d(getClass().getSimpleName(), tip, log);
    }
}
