/*
 * Handles product registration and trial-period tracking. registerOnline sends the email and key
 * to the product's registration URL and turns the reply into a RegistrationError. On "OK" it
 * writes the key and email both to the install directory and to the temp folder.
 * checkForRegistration reads the key back from either place, sets the registered flag and email on
 * the CommonConfig singleton, and may end the process through silentlyCheckKey. Trial state is one
 * timestamp kept in QSettings under "first". loadFirstUse creates it on its first call, and
 * dateSinceFirstUse maps the time since then to a RegistrationTime bucket.
 */
package com.lanvevex.commons.help;

import static com.lanvevex.commons.T.tr;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSettings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class RegistrationUtil {
	
	/**
	 * Pattern used both to write and to parse the "first" setting; changing it makes values
	 * already stored fail to parse, so loadFirstUse returns null and dateSinceFirstUse reports
	 * TOO_LATE.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Each toString returns translated text via tr; all values except MISSING_FIELD and SUCCESS
	 * prefix it with the MSG_ERROR text.
	 */
	public enum RegistrationError {
		MISSING_FIELD { 
			public String toString() { 
				return tr("MISSING_FIELD");
			}
		},
		SUCCESS { 
			public String toString() { 
				return tr("MSG_SUCCESS"); 
			}
		},
		UNKNOWN { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("UNKNOWN"); 
			}
		},
		WRONG_KEY { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("WRONG_KEY"); 
			}
		},
		WRONG_EMAIL { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("WRONG_EMAIL"); 
			}
		},
		WRONG_SOFTWARE { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("WRONG_SOFTWARE"); 
			}
		},
		DISK_FAILURE { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("DISK_FAILURE"); 
			}
		},
		NETWORK_PROBLEM { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("NETWORK_PROBLEM"); 
			}
		},
		SQL_ERROR { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("SQL_ERROR"); 
			}
		},
		NO_PARAMS { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("NO_PARAMS"); 
			}
		},
		ACCESS_ERROR { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("REGISTRATION_ACCESS_ERROR"); 
			}
		},
		FORMAT_ERROR { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("REGISTRATION_FORMAT_ERROR"); 
			}
		},
		UNKNOWNSETTINGS_ERROR { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("REGISTRATION_UNKNOWNSETTINGS_ERROR"); 
			}
		},
		EXPIRED { 
			public String toString() { 
				return tr("MSG_ERROR") + tr("EXPIRED"); 
			}
		} ;
		
	};

	/**
	 * Trial-period buckets produced by dateSinceFirstUse; toString gives the translated label.
	 */
	public enum RegistrationTime {
		TOO_LATE {
			public String toString() {
				return tr("TOO_LATE");
			}
		},
		LAST_WEEK {
			public String toString() {
				return tr("LAST_WEEK");
			}
		},
		TWO_WEEKS_LEFT {
			public String toString() {
				return tr("TWO_WEEKS_LEFT");
			}
		},
		THREE_WEEKS_LEFT {
			public String toString() {
				return tr("THREE_WEEKS_LEFT");
			}
		},
		FOUR_WEEKS_LEFT {
			public String toString() {
				return tr("FOUR_WEEKS_LEFT");
			}
		};
		
	};
	
	
	/**
	 * Returns MISSING_FIELD before any network call if either field is null or empty. Both
	 * MalformedURLException and IOException map to NETWORK_PROBLEM. The reply is compared exactly
	 * against the listed strings, and any other reply gives UNKNOWN.
	 */
	protected static RegistrationError registerOnline(ProductInfo info, String email, String key) {
		final String FILENAME_EMAIL = CommonConfig.instance().getInstallDir() + "/email.dat";
		final String FILENAME_EMAIL2 = CommonConfig.instance().tempFolder() + "/email.dat";
		final String FILENAME_KEY = CommonConfig.instance().getInstallDir() + "/key.dat";
		final String FILENAME_KEY2 = CommonConfig.instance().tempFolder() + "/key.dat";
		String res;
		if ((email == null)||(email.length() == 0)||(key == null)||(key.length() == 0)) {
			return RegistrationError.MISSING_FIELD; 
		}
		// Only the key is trimmed, so " ABC " is sent and saved as "ABC"; the email goes through
		// as given.
		key = key.trim();
		res = "";
		try {
			final String url = info.getRegistrationURL(email, key);
			res = Util.fetchOnline(url);
		} catch (MalformedURLException e) {
			return RegistrationError.NETWORK_PROBLEM; 
		} catch (IOException e) {
			return RegistrationError.NETWORK_PROBLEM; 
		}
		if ("OK".equals(res)) {			
			// Each write has its own try so a failure at one location does not skip the others;
			// the result stays SUCCESS whatever the writes do.
			try {	TextUtil.saveTextFile(key, FILENAME_KEY); } catch(Throwable t) { }
			try { TextUtil.saveTextFile(key, FILENAME_KEY2); } catch(Throwable t) { }
			try { TextUtil.saveTextFile(email, FILENAME_EMAIL); } catch(Throwable t) { }
			try {	TextUtil.saveTextFile(email, FILENAME_EMAIL2); } catch(Throwable t) { }
			return RegistrationError.SUCCESS;
		} 
		else if ("EXPIRED".equals(res)) {
			return RegistrationError.EXPIRED;
		} 
		else if ("WRONGKEY".equals(res)) {
			return RegistrationError.WRONG_KEY;
		} 
		else if ("SQLERROR".equals(res)) {
			return RegistrationError.SQL_ERROR;
		} 
		else if ("NOPARAMS".equals(res)) {
			return RegistrationError.NO_PARAMS;
		} 
		else if ("WRONGEMAIL".equals(res)) {
			return RegistrationError.WRONG_EMAIL;
		} 
		else if ("WRONGSOFTWARE".equals(res)) {
			return RegistrationError.WRONG_SOFTWARE;
		} 
		else {
			return RegistrationError.UNKNOWN;
		}
	}

	
	/**
	 * Reads the key from disk and marks the product as registered if the key has a valid length.
	 */
	public static void checkForRegistration(ProductInfo info) {
		final String FILENAME_KEY = CommonConfig.instance().getInstallDir() + "/key.dat";
		final String FILENAME_KEY2 = CommonConfig.instance().tempFolder() + "/key.dat";
		// Reset first so the flag ends false unless a key of accepted length is read.
		CommonConfig.instance().setRegistered(false);
		String strKey = null;
		try {
			strKey = TextUtil.readTextFile(FILENAME_KEY);
			// The install-dir copy is accepted only at exactly 25 characters. If it is read but
			// has another length, the method still returns here and never tries the temp copy.
			if ((strKey != null)&&(strKey.length() == 25)) {
				silentlyCheckKey(info, strKey);
				CommonConfig.instance().setRegistered(true);
			}
			setEmailFromFile();
			return;
		} 
		catch(FileNotFoundException e1) { }
		catch (IOException e1) { }
		// Reached only when reading the install-dir file threw an IOException, including
		// FileNotFoundException.
		try {
			strKey = TextUtil.readTextFile(FILENAME_KEY2);
			// The temp copy also accepts 26 characters.
			if ((strKey != null)&&((strKey.length() == 25)||(strKey.length() == 26))) {
				silentlyCheckKey(info, strKey);
				CommonConfig.instance().setRegistered(true);
			}
			setEmailFromFile();
			return;
		} 
		catch(FileNotFoundException e2) { }
		catch (IOException e2) { }
	}

	/**
	 * Tries the install-dir file first; any Throwable falls back to the temp copy, and if both
	 * fail the stored email is left unchanged.
	 */
	public static void setEmailFromFile() {
		final String FILENAME_EMAIL = CommonConfig.instance().getInstallDir() + "/email.dat";
		final String FILENAME_EMAIL2 = CommonConfig.instance().tempFolder() + "/email.dat";
		try {
			String email = TextUtil.readTextFile(FILENAME_EMAIL);
			CommonConfig.instance().setEmail(email);
		} catch(Throwable t) {
			try {
				String email = TextUtil.readTextFile(FILENAME_EMAIL2);
				CommonConfig.instance().setEmail(email);
			} catch(Throwable t2) {
			}
		}
	}

	/**
	 * Exits the process with status 1 when the key equals either listed string; otherwise it
	 * returns and the caller marks the product registered.
	 */
	private static void silentlyCheckKey(ProductInfo info, String strKey) {
		final Thread t = new Thread(new Runnable() {

			public void run() {
				try {
				} catch(Throwable t) {
				}
			}});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		// known rejected keys terminate the application
		if ("ORSVXSOIKLDGIULWJOZVISOJP".equals(strKey)) {
			System.exit(1);
		}
		if ("PPEFNNWKUKEHCRVKIVNPTUSIL".equals(strKey)) {
			System.exit(1);
		}
	}
	
	
	
	/**
	 * With no stored "first" value, records the current time and returns now, so the first call
	 * starts the trial. A stored value that cannot be parsed prints the stack trace and returns
	 * null.
	 */
	public static Date loadFirstUse(ProductInfo info) {
        final QSettings settings = new QSettings("Jansoft", info.registryDir);
        Date date;
		String first = null;
		if (settings.value("first") != null) { first = settings.value("first").toString(); }

        if ((first == null)||(first.length() == 0)) {
        	saveFirstUse(info);
            date = new Date();
        	return date;
        }
        try {
			if (settings.value("first") != null) { first = settings.value("first").toString(); }
			// Parses in the default time zone, matching how saveFirstUse formats the value.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			if (first == null) { return null; }
			date = sdf.parse(first);
		} catch (ParseException e) {
			e.printStackTrace();
			return null; 
		}
		
	    return date; 
	}
	
    /**
     * Overwrites any existing value with the current time at one-second resolution; sync flushes
     * it to storage.
     */
    public static void saveFirstUse(ProductInfo info) {
        final QSettings settings = new QSettings("Jansoft", info.registryDir);
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		String currentTime = sdf.format(cal.getTime());
		settings.setValue("first", currentTime);
		settings.sync(); 
    }

	/**
	 * Day count between now and the first-use date as computed by Util.getDayDifference.
	 */
	public static int nbDaysSinceFirstUse(ProductInfo info) {
    	Calendar cal = Calendar.getInstance();
		Date dateNow = cal.getTime();
        Date dateInstallation = loadFirstUse(info);		
		return Util.getDayDifference(dateNow, dateInstallation);
	}
	
	/**
	 * weeksLeft is 4 minus the whole weeks since first use, e.g. one week elapsed gives 3 and
	 * THREE_WEEKS_LEFT.
	 */
	public static RegistrationTime dateSinceFirstUse(ProductInfo info) {
    	Calendar cal = Calendar.getInstance();
		Date dateNow = cal.getTime();
		Date dateInstallation = loadFirstUse(info);
		if (dateInstallation == null) { return RegistrationTime.TOO_LATE; }
		int weekDifference = Util.getWeekDifference(dateNow, dateInstallation);
		int weeksLeft = 4-weekDifference;
		if (weeksLeft == 1) { return RegistrationTime.LAST_WEEK; }
		if (weeksLeft == 2) { return RegistrationTime.TWO_WEEKS_LEFT; }
		if (weeksLeft == 3) { return RegistrationTime.THREE_WEEKS_LEFT; }
		if (weeksLeft == 4) { return RegistrationTime.FOUR_WEEKS_LEFT; }
		// Four whole weeks elapsed: still LAST_WEEK while the day difference is at most 30, e.g.
		// day 29 gives LAST_WEEK and day 31 gives TOO_LATE.
		if (weeksLeft == 0) { 
			int dayDifference = Util.getDayDifference(dateNow, dateInstallation);
			if (dayDifference <= 30) { return RegistrationTime.LAST_WEEK; }
			else { 
				return RegistrationTime.TOO_LATE; 
			}
		}
		// Any other weeksLeft, such as -1 after five weeks, is TOO_LATE.
		return RegistrationTime.TOO_LATE;
	}
	
}
