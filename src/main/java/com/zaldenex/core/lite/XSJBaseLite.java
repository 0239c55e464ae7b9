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

	public static byte[] doMpDecode(byte[] edString, String ft) throws GeneralSecurityException {
		String tft = ft.substring(0, ft.length() / 2);
		XSJNewCipher cipherv = new XSJNewCipher(ft, tft);

		byte[] bytes = XSJNewCipher.base64Decode(edString, 0, edString.length);
		try {
			bytes = cipherv.decrypt(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralSecurityException(e);
		}

		return bytes;
	}

	public static byte[] doMpEncode(String edString, String ft) throws GeneralSecurityException {
		String tft = ft.substring(0, ft.length() / 2);
		XSJNewCipher cipherv = new XSJNewCipher(ft, tft);

		byte[] bytes = null;
		try {
			bytes = cipherv.encrypt(edString);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralSecurityException(e);
		}

		bytes = XSJNewCipher.base64Encode(bytes, 0, bytes.length);
		return bytes;
	}

	protected <T> T doHttpPostJson(String baseUrl, Object req, Class<T> cls,
			String ft, boolean ed) {
		T rsp = null;
		try {
			// 请求编码JSON数据
			String reqJson = XSJJsonAdapter.toJson(req);
			XSJLogUtil.i("HTTP Json  reqJson = " + reqJson);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (ed) {
				// 加密
				byte[] reetedcode = doMpEncode(reqJson, ft);
				XSJLogUtil.i("HTTP Json  edcode = " + reetedcode);
				reqJson = new String(reetedcode, "UTF-8");
			}
			XSJLogUtil.i("HTTP Json  after Cipherv reqJson = " + reqJson);
			params.add(new BasicNameValuePair("request", reqJson));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Map<String, String> meta = new HashMap<String, String>();
			meta.put("os", "android");
			meta.put("osv", Build.VERSION.SDK);
			int statusCode = XSJNetworkHelper.httpPostParams(baseUrl, meta,
					params, baos);
			XSJLogUtil.i("HTTP Json Response: status:" + statusCode);
			XSJLogUtil.i("HTTP Json Response: targetUrl:" + baseUrl);
			if (statusCode == HttpStatus.SC_OK) {
				String rspJson = new String(baos.toByteArray(), "UTF-8");
				XSJLogUtil.i("HTTP Json Response:" + rspJson);

				if (ed) {
					// 解密
					byte[] rspJsonDecode = doMpDecode(
							rspJson.getBytes("UTF-8"), ft);

					rspJson = new String(rspJsonDecode, "UTF-8");
					XSJLogUtil.i("HTTP Json Response: rspJsonDecode:"
							+ rspJson);
					rspJson = rspJson.trim();
					XSJLogUtil.i("HTTP Json Response: rspJsonDecode:"
							+ rspJson);
				}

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
