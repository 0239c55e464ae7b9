/*
 * Keeps a running flag and a handler on the main looper. start posts a fresh message 1000 after
 * clearing any pending one, so repeated starts never stack. stop clears both.
 */
package com.zaldenex.data;

import android.content.Context;
import android.os.Looper;

/**
 * 在线检测：运行时每5分钟发送一次心跳
 */
class OnlineDetector {

	volatile boolean running = false;

	final Context context;

	private final OnlineDetectionHandler handler;

	OnlineDetector(Context context) {
		this.context = context;
		// Bound to the main looper, so the messages are handled on the UI thread whatever thread
		// calls start.
		this.handler = new OnlineDetectionHandler(this, Looper.getMainLooper());
	}

	void start() {
		running = true;
		handler.removeMessages(1000);
		handler.sendEmptyMessage(1000);
	}

	void stop() {
		running = false;
		handler.removeMessages(1000);
	}
}
