/*
 * Static logging helper that writes to Android Log and passes the same text to an optional
 * ILoggerListener. Verbose, debug and info output happen only when DEBUG or ENV_DEBUG is true,
 * while warnings and errors are never gated. The shorter overloads fill in the tag "XSJData" and a
 * null throwable, then delegate to the three-argument form. That form builds the text as the
 * message, a newline, then the throwable's message.
 */
package com.zaldenex.data.util;

import android.util.Log;

import com.zaldenex.core.utils.ConfigUtil;

public class Logger {
	/**
	 * Public and mutable, so setting it at runtime turns on verbose, debug and info output.
	 */
	public static boolean DEBUG = false;
	/**
	 * Read once from ConfigUtil when the class initializes; later config changes are not seen.
	 */
	public static boolean ENV_DEBUG = ConfigUtil.isEnvDebug();
	
	/**
	 * Only one listener is kept. setListener replaces it, and null stops forwarding.
	 */
	private static ILoggerListener listener;

	/**
	 * A null throwable yields "", so "hi" logs as "hi\n". A throwable without a message yields
	 * null, which concatenates to "hi\nnull".
	 */
	private static String getThrowableMessage(Throwable t) {
		return t != null ? t.getMessage() : "";
	}

	public static void v(String message) {
		v("XSJData", message, null);
	}

	public static void v(String tag, String message) {
		v(tag, message, null);
	}

	public static void v(String tag, String message, Throwable t) {
		if (DEBUG || ENV_DEBUG) {
			Log.v(tag, message + '\n' + getThrowableMessage(t), t);
			if (listener != null){
				listener.onV(message + '\n' + getThrowableMessage(t));
			}
		}
	}

	public static void v(String message, Throwable t) {
		v("XSJData", message, t);
	}

	public static void d(String message) {
		d("XSJData", message, null);
	}

	public static void d(String tag, String message) {
		d(tag, message, null);
	}

	public static void d(String tag, String message, Throwable t) {
		if (DEBUG || ENV_DEBUG) {
			Log.d(tag, message + '\n' + getThrowableMessage(t), t);
			if (listener != null){
				listener.onD(message + '\n' + getThrowableMessage(t));
			}
		}
	}

	public static void d(String message, Throwable t) {
		d("XSJData", message, t);
	}

	public static void i(String message) {
		i("XSJData", message, null);
	}

	public static void i(String tag, String message) {
		i(tag, message, null);
	}

	public static void i(String tag, String message, Throwable t) {
		if (DEBUG || ENV_DEBUG) {
			Log.i(tag, message + '\n' + getThrowableMessage(t), t);
			if (listener != null){
				listener.onI(message + '\n' + getThrowableMessage(t));
			}
		}
	}

	public static void i(String message, Throwable t) {
		i("XSJData", message, t);
	}

	public static void w(String message) {
		w("XSJData", message, null);
	}

	public static void w(String tag, String message) {
		w(tag, message, null);
	}

	/**
	 * Not gated by the debug flags. The text is built once and shared by Log and the listener.
	 */
	public static void w(String tag, String message, Throwable t) {
		String lMessage = message + '\n' + getThrowableMessage(t);
		Log.w(tag, lMessage, t);
		if (listener != null){
			listener.onW(lMessage);
		}
	}

	public static void w(String message, Throwable t) {
		w("XSJData", message, t);
	}

	public static void e(String message) {
		e("XSJData", message, null);
	}

	public static void e(String tag, String message) {
		e(tag, message, null);
	}

	public static void e(String tag, String message, Throwable t) {
		String lMessage = message + '\n' + getThrowableMessage(t);
		Log.e(tag, lMessage, t);
		if (listener != null){
			listener.onE(lMessage);
		}
	}

	public static void e(String message, Throwable t) {
		e("XSJData", message, t);
	}
	
	public static void setListener(ILoggerListener listener){
		Logger.listener = listener;
	}
}
