/*
 * String constants shared by the app: date and time format patterns and the placeholder text shown
 * when a value is absent.
 */
package com.velderia.huntfishar;

public class Const {
	static public final String DATE_FORMAT_YMD = "yyyy-MM-dd";
	static public final String DATE_FORMAT_US = "MM/dd/yyyy";
	static public final String DATE_FORMAT_LONG_PARSE = "EEE, dd MMM yyyy HH:mm:ss Z";
	static public final String DATE_FORMAT_LONG_DISPLAY = "E, MMM dd 'at' hh:mm a";
	
	static public final String TIME_FORMAT_IN = "HH:mm:ss";
	static public final String TIME_FORMAT_OUT = "h:mm a";
	
	static public final String NOT_AVAILABLE = "N/A";
}
