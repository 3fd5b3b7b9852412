/*
 * Abstract base for one network call, queued by RequestQueue and ordered by priority and then by
 * sequence number. Subclasses must implement parseNetworkResponse, which turns a NetworkResponse
 * into a Response, and deliverResponse, which hands the result on. Failures go to the error
 * listener given to the constructor. The SOAP, parameter, header and file hooks return defaults
 * that the Network classes read, so a subclass overrides only the hooks its transport uses.
 * setSequence must run before getSequence or compareTo.
 */
package com.brirolor.cocassistlib.solly;

import com.brirolor.cocassistlib.solly.util.SolleyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

/**
 * 网络请求抽象接口
 */
public abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * 任务优先级
     */
    public enum Priority {
        /**
         * compareTo uses declaration order through ordinal(), so later constants are taken first
         * and reordering these changes queue order.
         */
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * 默认的请求参数编码
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * 调试标志
     */
    private Boolean mIsDeBug = true;
    /**
     * 用于撤销标志
     */
    private boolean mCanceled = false;
    /**
     * 是否是第一次
     */
    private boolean mIsFirstRequest = true;

    /**
     * 任务序号
     */
    private Integer mSequence;

    /**
     * 请求队列
     */
    private RequestQueue mRequestQueue;

    /**
     * 用户数据
     */
    private Object mTag;

    /**
     * 网络请求方式
     */
    private final int mMethod;
    /**
     * 网络请求地址
     */
    private final String mUrl;
    /**
     * 错误回调方法
     */
    private final Response.ErrorListener mErrorListener;

    protected abstract void deliverResponse(T t);

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response) throws SolleyException;

    /**
     * 网络请求方式
     */
    public interface Method {
        /**
         * Only the value is stored; which Network runs the call is not chosen from it here.
         */
        int SOAP = 0;
        int GET = 1;
        int POST = 2;
    }

    /**
     * The error listener is called without a null check in deliverError, so it must be given
     * whenever errors can be delivered.
     */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.mMethod = method;
        this.mUrl = url;
        this.mErrorListener = errorListener;
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }


    /**
     * Sets the sequence number of this request.  Used by {@link RequestQueue}.
     */
    public final Request<?> setSequence(int sequence) {
        mSequence = sequence;
        return this;
    }

    /**
     * Returns the sequence number of this request.
     */
    public final int getSequence() {
        // mSequence stays null until setSequence runs, so this fails fast rather than unboxing
        // null.
        if (mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return mSequence;
    }

    /**
     * Returns the URL of this request.
     */
    public String getOriginUrl() {
        return mUrl;
    }

    /**
     * 获取当前请求的HTTP方法.
     *
     * @see Method
     */
    public int getMethod() {
        return mMethod;
    }

    /**
     * 设置是否为调试模式（Debug模式内部打印进Log）
     */
    public Request<T> setIsDebug(Boolean isdebug) {
        // The flag also goes to SolleyLog through a static call, not to this request alone.
        mIsDeBug = isdebug;
        SolleyLog.setInDebugMode(mIsDeBug);
        return this;
    }

    /**
     * 判断是否为调试模式
     */
    public boolean getIsDebug() {
        return mIsDeBug;
    }

    /**
     * 标记此请求被取消
     */
    public void cancel() {
        mCanceled = true;
    }

    /**
     * 任务完成后删除请求
     */
    protected void finish(final String tag) {
        // Removal needs a queue set through setRequestQueue; without one, finishing does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
    }

    /**
     * 判断该请求是否被取消
     *
     * @return true：请求被取消
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 判断是否是第一次任务
     *
     * @return true：是第一次任务
     */
    public boolean getIsFirstRequest() {
        return mIsFirstRequest;
    }

    /**
     * 设置是否为第一次任务
     *
     * @param isFirstRequest true：第一次任务
     */
    public void setIsFirstRequest(boolean isFirstRequest) {
        mIsFirstRequest = isFirstRequest;
    }

    /**
     * 设置任务请求队列
     */
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
        return this;
    }

    /**
     * 设置当前请求的数据
     */
    public Request<?> setTag(Object tag) {
        this.mTag = tag;
        return this;
    }

    /**
     * 得到当前请求设置的tag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 判断是否是SOAP/Dotnet Server
     *
     * @return true：是，false：否
     */
    public boolean getIsDotNet() {
        // Returns true unless overridden, and SoapNetwork copies it into the envelope's dotNet
        // flag.
        return true;
    }

    /**
     * 获取实现的SOAPMethod 方法名
     */
    public String getMethodName() {
        return null;
    }

    /**
     * 获取实现的SOAPMethod 命名空间
     */
    public String getNameSpace() {
        return null;
    }

    /**
     * 获取实现的SOAPMethod Action名
     */
    public String getAction() {
        // Builds the same namespace + "/" + method string that SoapNetwork sends as the action,
        // e.g. "ns" and "Login" give "ns/Login"; with neither hook overridden it gives
        // "null/null".
        return getNameSpace() + "/" + getMethodName();
    }

    /**
     * 同步上传图片方法
     *
     * @return FileInputStream
     * @throws FileNotFoundException 异常
     */
    public FileInputStream getFileInputStream() throws FileNotFoundException {
        // UploadNetwork sends this stream as the POST body and takes the body length from its
        // channel size, so upload requests must override it.
        return null;
    }

    public OutputStream getOutputStream() throws FileNotFoundException {
        return null;
    }

    /**
     * 获取网络请求参数
     */
    public Map<String, Object> getParams() throws SolleyException {
        // SoapNetwork skips a null map, but UploadNetwork calls isEmpty on it directly, so
        // requests sent through UploadNetwork must return a map.
        return null;
    }

    /**
     * 下载文件参数
     *
     * @return Map<String, File>
     * @throws SolleyException 异常
     */
    public Map<String, File> getFileParams() throws SolleyException {
        return null;
    }

    /**
     * 获取请求头
     */
    public Map<String, String> getHeaders() throws SolleyException {
        // An empty map makes SoapNetwork send no extra headers.
        return Collections.emptyMap();
    }

    /**
     * 返回参数编码值
     */
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * Log打印
     */
    public void addDebug(String tip, String log) {
        SolleyLog.d(getClass().getSimpleName(), tip, log);
    }

    /**
     * 网络错误解析
     */
    protected SolleyException parseNetworkError(SolleyException error) {
        return error;
    }

    /**
     * 消息传给UI线程
     */
    protected void deliverError(SolleyException error) {
        mErrorListener.onErrorResponse(error);
    }

    /**
     * 对比两个请求的优先级
     */

    @Override
    public int compareTo(Request<T> other) {
        // Higher priority sorts first: this HIGH (2) against other NORMAL (1) gives 1 - 2 = -1, so
        // this comes first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // 如果当前的 requests 有同等的优先级, 则会使得他们先到的先出.
        return left == right ?
                this.mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
    }

    /**
     * 执行网络请求
     */
    public void execute(RequestQueue requestQueue) {
        // The request queue does the rest; this only adds the request to it.
        requestQueue.add(this);
    }
}
