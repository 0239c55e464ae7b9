package com.zaldenex.core.utils;

import com.zaldenex.core.json.XSJJsonReader;
import com.zaldenex.core.json.XSJJsonWriter;

/**
 * Bean to JSON and back, through XSJJsonWriter and XSJJsonReader.
 */
public class XSJJsonAdapter {

	public static String toJson(Object obj) throws Exception {
		return new XSJJsonWriter().toJson(obj);
	}

	public static Object fromJson(String json, Class cls) throws Exception {
		return new XSJJsonReader().fromJson(json, cls);
	}
}
