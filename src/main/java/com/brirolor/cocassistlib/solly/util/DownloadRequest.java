/*
 * GET request that stores the downloaded bytes at a local path. The constructor builds a
 * DownloadCache holding the URL, path, File and this request. parseNetworkResponse writes the
 * response bytes to that file and returns either the cache or an error. deliverResponse then
 * passes the cache to the success listener.
 */
package com.brirolor.cocassistlib.solly.util;

import com.brirolor.cocassistlib.solly.NetworkResponse;
import com.brirolor.cocassistlib.solly.Request;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载图片、文件的请求与响应
 */
public class DownloadRequest extends Request<DownloadRequest.DownloadCache> {

    /**
     * 包装DownloadCache类，便于处理各类情况下的回调情况
     */
    public class DownloadCache {
        /**
         * Package-private, so parseNetworkResponse reads file directly.
         */
        String url, path;
        File file;
        Request<?> request;

        public DownloadCache(String url, String path, Request<?> request) {
            this.url = url;
            this.path = path;
            this.request = request;
            // Only builds a File object; nothing touches the disk until the response is parsed.
            this.file = new File(path);
        }

        public File getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public Request<?> getRequest() {
            return request;
        }

        public String getPath() {
            return path;
        }
    }

    private Response.Listener<DownloadCache> mResponseListener;
    private DownloadCache mRequestCache;

    public DownloadRequest(String url, String path, Response.Listener<DownloadCache> responseListener, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        // Built once, so every delivery hands over the same cache object.
        mRequestCache = new DownloadCache(url, path, this);
        this.mResponseListener = responseListener;
    }

    @Override
    protected Response<DownloadCache> parseNetworkResponse(NetworkResponse response) throws SolleyException {
        FileOutputStream fos = null;
        try {
            if (!mRequestCache.file.exists()) {
                mRequestCache.file.createNewFile();
            }
            // Opening without append truncates any existing file, so the download replaces its old
            // contents.
            fos = new FileOutputStream(mRequestCache.file);
            fos.write(response.data);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return Response.error(new SolleyException(SolleyException.ErrorEnum.ERROR_NULL, e));
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a failed download does not leave bad data at the
            // path.
            if (mRequestCache.file.exists()) {
                mRequestCache.file.delete();
            }
            return Response.error(new SolleyException(SolleyException.ErrorEnum.ERROR_NULL, e));
        } finally {
            if (fos != null) {
                try {
                    // A failed close is only printed and does not change the result returned.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Response.success(mRequestCache);
    }

    @Override
    protected void deliverResponse(DownloadCache response) {
        mResponseListener.onResponse(response);
    }

}
