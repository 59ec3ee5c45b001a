package com.lanvevex.commons.util;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.products.ProductInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public class Util {

	/**
	 * HH is the 24-hour clock, so no AM/PM marker is needed.
	 */
	private static final String DEFAULT_TIME_TEMPLATE = "yyyy.MM.dd HH:mm:ss";
	private static final Logger logger = Logger.getLogger(Util.class);
	
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	public static final String ARCH 	= System.getProperty("os.arch").toLowerCase();
	
	private static Random random = new Random();
	private static final Set<String> usedIds = new HashSet<String>();
	/**
	 * -1 means no tic() is pending; every toc variant resets it, so a second toc without a new
	 * tic() prints nothing.
	 */
	private static volatile long beginTime = -1;
	private static ArrayList<BenchmarkResult> listToc = new ArrayList<BenchmarkResult>();

	/**
	 * 
	 * @param t Throwable
	 * @return exception stack trace
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw 	= new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}


	/**
	 * 
	 * This method transforms a length into human readable string
	 * @param length
	 * @return length in human readable string
	 */
	public static String length2KB(long length){

		long KB = 1024;
		long MB = KB*KB;
		
		if(length==0 )
			return String.valueOf("0 KB ");

		String kbStr="";

		// Rounds the length up to the next KB and splits the total into thousands for display,
		// e.g. 1536 bytes gives "2 KB ", and exactly 1 MB gives 1024 KB, printed "1,024 KB ".
		long totalKb = (length + (KB - 1)) / KB;
		long mbCount = totalKb / 1000;
		long kbCount = totalKb % 1000;

		if(mbCount!=0)
			kbStr += String.valueOf(mbCount + ",");

		if (kbCount == 0) {

			if (mbCount == 0) {
				kbStr += String.valueOf("0" + " KB ");
			}
			else {
				kbStr += String.valueOf("000" + " KB ");
			}

		} else {
			kbStr += String.valueOf((mbCount != 0 && kbCount < 100 ? (kbCount < 10 ? "00" : "0") : "") + kbCount + " KB ");
		}

		return kbStr;
	}			


	/**
	 * 
	 * This method transforms a length into human readable string
	 * @param length
	 * @return length in human readable string
	 */
	public static String length2MB(long length){

		long KB = 1024;
		long MB = KB*KB;

		if (length == 0)
			return String.valueOf("0" + " KB ");

		String kbStr = "";
		
		long mbCount = length / MB;
		long kbCount =(length - (mbCount*MB) + (KB - 1)) / KB;

		if (mbCount != 0)
			kbStr += String.valueOf(mbCount + " MB ");

		if (kbCount == 0) {

			if (mbCount == 0) {
				kbStr += String.valueOf("0" + " KB ");
			}
			else {
				kbStr += String.valueOf("");
			}

		} else {

			if (mbCount == 0) {
				kbStr += String.valueOf(kbCount + " KB ");
			}
			else {
				kbStr += String.valueOf(kbCount + " KB ");
			}
		}
		
		return kbStr;
	}	


	public static final void tic() {
		beginTime = System.currentTimeMillis();
	}


	/**
	 * A benchmark is told to be before if flag is true;
	 *
	 */
	public static void tocBenchmark(String title, BenchmarkResult b, boolean isBefore) {

		if (beginTime < 0) {
			return;
		}

		final long endTime = System.currentTimeMillis();

		b.title	  = title;

		// The same BenchmarkResult must be passed once with isBefore true and once with false,
		// each after its own tic(); only the second call adds it to the list.
		if(isBefore){
			b.before = endTime - beginTime;
		}else{
			b.after = endTime - beginTime;
			listToc.add(b);
		}

		beginTime = -1;
	}

	public static void showBenchmark() {

		Double avgImprov=0.0;

		for (BenchmarkResult b : listToc){

			// Percentage change relative to the before time, e.g. before 200 ms and after 150 ms
			// gives -25, so negative values mean the second run was faster.
			Double improv = 100.0 * (b.after - b.before) / b.before;

			String str = b.title + " - Before: " + b.before + 
					" - After: " + b.after + " - Imp:" + improv;

			avgImprov+=improv;
			System.out.println(str);
		}

		// With an empty list this is 0.0 / 0 and prints NaN.
		avgImprov/=listToc.size();
		System.out.println("Average improvement: " + avgImprov);		
	}


	public static final void speed(String title, double length) {

		if (beginTime < 0) {
			return;
		}

		final long endTime = System.currentTimeMillis();

		double timeElapsed = (double) (endTime - beginTime);
		// Treats length as bits: bits * 1000 / (8 * 1024 * ms) gives kB/s, e.g. 8,192,000 bits
		// over 1000 ms is 1000 kB/s; a zero elapsed time yields Infinity.
		double speed = ((length * 1000.0) / (8 * 1024.0 * timeElapsed));
		System.out.println(title + " : speed " + speed + " kB / s");
		beginTime = -1;
	}


	public static final void toc(String title) {

		if (beginTime < 0) {
			return;
		}

		final long endTime = System.currentTimeMillis();
		System.out.println(title+" : time elapsed " + (endTime - beginTime) + " ms");
		beginTime = -1;
	}


	/**
	 * Open the link on a web browser
	 * @param link
	 */
	public static void openLink(final String link) {

		String browser = CommonConfig.instance().browser();

		if (browser == null || browser.length() == 0 || "other".equalsIgnoreCase(browser)) {
			openDefaultBrowser(link);
		}
		else {

			// An unknown or failing browser falls back to the system default.
			boolean open = CheckBrowser.open(browser, link);

			if (!open) {
				openDefaultBrowser(link);			
			}

		}
	}

	public static void openDefaultBrowser(final String link) {

		try {

			// Mac goes through ExternalAPI; elsewhere the link must parse as a URL. All failures
			// are printed, not thrown.
			if (Util.isMac())
				ExternalAPI.executeOpen(link);
			else {
				URL url = new URL(link);
				Desktop.browse(url);
			}

		}

		catch (DesktopException e) {
			e.printStackTrace();
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
		}

		catch (Throwable e) {
			e.printStackTrace();
		}

	}	

	/**
	 * Open the folder on a Explorer
	 * @param strDir
	 */
	public static void openFolder(final String strDir) {

		try {

			if (Util.isMac()) {
				ExternalAPI.executeOpen(strDir);
			}
			else {
				Desktop.open(new File(strDir));			
			}

		}

		catch (DesktopException e) {
			e.printStackTrace();
		}

		catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Open the file
	 * @param strHelpPath
	 */	
	public static void openFile(String strHelpPath) {

		try {

			if (Util.isMac())
				ExternalAPI.executeOpen(strHelpPath);
			else {
				Desktop.open(new File(strHelpPath));
			}

		}

		catch (DesktopException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 
	 * @return whether a PowerPC is used
	 */
	public static boolean isPowerPC() {
		System.out.println(ARCH);
		return (ARCH.indexOf("ppc") < 0 && ARCH.indexOf("powerpc") < 0 ? false : true);
	}

	public static boolean isWindows9x() {
		return (OS_NAME.startsWith("windows 95") || OS_NAME.startsWith("windows 98")) ? true : false;
	}

	public static boolean isWindows() {
		return OS_NAME.indexOf("win") >= 0 ? true : false;
	}

	public static boolean isWindows8() {
		// Also matches names such as "windows 8.1".
		return OS_NAME.startsWith("windows 8");
	}
	
	public static boolean isMac() {
		return OS_NAME.indexOf("mac") >= 0 ? true : false;
	}
	

	/**
	 * Generate a random unique id.
	 * @return a random unique long string
	 */
	public static String generateUniqueId() {
		// Values lie in 0..99,999,999; ids already handed out in this run are skipped.
		synchronized (usedIds) {
			String id;
			do {
				id = Long.toString(random.nextInt(100000000));
			} while (!usedIds.add(id));
			return id;
		}
	}


	/**
	 * 
	 * @param date1
	 * @param date2
	 * @return the difference in days between two dates
	 */
	public static int getDayDifference(Date date1, Date date2) {

		if (date1 ==  null || date2 == null) {
			return 0;
		}

		final int MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000; // Millisecond * Second * Minute * Hour 
		long diff = Math.abs(date1.getTime() - date2.getTime());
		// Absolute difference truncated to whole days, e.g. 36 hours gives 1; either date null
		// gives 0.
		long days = diff / MILLISECONDS_PER_DAY;
		return (int) days;		
	}


	/**
	 * 
	 * @param date1
	 * @param date2
	 * @return the weeks difference between two dates
	 */
	public static final int getWeekDifference(Date date1, Date date2) {

		if (date1 ==  null || date2 == null) {
			return 0;
		}

		final int MILLISECONDS_PER_WEEK =  7 * 24 * 60 * 60 * 1000; // Millisecond * Second * Minute * Hour * Weeks
		long diff = Math.abs(date1.getTime() - date2.getTime());
		// 7 * 86,400,000 = 604,800,000 ms still fits in an int; result is truncated to whole
		// weeks.
		long weeks = diff / MILLISECONDS_PER_WEEK;
		return (int) weeks;	
	}


	/**
	 * 
	 * @param time
	 * @return the date given a day
	 */
	public static Date convertTimeInMillisToDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.getTime();
	}

	public static void resetCurrentDirectory() {
		// Quoting keeps an install path that contains spaces as one argument.
		final String cmd = " \"" + CommonConfig.instance().getInstallDir() + "\"";
		ExternalAPI.executeCd(cmd);
	}

	/**
	 * 
	 * @return the duration in seconds to String which can be displayed on a label
	 * @param the duration in seconds
	 * 
	 */
	public static String convertDurationInSecondsToString(long duration) {

		long h, m, s;

		h = duration / 3600;
		m = (duration % 3600) / 60;
		s = (duration % 3600) % 60;

		// Hours do not wrap at 24, e.g. 3725 s gives "01:02:05" and 90000 s gives "25:00:00".
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	/**
	 * 
	 * @param time
	 * @return the string of time converted by a template.
	 */
	public static String convertTimeInMillisToString(long time) {

		// A new formatter per call, since SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_TEMPLATE);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Date date = cal.getTime();

		return sdf.format(date);
	}	
	
	
	public static long max(final Long[] integers) {
        // The NaN check never rejects a Long; an empty array returns Long.MIN_VALUE, and a null
        // element throws on unboxing.
        long maximum = Long.MIN_VALUE;
        
        for (int i = 0; i < integers.length; i++)
            if (!Double.isNaN(integers[i]) && integers[i] > maximum)
            	maximum = integers[i];
        
        return maximum;
    }

    public static long min(final Long[] t)
    {
        long minimum = Long.MAX_VALUE;
        
        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] < minimum)
                minimum = t[i];
        
        return minimum;
    }
    
	public static int max(final Integer[] integers) {
        int maximum = Integer.MIN_VALUE;
        
        for (int i = 0; i < integers.length; i++)
            if (!Double.isNaN(integers[i]) && integers[i] > maximum)
            	maximum = integers[i];
        
        return maximum;
    }
	
    /*
     * This method finds the maximum element in a vector
     * @param a double vector
     */
    public static double max(final Double[] t) {
        // -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the smallest positive
        // double; an empty or all-NaN array returns this start value.
        double maximum = -Double.MAX_VALUE;
        
        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] > maximum)
                maximum = t[i];
        
        return maximum;
    }
    
    /*
     * This method finds the minimum and its index in a double vector
     * @param a double vector
     * @return a tuple (0) - minimum (1) - index of minimum
     */
    public static double[] minAndFind(final double[] t) {
    	
        double minimum = Double.MAX_VALUE;
        int index = -1;
    	// Returns {minimum, index}; an empty or all-NaN array gives {Double.MAX_VALUE, -1.0}.
    	double[] res = new double[] {0, 0};
        
        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] < minimum) {
                minimum = t[i];
                index = i;                
            }
        
        res[0] = minimum;
        res[1] = index;
        
        return res;
    }
    
    /*
     * This method finds the minimum element in a vector
     * @param a double vector
     */
    public static double min(final Double[] t) {

        double minimum = Double.MAX_VALUE;

        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] < minimum)
                minimum = t[i];

        return minimum;
    }
    
    /*
     * This method finds the index of the maximum element in a vector
     * @param a double vector
     */
    public static int findmax(final Double[] t) {
    	
        double maximum = -Double.MAX_VALUE;
        int index_max = -1;

        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] >= maximum) {
                maximum = t[i];
                index_max = i;
            }

        return index_max;
    }

    
    /*
     * This method finds the index of the minimum element in a vector
     * @param a double vector
     */
    public static int findmin(final Double[] t) {

        double minimum = Double.MAX_VALUE;
        int index_min = -1;
    	
        for (int i = 0; i < t.length; i++)
            if (!Double.isNaN(t[i]) && t[i] <= minimum) {
                minimum = t[i];
                index_min = i;
            }

        return index_min;
    }
        

	public static int find(final double[] t, double f) {

		int index = -1;
		
		for(int i=0; i<t.length; i++){

			// Exact equality, so a NaN f never matches; the first matching index is returned.
			if(t[i]==f){
				index=i;
				break;
			}
		}

		if(index==-1)
			System.out.println("not found");

		return index;
	}

	

    /*
     * This method calculates the mean value of a vector
     * @param a double vector
     */
    public static double mean(final Double[] t) {
    	
        Double m = 0.0;
        
        for (double d : t)
            m += d;
        
        // An empty array gives 0.0 / 0, which is NaN.
        m /= t.length;
        
        return m;
    }

	
    /*
     * This method calculates the factorial of a certain integer
     * @param a positive integer
     */
	public static double factorial(final int n) {
		// A double result reaches past 20!, the largest factorial a long holds, but 171! and above
		// become Infinity; any n <= 1, negatives included, gives 1.
		return (n <= 1) ? 1 : n * factorial(n - 1);
	}

	
	/*
	 * This method fetches internet data
	 */
	public static String fetchOnline(String url) 
			throws MalformedURLException, IOException {
	
		String res = "";
		
		try {

			URL url_update = new URL(url);
			BufferedReader in = new BufferedReader(new InputStreamReader(url_update.openStream()));
			
			String inputLine;
			
			try {
				// Lines are joined without separators, so line breaks from the response are lost.
				while ((inputLine = in.readLine()) != null)
					res += inputLine;
			} finally {
				in.close();
			}
		}
		
		catch (UnknownHostException e) {
			return res;
		}
				
		return res;
	}

	public static void deleteTempQtJambi(final String message) {
		
		String strMessage = "Error: " + message;

		final String strDir = System.getProperty("java.io.tmpdir");

		if(Util.isMac()){
			ExternalAPI.deleteQtJambiCacheForMac();
		}else{

			File folder = new File(strDir);
			
			File[] listOfFiles = folder.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {

					// Case-sensitive prefix match; only matching directories are deleted, plain
					// files are left alone.
					if (name.indexOf("QtJambi") == 0)
						return true;
					else 
						return false;
				}
			});

			boolean doDelete = false;

			// listFiles returns null when the temp folder cannot be listed.
			if(listOfFiles!=null) {

				// Iterate through the files and delete the QtJambi* folders
				for (File f : listOfFiles) {

					if (f.isDirectory()) {
						FileUtil.deleteAllRecursively(f);
						doDelete = true;
					}

				}		

			}

		}

		if (Util.isMac())
			strMessage += ""; 

		strMessage += "\nPlease try to restart the application.";

		// The dialog is only shown on Windows.
		if (Util.isWindows()) {
			JOptionPane.showMessageDialog(null, strMessage);
		}

	}



	/**
	 * 
	 * @param info
	 * @return a Map which contains <INSTALL_DIR,LANGUAGE> pair
	 */
	public static Map<String, String> checkRegistry(final ProductInfo info) {

		String INSTALL_DIR = null;
		String LANGUAGE	   = null;

		try {
			//the following code is used to get the key stored in the windows registry
			if(Util.isWindows()) {

				Preferences prefsUser = Preferences.userRoot();  
				// The user node is checked before the system node; stored values default to "" so
				// the fallbacks below still apply.
				if(prefsUser.nodeExists(info.registryDir)) {

					Preferences program_registry_folder = prefsUser.node(info.registryDir);
					INSTALL_DIR = program_registry_folder.get("installdir", "");
					LANGUAGE = program_registry_folder.get("language", "");

				} else {

					Preferences prefsSystem = Preferences.systemRoot();  
					if(prefsSystem.nodeExists(info.registryDir))
					{
						Preferences program_registry_folder = prefsSystem.node(info.registryDir);
						INSTALL_DIR = program_registry_folder.get("installdir", "");
						LANGUAGE = program_registry_folder.get("language", "");
					}

				}

			} else if(Util.isMac()) {
				// On Mac the registryDir string is read as an environment variable name.
				INSTALL_DIR = System.getenv(info.registryDir);
			}

		}

		catch (BackingStoreException e) {
			e.printStackTrace();
		}

		catch (Throwable e) {
			e.printStackTrace();
		}

		//Fall back to the current working directory
		if(INSTALL_DIR == null || INSTALL_DIR.length() == 0) {

			File dir1 = new File(".");

			try {
				// If this fails INSTALL_DIR keeps its empty or null value.
				INSTALL_DIR = dir1.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		//Default to English when no language is stored
		if (LANGUAGE == null || LANGUAGE.length() == 0)
			LANGUAGE = "en";

		Map<String, String> hm = new HashMap<String, String>();
		hm.put("INSTALL_DIR", INSTALL_DIR);
		hm.put("LANGUAGE", LANGUAGE);

		return hm;
	}

	/**
	 * Delete all the temporary thumbnails from the temporary folder
	 */
	public static void deleteThumbsTemp() {

		final File dirTempThumbs = new File(CommonConfig.instance().tempFolder() + "/thumbs");
		FileUtil.deleteAllRecursively(dirTempThumbs);

	}


	public static String getOs() {
		return OS_NAME;
	}
}
