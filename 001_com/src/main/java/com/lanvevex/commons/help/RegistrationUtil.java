/*
 * Handles product registration and the trial period. registerOnline sends email and key to the
 * product's registration URL and maps the reply word to a RegistrationError. On "OK" it also
 * stores the key as key.dat in both the install directory and the temp folder. At startup,
 * checkForRegistration reads those files to set CommonConfig's registered flag and starts a
 * background key report. saveFirstUse and loadFirstUse keep a first-use timestamp in QSettings
 * under info.registryDir, and dateSinceFirstUse turns its age into a RegistrationTime value; both
 * enums build their text from T.tr in toString.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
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

public class RegistrationUtil {

	/**
	 * Used to both write and parse the first-use value, so a stored value parses only while the
	 * two stay identical.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Each constant overrides toString, and the error constants prefix the MSG_ERROR text, so
	 * callers can show the value directly.
	 */
	public enum RegistrationError {
		MISSING_FIELD {
			public String toString() {
				return T.tr("MISSING_FIELD");
			}
		},
		SUCCESS {
			public String toString() {
				return T.tr("MSG_SUCCESS");
			}
		},
		UNKNOWN {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("UNKNOWN");
			}
		},
		WRONG_KEY {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("WRONG_KEY");
			}
		},
		DISK_FAILURE {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("DISK_FAILURE");
			}
		},
		NETWORK_PROBLEM {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("NETWORK_PROBLEM");
			}
		},
		SQL_ERROR {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("SQL_ERROR");
			}
		},
		NO_PARAMS {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("NO_PARAMS");
			}
		},

		ACCESS_ERROR {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("REGISTRATION_ACCESS_ERROR");
			}
		},
		FORMAT_ERROR {
			public String toString() {
				return T.tr("MSG_ERROR") + T.tr("REGISTRATION_FORMAT_ERROR");
			}
		},
		UNKNOWNSETTINGS_ERROR {
			public String toString() {
				return T.tr("MSG_ERROR")
						+ T.tr("REGISTRATION_UNKNOWNSETTINGS_ERROR");
			}
		}

	}

	protected static RegistrationError registerOnline(final ProductInfo info,
			final String email, final String key) {
		final String FILENAME_KEY = CommonConfig.instance().getInstallDir()
				+ "/" + "key.dat";
		final String FILENAME_KEY2 = CommonConfig.instance().tempFolder() + "/"
				+ "key.dat";
		// A null or empty email or key returns MISSING_FIELD before anything is sent.
		if ((email == null) || (email.length() == 0) || (key == null)
				|| (key.length() == 0)) {
			return RegistrationError.MISSING_FIELD;
		}
		String res = "";
		try {
			// A malformed URL and a failed read both become NETWORK_PROBLEM, so callers cannot
			// tell the two apart.
			final String url = info.getRegistrationURL(email, key);
			res = Util.fetchOnline(url);
		} catch (final MalformedURLException e1) {
			return RegistrationError.NETWORK_PROBLEM;
		} catch (final IOException e1) {
			return RegistrationError.NETWORK_PROBLEM;
		}

		// Putting the literal first makes a null reply fall through to UNKNOWN rather than
		// throwing.
		if ("OK".equals(res)) {
			// A write failure for either copy is swallowed and SUCCESS is still returned; if
			// neither copy gets written, checkForRegistration finds no key on the next start.
			try {
				TextUtil.saveTextFile(key, FILENAME_KEY);
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
			}
			try {
				TextUtil.saveTextFile(key, FILENAME_KEY2);
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
			}
			return RegistrationError.SUCCESS;
		} else if ("WRONGKEY".equals(res)) {
			return RegistrationError.WRONG_KEY;
		} else if ("SQLERROR".equals(res)) {
			return RegistrationError.SQL_ERROR;
		} else if ("NOPARAMS".equals(res)) {
			return RegistrationError.NO_PARAMS;
		}

		return RegistrationError.UNKNOWN;
	}

	/**
	 * Resets the registered flag to false, then tries the install-directory copy and then the temp
	 * copy. A key counts only if it has exactly 25 characters. The first file that reads without
	 * an exception ends the method even when its content fails that check. For example, a
	 * 10-character install copy leaves the product unregistered and the temp copy is never read.
	 */
	public static void checkForRegistration(final ProductInfo info) {
		final String FILENAME_KEY = CommonConfig.instance().getInstallDir()
				+ "/" + "key.dat";
		final String FILENAME_KEY2 = CommonConfig.instance().tempFolder() + "/"
				+ "key.dat";
		String strKey = null;
		CommonConfig.instance().setRegistered(false);

		try {
			strKey = TextUtil.readTextFile(FILENAME_KEY);
			if ((strKey != null) && (strKey.length() == 25)) {
				// The flag is set straight away; the server check runs on its own thread and its
				// outcome is neither awaited nor used.
				silentlyCheckKey(info, strKey);
				CommonConfig.instance().setRegistered(true);
			}
			return;
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}
		try {
			strKey = TextUtil.readTextFile(FILENAME_KEY2);
			if ((strKey != null) && (strKey.length() == 25)) {
				silentlyCheckKey(info, strKey);
				CommonConfig.instance().setRegistered(true);
			}
			return;
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}
	}

	private static void silentlyCheckKey(final ProductInfo info,
			final String strKey) {
		// Sends key, info.source and the OS name and version to a check address on a
		// minimum-priority thread, discarding the reply and any failure.
		final Thread t = new Thread(new Runnable() {
			public void run() {
				String url = "";
				try {
					String os = System.getProperty("os.name");
					os += " " + System.getProperty("os.version");
					// Spaces in the OS text become %20 so it stays one query value; "Linux 5.4",
					// for example, becomes "Linux%205.4".
					os = os.replaceAll(" ", "%20");
					url = "http://registration.example/check_key.php?key="
							+ strKey + "&so=" + info.source + "&os=" + os;
					Util.fetchOnline(url);
				} catch (final MalformedURLException e) {
				} catch (final IOException e) {
				}
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * When no "first" value exists or it is empty, saveFirstUse writes the current time first, so
	 * the first call returns about "now". Returns null when the stored text does not parse.
	 */
	public static Date loadFirstUse(final ProductInfo info) {
		final QSettings settings = new QSettings("Jansoft", info.registryDir);

		String first = null;
		if (settings.value("first") != null) {
			first = settings.value("first").toString();
		}
		if ((first == null) || (first.length() == 0))
			saveFirstUse(info); // set first use to now
		
		try {
			// Reads the value again because saveFirstUse may have just written it; without this,
			// first would still be null or empty.
			if (settings.value("first") != null) {
				first = settings.value("first").toString();
			}
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			return sdf.parse(first);
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void saveFirstUse(final ProductInfo info) {
		final QSettings settings = new QSettings("Jansoft", info.registryDir);

		// Formats in the default time zone, which matches the default-zone parser in loadFirstUse;
		// precision is one second.
		final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());

		final String currentTime = sdf.format(cal.getTime());

		settings.setValue("first", currentTime);

		// sync writes the value out at once, so a following loadFirstUse can read it back.
		settings.sync();

	}

	public enum RegistrationTime {
		TOO_LATE {
			public String toString() {
				return T.tr("TOO_LATE");
			}
		},
		LAST_WEEK {
			public String toString() {
				return T.tr("LAST_WEEK");
			}
		},
		TWO_WEEKS_LEFT {
			public String toString() {
				return T.tr("TWO_WEEKS_LEFT");
			}
		},
		THREE_WEEKS_LEFT {
			public String toString() {
				return T.tr("THREE_WEEKS_LEFT");
			}
		},
		FOUR_WEEKS_LEFT {
			public String toString() {
				return T.tr("FOUR_WEEKS_LEFT");
			}
		}
	}

	/**
	 * Maps elapsed weeks to a bucket as 4 minus the week difference. A difference of 0 gives
	 * FOUR_WEEKS_LEFT and 3 gives LAST_WEEK. A difference of 4 falls back to a day check, and 5
	 * gives weeksLeft -1, which is TOO_LATE.
	 */
	public static RegistrationTime dateSinceFirstUse(final ProductInfo info) {
		final Calendar cal = Calendar.getInstance();
		final Date dateNow = cal.getTime();
		final Date dateInstallation = loadFirstUse(info);
		final int weekDifference = Util.getWeekDifference(dateNow,
				dateInstallation);
		// A null date means the stored value could not be parsed, and that counts as a finished
		// trial.
		if (dateInstallation == null)
			return RegistrationTime.TOO_LATE;
		final int weeksLeft = 4 - weekDifference;
		if (weeksLeft == 1)
			return RegistrationTime.LAST_WEEK;
		if (weeksLeft == 2)
			return RegistrationTime.TWO_WEEKS_LEFT;
		if (weeksLeft == 3)
			return RegistrationTime.THREE_WEEKS_LEFT;
		if (weeksLeft == 4)
			return RegistrationTime.FOUR_WEEKS_LEFT;
		// With zero weeks left the day count decides: 29 days still gives LAST_WEEK, while 31
		// gives TOO_LATE.
		if (weeksLeft == 0) {
			final int dayDifference = Util.getDayDifference(dateNow,
					dateInstallation);
			if (dayDifference <= 30)
				return RegistrationTime.LAST_WEEK;
			return RegistrationTime.TOO_LATE;
		}

		return RegistrationTime.TOO_LATE;
	}
}
