/*
 * Records uncaught exceptions in a local cache when enabled, then hands them to whichever handler
 * was the default before, if there was one. getInstance creates one shared instance. Its
 * constructor saves the previous default handler and installs this object as the process-wide
 * default, so the first call decides which Context is kept. While enabled, each uncaught throwable
 * is packed as an "error" action and stored. A JSONException is only logged, and the saved handler
 * still runs.
 */
package com.zaldenex.data;

import android.content.Context;

import com.zaldenex.data.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集错误堆栈和系统信息,存储到本地缓存
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * enable,默认关闭上报
     */
    private boolean enabled = false;

    /**
     * 单例
     */
    private static CrashReporter instance;

    /**
     * local context
     */
    private Context context;

    /**
     * system default exception handler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(Context context) {
        this.context = context;
        // The previous handler is saved before it is replaced, so exceptions still reach it after
        // local storage.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 获取当前实例
     */
    public static CrashReporter getInstance(Context context) {
        // Double-checked creation: later calls ignore their context argument and return the first
        // instance.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 是否打开错误上报功能,默认关闭
     */
    public boolean getEnable() {
        return enabled;
    }

    /**
     * 开启关闭错误上报功能,默认关闭
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

   
     // UncaughtExceptionHandler impl
    
    public void uncaughtException(Thread t, Throwable e) {
        if (enabled){
                        try{
                JSONObject json = JsonPacker.packageAction("error",ErrorReportUtil.getErrorData(context, e,true), null);
                //存储到本地缓存
                ErrorReportUtil.storeDataToCache(context, json);
                        } catch (JSONException jsonException){
                                Logger.e("JSONException in uncaughtException,"+t.getName()+","+ e.getMessage(),jsonException);
                        }
        }
       
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

}
