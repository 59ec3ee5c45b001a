package com.lanvevex.commons.metadata;

/**
 * The parts of a date, zero-padded (year on 4 digits, the others on 2), as used in file name
 * patterns. Parts that are not known stay empty.
 */
public class Time {

	public String strYear = "";

	public String strMonth = "";

	public String strDay = "";

	public String strHour = "";

	public String strMinute = "";

	public String strSecond = "";
}
