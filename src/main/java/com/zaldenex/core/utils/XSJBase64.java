/*
 * Thin wrappers over android.util.Base64 on a slice of an array.
 */
package com.zaldenex.core.utils;

import android.util.Base64;

/**
 * Base64 with android.util.Base64 flags.
 */
public class XSJBase64 {

	public static byte[] encode(byte[] input, int offset, int len, int flags) {
		return Base64.encode(input, offset, len, flags);
	}

	/**
	 * Bad input throws IllegalArgumentException.
	 */
	public static byte[] decode(byte[] input, int offset, int len, int flags) {
		return Base64.decode(input, offset, len, flags);
	}
}
