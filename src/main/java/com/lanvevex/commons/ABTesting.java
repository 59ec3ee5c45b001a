/*
 * Assigns this installation at random to group A or B, stores that group in the settings store,
 * and sends usage events to a remote statistics page tagged with the group. set() picks and saves
 * the group, and CommonConfig.readProperties restores abVersion from the same key on later runs.
 * Every reporting method does nothing while abVersion is null. The help, context, select, share
 * and start events each check their own settings key first and write it after reporting, so each
 * is sent at most once per store. getServer sends only while abExperienceStarted is true, and it
 * does so on a background thread.
 */
package com.lanvevex.commons;

import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSettings;

import java.security.SecureRandom;
import java.util.Random;

public class ABTesting
{
	/**
	 * Sent as the id parameter of every report and compared in experience(); a caller passing any
	 * other number gets false there.
	 */
	public static int abExperience = 39;
	/**
	 * Gates only the network send: while false, getServer does nothing, but the event methods
	 * still check and write their marker keys.
	 */
	public static boolean abExperienceStarted = false; 
	
	/**
	 * Holds "A" or "B" once set() or readProperties has assigned it; null means unassigned.
	 */
	public static String abVersion;
	
	public static void help(String language,String registryDir)
	{
		if (abVersion == null)
			return;
		
		final String propertiesAbhelp = "abhelp";
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			// Any stored value under this key counts as already reported, whatever its content; a
			// settings failure is printed and the report goes ahead.
			Object val = settings.value(propertiesAbhelp, null);
			if (val != null)
				return;
		
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
		
		final String params = "id="+abExperience+"&field=help"+abVersion+
				"&language="+language;
		getServer(params);
		// The marker is written whether or not getServer sent anything, so an event skipped while
		// reporting is off is not reported later.
		saveForUnique(registryDir,propertiesAbhelp);
	}
	
	public static void contextualhelp(String language,String registryDir)
	{
		if (abVersion == null)
			return;
		
		final String propertiesAbcontext = "abcontext";
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			Object val = settings.value(propertiesAbcontext, null);
			if (val != null)
				return;
		
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
		
		final String params = "id="+abExperience+"&field=context"+abVersion+
				"&language="+language;
		getServer(params);
		saveForUnique(registryDir,propertiesAbcontext);
	}
	
	public static void addtoselection(String language,String registryDir)
	{
		if (abVersion == null)
			return;
		
		// Registered installations are excluded from this event and from shares and starts, but
		// not from help or contextualhelp.
		if (CommonConfig.instance().isRegistered())
			return;
		
		final String propertiesAddSelection = "abselect";
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			Object val = settings.value(propertiesAddSelection, null);
			if (val != null)
				return;
		
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
		
		final String params = "id="+abExperience+"&field=select"+abVersion+
				"&language="+language;
		getServer(params);
		saveForUnique(registryDir,propertiesAddSelection);
	}
	
	public static void shares(String language,String registryDir)
	{
		if (abVersion == null)
			return;
		
		if (CommonConfig.instance().isRegistered())
			return;
		
		final String propertiesAbshares= "abshares";
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			Object val = settings.value(propertiesAbshares, null);
			if (val != null)
				return;
		
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
		
		final String params = "id="+abExperience+"&field=share"+abVersion+
				"&language="+language;
		getServer(params);
		saveForUnique(registryDir,propertiesAbshares);
	}
	
	public static void starts(String language,String registryDir)
	{
		if (abVersion == null)
			return;
		
		if (CommonConfig.instance().isRegistered())
			return;
		
		final String propertiesAbstarts= "abstarts";
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			Object val = settings.value(propertiesAbstarts, null);
			if (val != null)
				return;
		
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
		
		final String params = "id="+abExperience+"&field=start"+abVersion+
				"&language="+language;
		getServer(params);
		saveForUnique(registryDir,propertiesAbstarts);
	}
	
	
	private static void saveForUnique(String registryDir,String key)
	{
		try {
			QSettings settings = CommonConfig.getSettings(registryDir);
			// The group letter serves as the marker value; the callers test only whether the key
			// is present.
			settings.setValue(key,abVersion);
			settings.sync();
		}catch (Throwable t) {
			System.out.println(t.getLocalizedMessage());
		}
	}
	
	public static void installs(String language)
	{
		if (abVersion == null)
			return;
		
		final String os = Util.getOs();
		
		// Unlike the events above, installs keeps no marker, so every call reports again, and it
		// adds the OS name.
		final String params = "id="+abExperience+"&field=installs"+abVersion+
				"&language="+language+
				"&os="+os;
		getServer(params);
	}
	
	
	public static void sales(String language,String key)
	{
		if (abVersion == null)
			return;
		
		final String os = Util.getOs();
		
		// Like installs, sales keeps no marker; it also passes the caller's key through in the
		// query string.
		final String params = "id="+abExperience+"&field=sales"+abVersion+
				"&language="+language+"&key="+key+
				"&os="+os;
		getServer(params);
	}
	
	
	private static void getServer(final String params)
	{
		if (abExperienceStarted)
		{
			// The fetch runs on its own thread so callers never wait on the network; every error
			// is swallowed and the thread is not kept.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Util.fetchOnline("http://www.abstats.example/abpost.php?" + params);
					} catch (Throwable e)
					{}
				}
			};
			final Thread t = new Thread(r);
			t.start();
		}
	}
	
	
	public static void set(String registryDir)
	{
		final Random rand = new SecureRandom();
		for (int i=0; i<4; i++)
			rand.nextDouble(); //warm up
		
		// nextDouble lies in [0,1) and exactly 0.5 goes to A, so 0.37 gives A and 0.81 gives B;
		// the letter is then stored under PROPERTIES_AB.
		double val = rand.nextDouble();
		if (val <= 0.5)
			abVersion = "A";
	else
		abVersion = "B";

		try
		{
			QSettings settings = CommonConfig.getSettings(registryDir);
			settings.setValue(CommonConfig.PROPERTIES_AB, abVersion);
			settings.sync();
		} catch (Throwable t)
		{
			System.out.println(t.getLocalizedMessage());
		}
	}
	
	public static boolean experience(int exp)
	{
		// For example, experience(39) is true only when the group is B and reporting has started;
		// group A always gets false.
		if (abExperienceStarted==true && abExperience == exp && "B".equals(abVersion))
			return true;
		
		return false;
	}
	
}
