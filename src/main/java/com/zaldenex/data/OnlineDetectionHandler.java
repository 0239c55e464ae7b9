/*
 * Runs a repeating online-detection report on the Looper it is given: each message 1000 starts a
 * DetectionTask with fixed arguments and queues the next one.
 */
package com.zaldenex.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldenex.data.util.Logger;

/**
 * 处理在线检测事件
 */
class OnlineDetectionHandler extends Handler {

	final OnlineDetector owner;

	OnlineDetectionHandler(OnlineDetector owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1000:
				// Once owner.running is false, no further message is queued and the chain stops.
				// The delay of 300000 ms is 5 minutes.
				if (owner.running) {
					Logger.i("send online detection data");
		    		new DetectionTask(owner.context,"b",null,null,11).start();
					// 每5分钟发送一次
					this.sendEmptyMessageDelayed(1000,300000L);
				}
				break;
			default:
				break;
		}
	}
}
