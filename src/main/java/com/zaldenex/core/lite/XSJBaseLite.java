/*
 * Sends JSON or form requests by HTTP POST and turns the JSON reply into a caller-given class,
 * with optional symmetric encryption in both directions. doMpEncode encrypts text and
 * Base64-encodes the result, and doMpDecode reverses that, so a payload made by one is read by the
 * other given the same key. doHttpPostJson chains serialization, optional doMpEncode, the post,
 * optional doMpDecode and parsing; doHttpPostParams posts ready-made form pairs and only parses.
 * Both requests carry the same os and osv metadata and return null instead of throwing.
 */
package com.zaldenex.core.lite;

import android.os.Build;

import com.zaldenex.core.utils.XSJJsonAdapter;
import com.zaldenex.core.utils.XSJLogUtil;
import com.zaldenex.core.utils.XSJNetworkHelper;
import com.zaldenex.core.utils.XSJNewCipher;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class XSJBaseLite {

	public static byte[] doMpDecode(byte[] encoded, String key) throws GeneralSecurityException {
		// The IV is the first half of the key, so a 32-character key yields a 16-character IV;
		// encode and decode derive it the same way, which is what lets them pair.
		String iv = key.substring(0, key.length() / 2);
		XSJNewCipher cipher = new XSJNewCipher(key, iv);

		// The input is Base64 text, so it is turned back into raw cipher bytes before decryption.
		byte[] bytes = XSJNewCipher.base64Decode(encoded, 0, encoded.length);
		try {
			bytes = cipher.decrypt(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			// Any cipher failure is rethrown as GeneralSecurityException, so callers handle one
			// checked type.
			throw new GeneralSecurityException(e);
		}

		return bytes;
	}

	public static byte[] doMpEncode(String text, String key) throws GeneralSecurityException {
		String iv = key.substring(0, key.length() / 2);
		XSJNewCipher cipher = new XSJNewCipher(key, iv);

		byte[] bytes = null;
		try {
			bytes = cipher.encrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralSecurityException(e);
		}

		// The cipher output is Base64-encoded so it can travel as text inside a form field.
		bytes = XSJNewCipher.base64Encode(bytes, 0, bytes.length);
		return bytes;
	}

	protected <T> T doHttpPostJson(String baseUrl, Object req, Class<T> cls,
			String key, boolean encrypt) {
		T rsp = null;
		try {
			// 请求编码JSON数据
			String reqJson = XSJJsonAdapter.toJson(req);
			XSJLogUtil.i("HTTP Json  reqJson = " + reqJson);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (encrypt) {
				// 加密
				byte[] encoded = doMpEncode(reqJson, key);
				XSJLogUtil.i("HTTP Json  edcode = " + encoded);
				// Base64 output is ASCII, so reading it as UTF-8 gives the same characters.
				reqJson = new String(encoded, "UTF-8");
			}
			XSJLogUtil.i("HTTP Json  after Cipherv reqJson = " + reqJson);
			// Plain or encrypted, the whole payload goes in the single form field named request.
			params.add(new BasicNameValuePair("request", reqJson));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Map<String, String> meta = new HashMap<String, String>();
			meta.put("os", "android");
			meta.put("osv", Build.VERSION.SDK);
			int statusCode = XSJNetworkHelper.httpPostParams(baseUrl, meta,
					params, baos);
			XSJLogUtil.i("HTTP Json Response: status:" + statusCode);
			XSJLogUtil.i("HTTP Json Response: targetUrl:" + baseUrl);
			// Any status other than 200 leaves rsp null.
			if (statusCode == HttpStatus.SC_OK) {
				String rspJson = new String(baos.toByteArray(), "UTF-8");
				XSJLogUtil.i("HTTP Json Response:" + rspJson);

				if (encrypt) {
					// 解密
					byte[] rspJsonDecode = doMpDecode(
							rspJson.getBytes("UTF-8"), key);

					rspJson = new String(rspJsonDecode, "UTF-8");
					XSJLogUtil.i("HTTP Json Response: rspJsonDecode:"
							+ rspJson);
					// Whitespace around the decrypted text is stripped before JSON parsing.
					rspJson = rspJson.trim();
					XSJLogUtil.i("HTTP Json Response: rspJsonDecode:"
							+ rspJson);
				}

				rsp = (T) XSJJsonAdapter.fromJson(rspJson, cls);
			} else {
				baos.close();
			}

		} catch (Exception e) {
			// Every failure, from serialization through parsing, is swallowed and yields null; the
			// stack trace prints only when logging is enabled.
			if (XSJLogUtil.LOG_ENABLE) {
				e.printStackTrace();
			}
		}
		return rsp;
	}

	protected <T> T doHttpPostParams(String baseUrl,
			List<NameValuePair> params, Class cls) {
		T rsp = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Map<String, String> meta = new HashMap<String, String>();
			meta.put("os", "android");
			meta.put("osv", Build.VERSION.SDK);
			int statusCode = XSJNetworkHelper.httpPostParams(baseUrl, meta,
					params, baos);
			XSJLogUtil.i("HTTP Param Response: status:" + statusCode);
			XSJLogUtil.i("HTTP Param Response: targetUrl:" + baseUrl);
			if (statusCode == HttpStatus.SC_OK) {
				String rspJson = new String(baos.toByteArray(), "UTF-8");
				XSJLogUtil.i("HTTP Param Response:" + rspJson);
				// Unlike the unencrypted JSON path, this reply is always trimmed before parsing.
				rspJson = rspJson.trim();
				XSJLogUtil.i("HTTP Param Response:" + rspJson);
				rsp = (T) XSJJsonAdapter.fromJson(rspJson, cls);
			} else {
				baos.close();
			}

		} catch (Exception e) {
			if (XSJLogUtil.LOG_ENABLE) {
				e.printStackTrace();
			}
		}
		return rsp;
	}

}
