/*
 * Process-wide singleton that starts the SDK's shared helpers. In this order, init sets the
 * XSJLogUtil flag from debugMode, calls XSJNetworkHelper.initConnectivityOnce, starts LogcatHelper
 * and initialises CrashHandler.
 */
package com.zaldenex.core;

import android.content.Context;

import com.zaldenex.core.utils.CrashHandler;
import com.zaldenex.core.utils.LogcatHelper;
import com.zaldenex.core.utils.XSJLogUtil;
import com.zaldenex.core.utils.XSJNetworkHelper;

public class XSJSdkCore {

    private static XSJSdkCore instance = null;

    private void XSJSdkCore() {
    }

    public static XSJSdkCore getInstance() {
        // Double-checked: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (XSJSdkCore.class) {
                if (instance == null) {
                    instance = new XSJSdkCore();
                }
            }
        }
        return instance;
    }

    public void init(Context context, boolean debugMode) {
        if (context == null) throw new IllegalArgumentException("invalid init() params.");
        // Set before the remaining steps run, so each of them already sees the chosen value.
        XSJLogUtil.LOG_ENABLE = debugMode;
        XSJNetworkHelper.initConnectivityOnce(context);
        XSJLogUtil.i("XSJSdkCore init ...");

        LogcatHelper.getInstance(context).start();

        CrashHandler.getInstance().init(context);
    }

}
