/*
 * Finds locally installed web browsers by walking the file system with per-level regex patterns
 * chosen by operating system, and can launch one with a URL; it can also fetch a browser setting
 * from a network service in the background. main is a command-line front end: no argument checks
 * every keyword, one argument checks one browser, two open a URL. getBrowser picks an OS-specific
 * check method, which hands pattern arrays to searchOnWindows, searchOnMac or searchOnLinux, and
 * these run the recursive search from each file-system root. checkBrowser and open both go through
 * getBrowser, so every call repeats the file search.
 */
package com.lanvevex.commons.util;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.NetworkAPI;
import com.trolltech.qt.core.QSettings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class CheckBrowser {

	/**
	 * Runs on a new thread so the caller isn't blocked by the network call; the value goes into
	 * CommonConfig first and is then saved under the "BROWSER" key of the settings for
	 * registryDir, so a failure while saving (only printed) still leaves the in-memory value set.
	 */
	public static void fetchBrowser(final String registryDir) {

		Thread t = new Thread(new Runnable() {
			public void run() {
				String browser = NetworkAPI
						.get("http://www.browser-service.example/fetch_browser.php?key=YOUR_API_KEY");
				CommonConfig.instance().setBrowser(browser);
				try {
					QSettings settings = CommonConfig.getSettings(registryDir);
					settings.setValue("BROWSER", browser);
					settings.sync();
				} catch (Throwable t) {
					System.out.println(t.getLocalizedMessage());
				}
			}
		});
		t.start();
	}

	public static void main(String[] args) {
		System.out.println(args.length);
		if (args.length == 0) {
			checkAllBrowsers();
		} else if (args.length == 1) {
			// The regex is applied to the lower-cased argument and getBrowser compares ignoring
			// case, so any capitalisation of the five keywords is accepted.
			if (args[0].toLowerCase().matches(
					"(ie)|(chrome)|(firefox)|(safari)|(opera)"))
				System.out.println(args[0] + ":" + checkBrowser(args[0]));
			else
				printInfo();
		} else if (args.length == 2) {
			if (args[0].toLowerCase().matches(
					"(ie)|(chrome)|(firefox)|(safari)|(opera)")) {
				if (isValidUrl(args[1])) {
					System.out.println(args[0] + ":" + open(args[0], args[1]));
				} else
					System.out.println("not a valid url");
			} else
				printInfo();
		} else
			printInfo();
		// Exits with status 0 in every branch, including usage errors and failed opens.
		System.exit(0);
	}

	private static void printInfo() {
		System.out.println("CheckBrowser Usage commands:");
		System.out.println("java -jar CheckBrowser.jar : check all browsers");
		System.out
				.println("java -jar CheckBrowser.jar browserkeyword : check specific browser");
		System.out
				.println("java -jar CheckBrowser.jar browserkeyword URL : open URL in a specific browser");
	}

	/**
	 * Only checks that java.net.URL can parse the string, which needs a protocol it knows; nothing
	 * is fetched.
	 */
	private static boolean isValidUrl(String urlstr) {
		boolean valid = false;
		try {
			new URL(urlstr);
			valid = true;
		} catch (Exception e) {
		}
		return valid;
	}

	private static enum Arch {
		x86, x64, Unknown
	};

	/**
	 * The OS does not include NetBSD,FreeBSD,OpenBSD,... which are unknown for
	 * now.
	 */
	private static enum OS {
		Windows, Mac, Linux, Solaris, Unknown
	};

	/** prints out all browsers installed on target computer */
	public static void checkAllBrowsers() {
		System.out.println(getOS() + " " + getArch());
		System.out.println("IE:" + checkBrowser("IE"));
		System.out.println("Chrome:" + checkBrowser("Chrome"));
		System.out.println("Firefox:" + checkBrowser("Firefox"));
		System.out.println("Safari:" + checkBrowser("Safari"));
		System.out.println("Opera:" + checkBrowser("Opera"));
	}

	/** return the list of files to run */
	public static ArrayList getBrowser(String browser) {

		// Stays null for an unrecognised keyword, which callers treat like "not found".
		ArrayList<File> list = null;

		if (browser.equalsIgnoreCase("Chrome"))
			list = checkChrome();
		else if (browser.equalsIgnoreCase("Firefox"))
			list = checkFirefox();
		else if (browser.equalsIgnoreCase("IE"))
			list = checkIE();
		else if (browser.equalsIgnoreCase("Safari"))
			list = checkSafari();
		else if (browser.equalsIgnoreCase("Opera"))
			list = checkOpera();
		return list;
	}

	/** Checks Whether a certain browser is available */
	public static boolean checkBrowser(String browser) {
		// Both a null list (unknown keyword, or an OS with no search for this browser) and an
		// empty one give false.
		ArrayList list = getBrowser(browser);
		if (list != null && list.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Open a specific browser with a given URL, return true if successfully
	 * executed.
	 */
	public static boolean open(String browser, String url) {
		ArrayList<File> list = getBrowser(browser);
		boolean executed = false;

		if (list != null && list.size() > 0) {
			OS os = getOS();
			if (os == OS.Mac) {
				try {
					String path = list.get(0).getPath();
					// On a Mac the match is the executable inside an app bundle and open -a wants
					// the bundle, so the path is cut just after ".app": for
					// "/Applications/Demo.app/Contents/MacOS/demo" indexOf gives 18 and
					// substring(0, 22) is "/Applications/Demo.app". The path stays whole if ".app"
					// is absent, at index 0, or ends the path.
					int endInt = path.indexOf(".app");
					if (endInt > 0 && endInt + 4 < path.length())
						path = path.substring(0, endInt + 4);

					ProcessBuilder processBuilder = new ProcessBuilder("open",
							"-a", path, url);
					processBuilder.start();
					// True only means the process was started, not that the page opened.
					executed = true;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					// Elsewhere the first match is run with the URL as its only argument; on
					// Windows root hits are listed before per-user ones, so a copy under a program
					// files folder is chosen first.
					ProcessBuilder processBuilder = new ProcessBuilder(list
							.get(0).getPath(), url);
					processBuilder.start();
					executed = true;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return executed;
	}

	/**
	 * Goes down one directory level per pattern: patterns[index] selects entries of root through
	 * PatternFileFilter, the last pattern through PatternFileNameFilter, and each match at an
	 * earlier level is searched again with index + 1, all hits flattened into one array. For
	 * {"usr", "bin", "google-chrome"} from "/", level 0 keeps usr, level 1 keeps usr/bin, level 2
	 * returns the matching files inside it.
	 */
	private static File[] search(File root, String[] patterns, int index) {
		File[] list = null;
		if (index == patterns.length - 1) {
			list = root.listFiles(new PatternFileNameFilter(patterns[index]));
			System.out.println("pattern:" + patterns[index] + ":"
					+ (list == null ? 0 : list.length));
		} else {
			list = root.listFiles(new PatternFileFilter(patterns[index]));
			System.out.println("pattern:" + patterns[index] + ":"
					+ (list == null ? 0 : list.length));
		}
		// A null listing at this level (not a directory, or an I/O error) is returned as null;
		// null results from deeper levels are skipped.
		if (list != null && index < patterns.length - 1) {
			ArrayList<File> list2 = new ArrayList<File>();
			for (int j = 0; j < list.length; j++) {
				File[] search = search(list[j], patterns, index + 1);
				if (search != null)
					Collections.addAll(list2, search);
			}

			list = list2.toArray(new File[list2.size()]);
		}
		return list;
	}

	/**
	 * Only those of these folders that exist as directories under user.home get searched.
	 */
	static final String[] Win_userdataDirs = { "AppData/Local", "AppData/Roaming",
		"Local Settings/Application Data", "Application Data" };
	
	// ie path: [Rc]\Program Files(...)\Internet Explorer\IEXPLORE.EXE
	static final String[] Win_IE_PF_PathPattern = { "program files.*", "internet explorer.*",
			"iexplore.*\\.exe" };

	// ie user path: [Rc]\Documents and Settings\...[this user]...\Microsoft\Internet Explorer\IEXPLORE.EXE
	static final String[] Win_IE_User_PathPattern = { "microsoft", "internet explorer.*",
			"iexplore.*\\.exe" };
	
	// chrome path: [Rc]\Program Files(...)\Google\Chrome\Application\chrome.exe
	static final String[] Win_Chrome_PF_PathPattern = { "program files.*", "google", "chrome.*",
			"application", "chrome.*\\.exe" };

	// chrome user path: Rc:\Users\...[this user]...\AppData\Local\Google\Chrome\Application\chrome.exe
	static final String[] Win_Chrome_User_PathPattern = { "google", "chrome.*",
		"application", "chrome.*\\.exe" };

	// firefox path: [Rc]\Program Files(...)\Mozilla Firefox\Firefox.exe
	static final String[] Win_Firefox_PF_PathPattern = { "program files.*", "mozilla firefox.*",
			"firefox.*\\.exe" };

	// firefox user path: [Rc]\Users\...[this user]...\AppData\Local\Mozilla\Firefox\firefox.exe
	static final String[] Win_Firefox_User_PathPattern = { "mozilla", "firefox",
			"firefox.*\\.exe" };

	// opera path: [Rc]\Program Files(...)\Opera\Opera.exe
	static final String[] Win_Opera_PF_PathPattern = { "program files.*", "opera.*",
			"opera.*\\.exe" };

	// opera User path: [Rc]\Users\...[this user]..\AppData\Local\Opera\Opera.exe
	static final String[] Win_Opera_User_PathPattern = { "opera", "opera.*",
		"opera.*\\.exe" };
	
	// safari path: [Rc]\Program Files(...)\Safari\Safari.exe
	static final String[] Win_Safari_PF_PathPattern = { "program files.*", "safari.*",
			"safari.*\\.exe" };
	
	// safari user path: [Rc]\Users\...[this user]..\AppData\Local\Safari\Safari.exe
	static final String[] Win_Safari_User_PathPattern = { "(apple.*)|(safari)", "safari",
		"safari.*\\.exe" };

	// on mac, we have fixed path form, no need to search everywhere
	static final String[] Mac_Chrome_PathPattern = { "applications",
			"google chrome\\.app", "contents", "macos", "google chrome" };

	/**
	 * Linux and Mac patterns start at the file-system root, so only these fixed locations are
	 * checked.
	 */
	static final String[] Linux_Chrome_PathPattern = { "usr", "bin", "google-chrome" };

	// /Applications/Opera.app/Contents/MacOS/Opera
	static final String[] Mac_Opera_PathPattern = { "applications", "opera.*\\.app",
		"contents", "macos", "opera" };

	static final String[] Linux_Opera_PathPattern = { "usr", "bin",
		"(opera)|(opera-next)|(operamobile)" };
	
	static final String[] Mac_Firefox_PathPattern = { "applications",
			"firefox.*\\.app", "contents", "macos", "firefox-bin" };

	static final String[] Linux_Firefox_PathPattern = { "usr", "bin", "firefox" };

	static final String[] Mac_Safari_PathPattern = { "applications",
			"safari.*\\.app", "contents", "macos", "safari" };

	/**
	 * Searches each root with pathPattern, then each existing user data folder with pathPattern2;
	 * if user.home is unset only the root results are returned. The list is never null.
	 */
	private static ArrayList<File> searchOnWindows(String[] pathPattern, String[] pathPattern2) {
		ArrayList<File> list = new ArrayList<File>();
		// search in all Root directories
		File[] listRoots = File.listRoots();
		for (int i = 0; i < listRoots.length; i++) {
			File[] search = search(listRoots[i], pathPattern, 0);
			if (search != null)
				Collections.addAll(list, search);
		}
		
		String userhome = System.getProperty("user.home");
		if (userhome != null) {
			File userdir = new File(userhome);
			for (int i=0; i<Win_userdataDirs.length; i++) {
				File userdatadir = new File(userdir, Win_userdataDirs[i]);
				if (userdatadir.isDirectory()) {
					System.out.println(userdatadir.getPath());
					File[] search = search(userdatadir, pathPattern2, 0);
					if (search != null)
						Collections.addAll(list, search);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * The list is empty, never null, when nothing matches.
	 */
	private static ArrayList<File> searchOnMac(String[] pathPattern) {
		ArrayList<File> list = new ArrayList<File>();
		// search in all Root directories
		File[] listRoots = File.listRoots();
		for (int i = 0; i < listRoots.length; i++) {
			File[] search = search(listRoots[i], pathPattern, 0);
			if (search != null)
				Collections.addAll(list, search);
		}
		return list;
	}

	private static ArrayList<File> searchOnLinux(String[] pathPattern) {
		ArrayList<File> list = new ArrayList<File>();
		// search in all Root directories
		File[] listRoots = File.listRoots();
		for (int i = 0; i < listRoots.length; i++) {
			File[] search = search(listRoots[i], pathPattern, 0);
			if (search != null)
				Collections.addAll(list, search);
		}
		return list;
	}

	/**
	 * Returns null on an OS with no pattern for this browser, such as Solaris or Unknown.
	 */
	private static ArrayList<File> checkChrome() {
		OS os = getOS();
		if (OS.Windows == os)
			return searchOnWindows(Win_Chrome_PF_PathPattern, Win_Chrome_User_PathPattern);
		else if (OS.Mac == os)
			return searchOnMac(Mac_Chrome_PathPattern);
		else if (OS.Linux == os)
			return searchOnLinux(Linux_Chrome_PathPattern);
		else
			return null;
	}

	private static ArrayList<File> checkFirefox() {
		OS os = getOS();
		if (OS.Windows == os)
			return searchOnWindows(Win_Firefox_PF_PathPattern, Win_Firefox_User_PathPattern);
		else if (OS.Mac == os)
			return searchOnMac(Mac_Firefox_PathPattern);
		else if (OS.Linux == os)
			return searchOnLinux(Linux_Firefox_PathPattern);
		else
			return null;
	}

	/**
	 * Searched only on Windows; every other OS gets null.
	 */
	private static ArrayList<File> checkIE() {
		OS os = getOS();
		if (OS.Windows == os)
			return searchOnWindows(Win_IE_PF_PathPattern, Win_IE_User_PathPattern);
		else
			return null;
	}

	/**
	 * No Linux pattern exists for this keyword, so Linux also gets null.
	 */
	private static ArrayList<File> checkSafari() {
		OS os = getOS();
		if (OS.Windows == os)
			return searchOnWindows(Win_Safari_PF_PathPattern, Win_Safari_User_PathPattern);
		else if (OS.Mac == os)
			return searchOnMac(Mac_Safari_PathPattern);
		else
			return null;
	}

	private static ArrayList<File> checkOpera() {
		OS os = getOS();
		if (OS.Windows == os)
			return searchOnWindows(Win_Opera_PF_PathPattern,Win_Opera_User_PathPattern);
		else if (OS.Mac == os)
			return searchOnMac(Mac_Opera_PathPattern);
		else if (OS.Linux == os)
			return searchOnLinux(Linux_Opera_PathPattern);
		else
			return null;
	}
	
	/**
	 * "win" is tested before "mac", and names containing "nix", "nux" or "aix" all count as Linux;
	 * Solaris is detected but no check method searches it, so every browser reads as absent there.
	 */
	private static OS getOS() {
		String os_name = System.getProperty("os.name").toLowerCase();
		if (os_name.contains("win"))
			return OS.Windows;
		else if (os_name.contains("mac"))
			return OS.Mac;
		else if (os_name.contains("nix") || os_name.contains("nux")
				|| os_name.contains("aix"))
			return OS.Linux;
		else if (os_name.contains("sunos"))
			return OS.Solaris;
		else
			// NetBSD,FreeBSD,OpenBSD,... are unknown for now.
			return OS.Unknown;

	}

	private static Arch getArch() {
		String os_arch = System.getProperty("os.arch").toLowerCase();
		// "x86_64" contains "x86", so the 64-bit names must be tested first or such systems would
		// report x86.
		if (os_arch.contains("x86_64") || os_arch.contains("amd64") || os_arch.contains("x64"))
			return Arch.x64;
		else if (os_arch.contains("x86") || os_arch.contains("x32"))
			return Arch.x86;
		else
			return Arch.Unknown;
	}

}
