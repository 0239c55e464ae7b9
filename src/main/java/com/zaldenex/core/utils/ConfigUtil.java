package com.zaldenex.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Optional settings in xsj_config.properties at the root of the external storage: env_debug
 * (debug logging, default false) and server (the center server, default the public one).
 */
public class ConfigUtil {

	private static final String CONFIG_FILE = "xsj_config.properties";

	private static final String DEFAULT_SERVER = "https://api.center.example";

	private static Properties load() {
		Properties properties = new Properties();
		File file = new File(Environment.getExternalStorageDirectory(), CONFIG_FILE);
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (IOException e) {
				XSJLogUtil.e("read " + file + " error: " + e.getMessage());
			} finally {
				FileUtils.closeQuietly(in);
			}
		}
		return properties;
	}

	public static boolean isEnvDebug() {
		return Boolean.parseBoolean(load().getProperty("env_debug", "false").trim());
	}

	/**
	 * The center server's address without a trailing slash.
	 */
	public static String getServerUrl() {
		String server = load().getProperty("server", DEFAULT_SERVER).trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}
}
