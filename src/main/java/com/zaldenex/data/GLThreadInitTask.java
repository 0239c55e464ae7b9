package com.zaldenex.data;

import com.zaldenex.data.jnihelper.JNIDataSDK;

/**
 * Runs on the GL thread: lets the native side take its JNI environment.
 */
public class GLThreadInitTask implements Runnable {

    final JNIDataSDK sdk;

    public GLThreadInitTask(JNIDataSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        JNIDataSDK.initJNIEnv();
    }
}
