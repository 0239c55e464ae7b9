/*
 * Receives Logger's formatted text, with one callback per log level.
 */
package com.zaldenex.data.util;

public interface ILoggerListener {

	
	public void onV(String text);
	
	public void onD(String text);
	
	public void onI(String text);
	
	public void onW(String text);
	
	public void onE(String text);
}
