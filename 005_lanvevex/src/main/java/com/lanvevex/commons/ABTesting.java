/*
 * Reports install and sale events for the current A/B variant by sending a background HTTP request
 * built from the experience id and version in CommonConfig; nothing is sent when no version is set
 * or the experience has not started.
 */
package com.lanvevex.commons;

import com.lanvevex.commons.util.Util;

public class ABTesting {

	public static void installs() {
		if (CommonConfig.abVersion == null)
			return;

		getServer("id=" + CommonConfig.abExperience + "&field=installs"
				+ CommonConfig.abVersion);
	}

	public static void sales() {
		if (CommonConfig.abVersion == null)
			return;

		getServer("id=" + CommonConfig.abExperience + "&field=sales"
				+ CommonConfig.abVersion);
	}

	private static void getServer(final String params) {
		if (CommonConfig.abExperienceStarted) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						Util.fetchOnline("http://www.abstats.example/abpost.php?"
								+ params);
					} catch (Throwable t) {
						// *** Dont do anything
					}
				}
			};
			(new Thread(r)).start();
		}
	}

}
