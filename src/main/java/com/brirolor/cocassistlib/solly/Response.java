/*
 * Holds what parseNetworkResponse produced, either a result or an error. The private constructor
 * means instances come only from the two factories. The nested listeners are how a request's owner
 * receives the outcome.
 */
package com.brirolor.cocassistlib.solly;

/**
 * 网络请求的解析结果：成功的结果或错误
 */
public class Response<T> {

    /**
     * 成功结果回调
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * 错误回调
     */
    public interface ErrorListener {
        void onErrorResponse(SolleyException exception);
    }

    /**
     * 解析后的结果，出错时为null
     */
    public final T result;

    /**
     * 错误，成功时为null
     */
    public final SolleyException error;

    private Response(T result, SolleyException error) {
        this.result = result;
        this.error = error;
    }

    /**
     * 成功的结果
     */
    public static <T> Response<T> success(T result) {
        // dispatch treats success(null) as ERROR_NULL.
        return new Response<T>(result, null);
    }

    /**
     * 失败的结果
     */
    public static <T> Response<T> error(SolleyException error) {
        return new Response<T>(null, error);
    }
}
