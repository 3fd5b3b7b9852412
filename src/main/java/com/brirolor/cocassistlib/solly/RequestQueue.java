/*
 * Runs requests one at a time on a single background thread and hands each outcome to the main
 * thread. add stamps a request with this queue and a rising sequence number, then puts it in a
 * priority queue. The dispatcher takes requests in the order Request's comparison gives and picks
 * a Network by method. It turns every failure into a SolleyException and posts the result or error
 * to a main-looper Handler, where the request's listener runs and the request is finished. start
 * must be called before anything that was added can run.
 */
package com.brirolor.cocassistlib.solly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirolor.cocassistlib.solly.util.DownloadNetwork;
import com.brirolor.cocassistlib.solly.util.SoapNetwork;
import com.brirolor.cocassistlib.solly.util.UploadNetwork;

import java.io.IOException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求队列：一个分发线程按优先级（同级按序号）执行请求，结果在主线程回调
 */
public class RequestQueue {

    /**
     * 任务序号生成器
     */
    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    /**
     * 等待执行的请求
     */
    private final PriorityBlockingQueue<Request<?>> mQueue = new PriorityBlockingQueue<Request<?>>();

    private final Network mSoapNetwork = new SoapNetwork();
    private final Network mDownloadNetwork = new DownloadNetwork();
    private final Network mUploadNetwork = new UploadNetwork();

    /**
     * 主线程Handler，用于回调结果
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * Set by start; a thread that has ended is replaced on the next start.
     */
    private Thread mDispatcher;

    /**
     * @param context 应用上下文（与Volley的接口一致；队列本身不需要它）
     */
    public RequestQueue(Context context) {
    }

    /**
     * 启动分发线程（已启动时不做任何事）
     */
    public synchronized void start() {
        // Checking isAlive lets start revive a dispatcher that was interrupted, while a repeated
        // call on a live one adds no second thread.
        if (mDispatcher != null && mDispatcher.isAlive()) {
            return;
        }
        mDispatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Request<?> request;
                    try {
                        request = mQueue.take();
                    } catch (InterruptedException e) {
                        // Interruption is the only way this loop ends.
                        return;
                    }
                    dispatch(request);
                }
            }
        }, "SolleyDispatcher");
        // As a daemon, the dispatcher does not keep the process alive on its own.
        mDispatcher.setDaemon(true);
        mDispatcher.start();
    }

    /**
     * 加入请求
     */
    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        // incrementAndGet starts at 1, so each request gets a distinct, rising number for ordering
        // requests of equal priority.
        request.setSequence(mSequenceGenerator.incrementAndGet());
        request.addDebug("add-request", request.getOriginUrl());
        mQueue.add(request);
        return request;
    }

    /**
     * 请求完成（或被取消）后移出队列
     */
    public void finish(Request<?> request) {
        mQueue.remove(request);
    }

    /**
     * 在分发线程中执行一个请求，并把结果交给主线程
     */
    private <T> void dispatch(final Request<T> request) {
        // A request canceled while it waited is finished without any network call.
        if (request.isCanceled()) {
            request.finish("canceled-before-dispatch");
            return;
        }
        T result = null;
        SolleyException error = null;
        try {
            // getNetwork is inside the try, so an unknown method arrives as an ordinary error.
            // Example: NetworkResponse(404) fails the check below and becomes ERROR_NULL with the
            // message "Empty result, status code 404".
            NetworkResponse networkResponse = getNetwork(request).performRequest(request);
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                throw new SolleyException(SolleyException.ErrorEnum.ERROR_NULL,
                        "Empty result, status code " + networkResponse.statusCode);
            }
            Response<T> response = request.parseNetworkResponse(networkResponse);
            if (response != null && response.error != null) {
                throw response.error;
            }
            // A null response, or a success whose result is null, is also reported as ERROR_NULL.
            if (response == null || response.result == null) {
                throw new SolleyException(SolleyException.ErrorEnum.ERROR_NULL, "Empty result");
            }
            result = response.result;
        } catch (SolleyException e) {
            error = e;
        } catch (IOException e) {
            error = new SolleyException(SolleyException.ErrorEnum.ERROR_CONNECT, e);
        } catch (XmlPullParserException e) {
            error = new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, e);
        } catch (RuntimeException e) {
            error = new SolleyException(SolleyException.ErrorEnum.ERROR_NULL, e);
        }
        if (error != null) {
            request.addDebug("request-error", error.getErrorCode() + " : " + error.getMessage());
            // The request may replace the error before delivery; the debug entry above keeps the
            // original code and message.
            error = request.parseNetworkError(error);
        }
        deliver(request, result, error);
    }

    /**
     * 在主线程回调结果或错误
     */
    private <T> void deliver(final Request<T> request, final T result, final SolleyException error) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because a cancel can arrive while the outcome waits on the main
                // looper.
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                    return;
                }
                try {
                    if (error == null) {
                        request.deliverResponse(result);
                    } else {
                        request.deliverError(error);
                    }
                } finally {
                    request.finish("done");
                }
            }
        });
    }

    /**
     * 按请求方式选择网络
     */
    private Network getNetwork(Request<?> request) throws SolleyException {
        switch (request.getMethod()) {
            case Request.Method.SOAP:
                return mSoapNetwork;
            case Request.Method.GET:
                return mDownloadNetwork;
            case Request.Method.POST:
                return mUploadNetwork;
            default:
                throw new SolleyException(SolleyException.ErrorEnum.ERROR_NULL,
                        "Unknown request method " + request.getMethod());
        }
    }
}
