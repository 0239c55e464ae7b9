/*
 * Computes MD5 digests of files, strings and byte ranges and renders them as uppercase hex.
 * byte2hex is the shared formatter, and subMd5 cuts the middle out of the string digest. Failures
 * are printed and reported as null rather than thrown.
 */
package com.zaldenex.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	protected static char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String byte2hex(byte[] b) { // 二行制转字符串
		int size = b.length;
		char[] chars = new char[2 * size];
		for (int i = 0; i < size; i++) {
			byte b0 = b[i];
			// The byte is sign-extended, but masking after the shift still leaves the high nibble:
			// -91 (0xA5) gives 0xA then 5, i.e. "A5".
			chars[i * 2] = Digit[b0 >>> 4 & 0xf];
			chars[i * 2 + 1] = Digit[b0 & 0xf];
		}
		return new String(chars);
	}

	public static String md5(File file) {
		// Null, missing or directory inputs return null without opening anything.
		if (null == file || !file.exists() || file.isDirectory()) {
			return null;
		}
		String md5 = null;
		InputStream in = null;
		MessageDigest digest = null;
		int length;
		byte[] buffer = new byte[1024];
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads 1 KB at a time, so large files are hashed without being loaded whole.
			while ((length = in.read(buffer)) > 0) {
				digest.update(buffer, 0, length);
			}
			md5 = byte2hex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return md5;
	}

	public static String md5(String s) {
		// getBytes uses the platform default charset, so non-ASCII input can hash differently
		// across devices.
		byte[] bytes = s.getBytes();
		bytes = md5(bytes, bytes.length);
		if (null != bytes) {
			return byte2hex(bytes);
		}
		return null;
	}

	public static byte[] md5(byte[] encodeBytes, int length) {
		byte[] ret = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(encodeBytes, 0, length);
			ret = digest.digest(); // 得到16字节的加密MD5字节序列
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String subMd5(String s) { // 取MD5十六进制串中间16位
		s = md5(s);
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		int size = 32;
		if (s.length() >= size) {
			// A 32-character digest keeps characters 8 through 23, the middle 16; shorter strings
			// come back unchanged.
			s = s.substring(8, size - 8);
		}
		return s;
	}
}
