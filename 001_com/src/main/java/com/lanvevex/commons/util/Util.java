/*
 * Static helpers for formatting sizes, durations and times, measuring elapsed time, checking the
 * platform, opening links and folders through the JDIC desktop, handing out random ids, searching
 * arrays and reading a URL as text. Shared state is limited to the stopwatch start, which tic sets
 * and toc reads and clears, and the set of ids already given out.
 */
package com.lanvevex.commons.util;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ExternalAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public class Util {

	private static final String DEFAULT_TIME_TEMPLATE = "yyyy.MM.dd HH:mm:ss";
	private static final Logger logger = Logger.getLogger(Util.class);
	
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	private static Random random = new Random();
	/**
	 * Keeps every id returned for the life of the process and also serves as the lock for random.
	 */
	private static final Set<String> usedIds = new HashSet<String>();
	
	/**
	 * Format a number of bytes to a string of KB
	 * @param length
	 * @return the string of formated KB info
	 */

	public static String length2KB(long length) {
		
		long KB = 1024L;
		long MB = 1024L * 1024L;
		if (length == 0)
			return String.valueOf("" + 0 + " KB ");

		String kbStr = "";
		
		// Rounds up to whole KB, so 1 byte gives 1 KB; each 1000 KB then forms the part before the
		// comma: 1,500,000 bytes is 1465 KB, printed "1,465 KB ".
		long kbTotal = (length + (KB-1)) / KB;
		long mbCount = kbTotal / 1000;
		long kbCount = kbTotal % 1000;

		if (mbCount != 0)
			kbStr += String.valueOf(mbCount + ",");
		if (kbCount == 0) {
			if (mbCount == 0)
				kbStr += String.valueOf("" + 0 + " KB ");
			else
				kbStr += String.valueOf("" + "000" + " KB ");
		} else
			kbStr += String.valueOf((mbCount != 0 ? String.format("%03d", kbCount) : String.valueOf(kbCount)) + " KB ");

		return kbStr;
	}
	
	// variables needed for the 2 functions below
	private static volatile long beginTime = -1;

	public static final void tic() {
		beginTime = System.currentTimeMillis();
	}

	public static final void toc(String title) {
		// -1 means no pending tic, so toc without tic prints nothing; clearing afterward makes a
		// repeated toc silent.
		if (beginTime < 0) {
			return;
		}
		long endTime = System.currentTimeMillis();
		System.out.println(title + " : time elapsed " + (endTime - beginTime) + " ms");
		beginTime = -1;
	}

	public static void openLink(String link) {
		URL url;
		try {
			// Bad links and launch failures are only printed; the caller never sees them.
			url = new URL(link);
			Desktop.browse(url);
			url = null;
		} catch (DesktopException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public static void openFolder(String strDir) {
		try {
			Desktop.open(new File(strDir));
		} catch (DesktopException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isPowerPC() {
		Pattern p = Pattern.compile("(ppc)");
		// matches() needs the whole lower-cased architecture name to be exactly ppc.
		Matcher m = p.matcher(System.getProperty("os.arch").toLowerCase());
		return m.matches();
	}
	
	public static boolean isWindows9x() {
		return OS_NAME.startsWith("windows 9");
	}
	
	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac os x");
	}
	
	/**
	 * 
	 * @return a pseudo unique id, by random; ids already handed out in this run are skipped
	 */
	public static String generateUniqueId() {
		synchronized (usedIds) {
			String id;
			do {
				// Draws 0 to 99,999,999 as an unpadded decimal and redraws while the id was
				// already handed out.
				id = Long.toString(random.nextInt(100000000));
			} while (!usedIds.add(id));
			return id;
		}
	}
	
	public static int getDayDifference(Date date1, Date date2) {
		int MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
		// Order-independent and truncated, so 36 hours gives 1; a null date throws here, unlike
		// the week version, which returns 0.
		long diff = Math.abs(date1.getTime() - date2.getTime());
		long days = diff / MILLISECONDS_PER_DAY;
		return (int)days;
	}
	
	public static final int getWeekDifference(Date date1, Date date2){
		if(date1 == null || date2 == null) return 0;
		int MILLISECONDS_PER_WEEK = 24 * 60 * 60 * 1000 * 7;
		long diff = Math.abs(date1.getTime() - date2.getTime());
		long weeks = diff/MILLISECONDS_PER_WEEK;
		return (int)weeks;
	}
	public static Date convertTimeInMillisToDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.getTime();
	}
	
	public static void resetCurrentDirectory() {
		// Passes the quoted install directory, with a leading space, as the external cd argument.
		ExternalAPI.executeCd(" \"" + CommonConfig.instance().getInstallDir() + "\"");
	}
	
	public static String convertDurationInSecondsToString(int duration) {
		int hours = duration / 3600;
		int remainder = duration % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;
		// 3725 s gives "01:02:05"; hours are not capped, so 360000 s prints "100:00:00".
		String res = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
		return res;
	}
	
	public static String convertTimeInMillisToString(long time) {
        // Built per call because SimpleDateFormat is not thread-safe; the default time zone
        // applies.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_TEMPLATE);
        Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Date date = cal.getTime();
		return sdf.format(date);
	}

	public static long max(Long[] integers) {
		// An empty array returns this start value; a null element throws on unboxing, and the NaN
		// test never fires for whole numbers.
		long maximum = Long.MIN_VALUE; // start with the lowest value
		for (int i = 0; i < integers.length; i++) {
			if (!Double.isNaN(integers[i]) && integers[i] > maximum) {
				maximum = integers[i];
			}
		}
		return maximum;
	}

	public static long min(Long[] t) {
		long minimum = Long.MAX_VALUE;
		for (int i = 0; i < t.length; i++) {
			if (!Double.isNaN(t[i]) && t[i] < minimum) {
				minimum = t[i];
			}
		}
		return minimum;
	}

	public static int max(Integer[] integers) {
		int maximum = Integer.MIN_VALUE; // start with the lowest value
		for (int i = 0; i < integers.length; i++) {
			if (!Double.isNaN(integers[i]) && integers[i] > maximum) {
				maximum = integers[i];
			}
		}
		return maximum;
	}


	public static double max(Double[] t) {
		double maximum = -Double.MAX_VALUE; // start with the lowest value
		for (int i = 0; i < t.length; i++) {
			if (!Double.isNaN(t[i]) && t[i] > maximum) {
				maximum = t[i];
			}
		}
		return maximum;
	}
	
	/**
	 * Returns {minimum, index}; the strict < keeps the first of equal minima, and an empty or
	 * all-NaN array gives {Double.MAX_VALUE, -1}.
	 */
	public static double[] minAndFind(double[] t) {
		double[] res = new double[2];
		double minimum = Double.MAX_VALUE;
		int index = -1;
		for (int i = 0; i < t.length; i++) {
			if (!Double.isNaN(t[i]) && t[i] < minimum) {
				minimum = t[i];
				index = i;
			}
		}
		res[0] = minimum;
		res[1] = index;
		return res;
	}

	public static double min(Double[] t) {
		double minimum = Double.MAX_VALUE; // start with the lowest value
		for (int i = 0; i < t.length; i++) {
			if (!Double.isNaN(t[i]) && t[i] < minimum) {
				minimum = t[i];
			}
		}
		return minimum;
	}

	public static int findmin(Double[] t) {
		double minimum = Double.MAX_VALUE;
		int index_min = -1;
		for (int i = 0; i < t.length; i++) {
			if (!Double.isNaN(t[i]) && t[i] < minimum) {
				minimum = t[i];
				index_min = i;
			}
		}
		return index_min;
	}

	public static int find(double[] t, double f) {
		int index = -1;
		for (int i = 0; i < t.length; i++) {
			// Exact equality, first match; searching for NaN always returns -1.
			if (t[i] == f) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			System.out.println("not found");
		}
		return index;
	}

	public static double mean(Double[] t) {
		Double m = 0.0;
		for (Double f : t) {
			m += f;
		}
		// An empty array gives 0.0 / 0, which is NaN.
		m /= t.length;
		return m;
	}

	public static double factorial(int n) {
		// Negative n gives 1; from 171 on the double overflows to Infinity.
		return (n <= 1 ? 1 : n * factorial(n - 1));
	}
	
	public static String fetchOnline(String url) throws MalformedURLException, IOException {
		URL url_update = new URL(url);
		BufferedReader in = new BufferedReader(new InputStreamReader(url_update.openStream()));

		String inputLine;
		String res = "";
		try {
			// Lines are joined with no separator and read in the platform default charset; the
			// reader is closed even on failure.
			while ((inputLine = in.readLine()) != null)
				res += inputLine;
		} finally {
			in.close();
		}
		return res;
	}

}
