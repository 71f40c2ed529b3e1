/*
 * Runs a background thread that drains a queue of ResponseInterceptor requests and hands each one
 * to a listener held only weakly, so the handler stops itself once the listener is collected. The
 * constructor starts the thread only for a non-null listener. run polls the queue every 200 ms
 * while it is empty, takes the head under the queue lock, and calls accept then onResponse, or
 * onError with this handler when an exception occurs. release empties the queue and clears
 * running, which ends the loop; when the loop ends because the listener was collected, it also
 * logs the creation stack as a leak warning.
 */
package com.elveza.android.trade.model;

import android.util.Log;

import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class HttpHandler extends BaseTradeRequest implements Runnable {

    private LogHelper.LogUtils.Logger logger = LogHelper.LogUtils.getLogger("HttpHandler"+hashCode());

    private String url;
    private volatile boolean running = false;

    /**
     * Weak, so the handler does not keep the listener alive; a cleared reference is how the loop
     * learns to stop.
     */
    private WeakReference<TradeResponseListener> listenerRef = null;

    private Vector<ResponseInterceptor> requestQueue = new Vector<ResponseInterceptor>();

    private String creationStack = "";

    private ResponseInterceptor currentRequest = null;

    private TradeResponse pendingResult = null;


    public HttpHandler(TradeResponseListener listener) {
        listenerRef = new WeakReference<TradeResponseListener>(listener);
        running = true;
        //记录创建HttpHandler的堆栈，用于检查是否存在内存泄漏
        creationStack = Log.getStackTraceString(new Exception());
        if (listener != null) {
            // With a null listener no thread is started.
            new Thread(this, "em-HttpHandler").start();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public void run() {
        while (running) {
            try {
                if (listenerRef != null && listenerRef.get() == null) {
                    release(true);
                    return;
                }
                // The size is checked again inside the lock because release can empty the queue
                // between the two checks.
                if (requestQueue.size() > 0) {
                    synchronized (requestQueue) {
                        if (requestQueue.size() > 0) {
                            currentRequest = requestQueue.elementAt(0);
                            requestQueue.removeElementAt(0);
                        }
                    }
                } else {
                    //队列为空时休眠后再检查
                    Thread.sleep(200);
                    continue;
                }
                if (listenerRef != null) {
                    TradeResponseListener listener = listenerRef.get();
                    if (listener == null) {
                        release(true);
                        return;
                    }
                    if (listener.accept(currentRequest)) {
                        listener.onResponse(pendingResult);
                    }
                }
                // Cleared after each request so that no result carries over to the next one.
                pendingResult = null;
            } catch (Exception e) {
                logger.error(e,e);
                e.printStackTrace();
                if (listenerRef == null) continue;
                TradeResponseListener listener = listenerRef.get();
                if (listener != null) {
                    if(listener.accept(currentRequest)){
                        if(currentRequest != null){
                            // The failing request's URL is copied onto the handler before onError,
                            // which receives the handler itself.
                            setUrl(currentRequest.getUrl());
                        }
                        listener.onError(e,this);
                    }
                }else{
                    release(true);
                    return;
                }
            }
        }
    }

    /**
     * 调用这个函数会清空请求队列并结束线程；
     * 鉴于catch出错里面包含这个函数，这个函数不能包含异常抛出，因为整个线程会出错退出
     */
    public void release(boolean fromThead) {
        // true means the loop stopped itself because the listener was collected; the toast appears
        // only when the warning preference is on or the build is debuggable.
        if (fromThead) {
            LogHelper.Printer.error("HttpHandler Leak warning", "maybe leak in-->"+creationStack);
            if (PrefsUtil.getBoolean("KEY_WARNING_THREAD_LEAK",false) || DeviceInfo.isDebuggable()) {
                DialogUtils.showToast("线程泄漏风险，请检查日志！");
            }
        }
        synchronized (requestQueue) {
            requestQueue.removeAllElements();
        }
        // Cleared after the queue is emptied, so the loop exits at its next check.
        this.running = false;
    }

}
