/*
 * Static helpers used across the application: byte-count formatting, a tic/toc stopwatch, desktop
 * launching through JDIC, operating-system checks on the lowercased os.name and os.arch, random
 * unique ids, date and duration arithmetic, NaN-skipping array statistics, URL text fetching,
 * temp-folder cleanup and install-settings lookup. Most methods are independent and keep no state.
 * The stopwatch methods share beginTime: each toc or tocBenchmark needs a preceding tic and resets
 * it, and tocBenchmark with before=false appends to listToc, which showBenchmark later reads.
 * generateUniqueId shares random and usedIds under a lock on usedIds.
 */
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

public class Util
{

    private static final String DEFAULT_TIME_TEMPLATE = "yyyy.MM.dd HH:mm:ss";

    private static final Logger logger = Logger.getLogger(Util.class);

    public static final String OS_NAME = System.getProperty("os.name")
        .toLowerCase();

    public static final String ARCH = System.getProperty("os.arch")
        .toLowerCase();

    private static Random random = new Random();
    /**
     * Keeps every id handed out by generateUniqueId for the life of the class; nothing removes
     * entries, so each later call must avoid all of them.
     */
    private static final Set<String> usedIds = new HashSet<String>();

    public static String getStackTrace(Throwable e)
    {
        // Printing through a PrintWriter into a StringWriter captures, as one String, the text
        // printStackTrace would write to stderr, cause chain included.
        StringWriter myStackTrace = new StringWriter();
        PrintWriter myPrintWriter = new PrintWriter(myStackTrace, true);
        e.printStackTrace(myPrintWriter);
        myPrintWriter.flush();
        myStackTrace.flush();
        return myStackTrace.toString();
    }

    /**
     * Formats the length in KB, rounded up to the next whole KB, as "<thousands>,<KB> KB " with a
     * trailing space. For example, 1536 bytes gives "2 KB ", 1 MB plus 200 KB gives "1,224 KB ",
     * and exactly 1 MB gives "1,024 KB ".
     */
    public static String length2KB(long length)
    {
        long kb = 1024;
        long mb = 1024 * kb;

        if (length == 0)
        {
            return String.valueOf("0 KB ");
        }

        String str = "";

        // Rounds up to whole KB, then splits the KB count at 1000, not 1024, for the comma
        // grouping: 1,000,000 bytes gives 977 KB and "977 KB ", while 2,000,000 bytes gives 1954
        // KB, mbv 1 and kbv 954. Only one separator is inserted, so 1,000,000 KB prints as
        // "1000,000 KB ".
        long kbTotal = (length + kb - 1) / kb;
        long mbv = kbTotal / 1000;
        long kbv = kbTotal % 1000;
        if (mbv != 0)
            str = str + String.valueOf(mbv + ",");
        // A KB count that is an exact multiple of 1000 still gets three zeros after the comma,
        // e.g. 2000 KB gives "2,000 KB ".
        if (kbv == 0)
        {
            if (mbv == 0)
                str = str + String.valueOf("0 KB ");
            else
                str = str + String.valueOf("000 KB ");
        } else
        {
            // %03d pads the group after the comma, so 1005 KB prints as "1,005 KB " rather than
            // "1,5 KB ".
            str = str + String.valueOf((mbv != 0 ? String.format("%03d", kbv) : String.valueOf(kbv)) + " KB ");
        }

        return str;
    }

    /**
     * Splits the length into whole MB of 1024*1024 bytes and the remainder rounded up to whole KB:
     * 1,572,864 bytes gives "1 MB 512 KB ", exactly 1 MB gives "1 MB " with no KB part, and zero
     * gives "0 KB ".
     */
    public static String length2MB(long length)
    {
        long kb = 1024;
        long mb = 1024 * kb;

        if (length == 0)
        {
            return String.valueOf("0 KB ");
        }

        String str = "";

        long mbv = length / mb;
        // Because the remainder is rounded up, a length just under a MB boundary shows 1024 KB
        // instead of rolling over: 1,048,575 bytes gives "1024 KB ".
        long kbv = (length - (mbv * mb) + kb - 1) / kb;
        if (mbv != 0)
            str = str + String.valueOf(mbv + " MB ");
        if (kbv == 0)
        {
            if (mbv == 0)
                str = str + String.valueOf("0 KB ");
        } else
        {
            if (mbv == 0)
                str = str + String.valueOf(kbv + " KB ");
            else
                str = str + String.valueOf(kbv + " KB ");
        }

        return str;
    }

    /**
     * Start of the open stopwatch run, or -1 when none is open; toc and tocBenchmark do nothing
     * while it is -1.
     */
    private static volatile long beginTime = -1;

    public static final void tic()
    {
        beginTime = System.currentTimeMillis();
    }

    private static ArrayList<BenchmarkResult> listToc = new ArrayList<BenchmarkResult>();

    /**
     * Stores the milliseconds since the last tic in tocResult.before or tocResult.after and sets
     * its title. Only the after call adds the result to listToc, so one benchmark takes two timed
     * runs, each opened by its own tic, using the same BenchmarkResult object.
     */
    public static void tocBenchmark(String title, BenchmarkResult tocResult,
        boolean before)
    {
        if (beginTime < 0)
            return;
        long e = System.currentTimeMillis();
        tocResult.title = title;
        if (before)
        {
            tocResult.before = e - beginTime;
        } else
        {
            tocResult.after = e - beginTime;
            listToc.add(tocResult);
        }
        // Closing the run means a second toc or tocBenchmark without a new tic returns at once.
        beginTime = -1;
    }

    public static void showBenchmark()
    {
        Double ave = 0.;
        for (BenchmarkResult r : listToc)
        {
            // Improvement is the percentage change from before to after: before 200 ms and after
            // 150 ms gives -25.0, so a negative value means the second run was faster.
            Double imp = 100.0d * (r.after - r.before) / r.before;
            String stats = r.title + " - Before: " + r.before + " - After: "
                + r.after + " - Imp:" + imp;
            ave += imp;
            System.out.println(stats);

        }
        // With an empty listToc this divides 0.0 by 0.0 and prints NaN.
        ave /= (double) listToc.size();
        System.out.println("Average improvement: " + ave);
    }

    public static final void toc(String title)
    {
        if (beginTime < 0)
            return;
        long e = System.currentTimeMillis();
        System.out.println(title + " : time elapsed " + (e - beginTime) + " ms");
        beginTime = -1;
    }

    /**
     * A link that fails to parse or a browser that fails to launch is printed to stderr and not
     * rethrown, so callers get no signal that nothing opened.
     */
    public static void openLink(String link)
    {
        URL url;
        try
        {
            url = new URL(link);
            Desktop.browse(url);
        } catch (DesktopException e)
        {
            e.printStackTrace();
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

    }

    public static void openFolder(String folder)
    {
        try
        {
            // Failures from Desktop.open are printed and swallowed, as in openLink.
            Desktop.open(new File(folder));
        } catch (DesktopException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Matches "ppc" or "powerpc" anywhere in the lowercased os.arch, after printing that string to
     * stdout on every call.
     */
    public static boolean isPowerPC()
    {
        System.out.println(ARCH);
        return (ARCH.indexOf("ppc") >= 0 || ARCH.indexOf("powerpc") >= 0);
    }

    public static boolean isWindows9x()
    {
        return OS_NAME.startsWith("windows 9");
    }

    public static boolean isWindows()
    {
        // A substring test on the lowercased os.name, so any name containing "win" counts.
        return (OS_NAME.indexOf("win") >= 0);
    }

    public static boolean isMac()
    {
        return (OS_NAME.indexOf("mac") >= 0);
    }

    /**
     * Returns 0 to 99999999 with no leading zeros, so 1 to 8 digits. Draws come from one shared
     * Random; ids already handed out in this run are skipped.
     */
    public static String generateUniqueId()
    {
        synchronized (usedIds)
        {
            String id;
            do
            {
                id = Long.toString(random.nextInt(100000000)); // at most 8 digits in id
            } while (!usedIds.add(id));
            return id;
        }
    }

    public static int getDayDifference(Date finishDate, Date beginDate)
    {
        // Order of the dates does not matter; the absolute gap is truncated to whole 24-hour
        // periods, so 47 hours gives 1. Unlike getWeekDifference there is no null check, so a null
        // date throws.
        long timeDiff = Math.abs(finishDate.getTime() - beginDate.getTime());

        int difference = (int) (timeDiff / 3600000 / 24);

        return difference;
    }

    public static final int getWeekDifference(Date finishDate, Date beginDate)
    {
        if (finishDate == null || beginDate == null)
            return 0;
        long timeDiff = Math.abs(finishDate.getTime() - beginDate.getTime());

        // Whole 7-day periods, truncated: 13 days gives 1.
        int difference = (int) (timeDiff / 3600000 / 24 / 7);

        return difference;
    }

    public static Date convertTimeInMillisToDate(long time)
    {
        Calendar cal = Calendar.getInstance();
        // The returned Date holds the same millisecond instant as time.
        cal.setTimeInMillis(time);
        return cal.getTime();
    }

    public static void resetCurrentDirectory()
    {
        ExternalAPI.executeCd(" \""
            + CommonConfig.instance().getInstallDir() + "\"");
    }

    public static String convertDurationInSecondsToString(long timeInSeconds)
    {
        long hours, minutes, seconds;
        // Each part is subtracted off before the next is taken, so 3725 gives "01:02:05". Parts
        // under 10 get one leading zero and hours are not capped, so 360000 gives "100:00:00".
        hours = timeInSeconds / 3600;
        timeInSeconds = timeInSeconds - (hours * 3600);
        minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds - (minutes * 60);
        seconds = timeInSeconds;

        String duration = "";
        duration += (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0"
            : "")
            + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;

        return duration;
    }

    public static String convertTimeInMillisToString(long time)
    {
        // A fresh formatter per call, since SimpleDateFormat keeps mutable state; the text is in
        // the default time zone as year.month.day hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_TEMPLATE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return sdf.format(cal.getTime());
    }

    public static long max(Long[] vec)
    {
        // An empty array returns Long.MIN_VALUE; a null element throws on unboxing.
        long max = Long.MIN_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] > max)
                    max = vec[i];
            }
        }
        return max;
    }

    public static long min(Long[] vec)
    {
        // An empty array returns Long.MAX_VALUE.
        long min = Long.MAX_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] < min)
                    min = vec[i];
            }
        }
        return min;
    }

    public static int max(Integer[] vec)
    {
        // An empty array returns Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] > max)
                    max = vec[i];
            }
        }
        return max;
    }

    /**
     * NaN entries are skipped. An empty or all-NaN array returns -Double.MAX_VALUE.
     */
    public static double max(Double[] vec)
    {
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] > max)
                    max = vec[i];
            }
        }
        return max;
    }

    /**
     * Returns the smallest non-NaN value in t[0] and its index, as a double, in t[1]. The strict <
     * keeps the first of equal minima, so {3, 1, 1} gives {1.0, 1.0}; an empty or all-NaN array
     * gives {Double.MAX_VALUE, -1.0}.
     */
    public static double[] minAndFind(double[] vec)
    {
        double[] t=new double[2];
        double min = Double.MAX_VALUE;
        int i0 = -1;
        
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] < min){
                    min = vec[i];
                    i0 = i;
                }
                    
            }
        }
        t[0]=min;
        t[1]=i0;
        return t;
    }
    
    public static double min(Double[] vec)
    {
        // An empty or all-NaN array returns Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] < min)
                    min = vec[i];
            }
        }
        return min;
    }

    /**
     * Because of >=, ties resolve to the last index of the maximum: {2, 5, 5} gives 2. Returns -1
     * for an empty or all-NaN array.
     */
    public static int findmax(Double[] vec)
    {
        int i0 = -1;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] >= max)
                {
                    max = vec[i];
                    i0 = i;
                }
            }
        }
        return i0;
    }
    // index of the min of a vector
    public static int findmin(Double[] vec)
    {
        int i0 = -1;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < vec.length; i++)
        {
            if (!Double.isNaN(vec[i]))
            {
                if (vec[i] <= min)
                {
                    min = vec[i];
                    i0 = i;
                }
            }
        }
        return i0;
    }

    public static int find(double[] vec, double item)
    {
        int i0 = -1;
        for (int i = 0; i < vec.length; i++)
        {
            // Exact == comparison, first match wins; a NaN item never matches, since NaN equals
            // nothing. With no match, "not found" goes to stdout and -1 is returned.
            if (vec[i] == item)
            {
                i0 = i;
                break;
            }
        }
        if (i0 == -1)
        {
            System.out.println("not found");
        }
        return i0;
    }

    public static double mean(Double[] vec)
    {
        Double sum = 0.;
        for (Double i : vec)
        {
            sum += i;
        }
        // An empty array gives 0.0 / 0, which is NaN; a null element throws on unboxing.
        return sum / vec.length;
    }

    public static double factorial(int n)
    {
        // Computed recursively in double: 5 gives 120.0, any n at or below 1 (negatives included)
        // gives 1, and from 171 on the product passes the double range and becomes Infinity.
        return (n <= 1) ? 1 : n * factorial(n - 1);
    }

    public static String fetchOnline(String address)
        throws MalformedURLException,
        IOException
    {

        URL mytiny = new URL(address);
        // An InputStreamReader with no charset decodes with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(mytiny
            .openStream()));
        String inputLine;
        String tinyURLRespond = "";

        try
        {
            // Lines are joined with no separator, so line breaks in the response are lost; the
            // finally block closes the stream even when reading fails, and the IOException still
            // propagates.
            while ((inputLine = in.readLine()) != null)
                tinyURLRespond += inputLine;
        } finally
        {
            in.close();
        }
        return tinyURLRespond;
    }

    public static void deleteTempQtJambi(String errorMessage)
    {
        String s = "Error: " + errorMessage;
        String tempDir = System.getProperty("java.io.tmpdir");
        boolean found = false;
        // Keeps only entries whose names begin with "QtJambi"; indexOf(...) == 0 is a prefix test.
        File[] files = new File(tempDir).listFiles(new FilenameFilter() {
            public boolean accept(File folder, String name)
            {
                if (name.indexOf("QtJambi") == 0)
                    return true;
                else
                    return false; // default
            }
        });
        // listFiles returns null when the temp path cannot be listed, and then nothing is deleted;
        // among the matches only directories are removed.
        if (files != null)
            for (File folder : files)
            {
                if (folder.isDirectory())
                {
                    FileUtil.deleteAllRecursively(folder);
                    found = true;
                }
            }
        if (isMac())
        {
            s += "";
        }
        s += "\nPlease try to restart the application.";
        // The message box appears only on Windows; elsewhere the cleanup happens without notice.
        if (isWindows())
            JOptionPane.showMessageDialog(null, s);
    }

    /**
     * Returns a map with keys INSTALL_DIR and LANGUAGE. On Windows both come from the Preferences
     * node named by info.registryDir, tried first under the user root and then under the system
     * root; on Mac only the install dir is read, from the environment variable with that name. Any
     * exception during lookup is printed and the fallbacks below apply.
     */
    public static Map<String, String> checkRegistry(ProductInfo info)
    {
        String INSTALL_DIR = null;
        String LANGUAGE = null;
        try
        {
            if (isWindows())
            {
                Preferences prefs = Preferences.userRoot();
                if (prefs.nodeExists(info.registryDir))
                {
                    Preferences regApp = prefs.node(info.registryDir);
                    INSTALL_DIR = regApp.get("installdir", "");
                    LANGUAGE = regApp.get("language", "");
                } else
                {
                    prefs = Preferences.systemRoot();
                    if (prefs.nodeExists(info.registryDir))
                    {
                        Preferences regApp = prefs.node(info.registryDir);
                        INSTALL_DIR = regApp.get("installdir", "");
                        LANGUAGE = regApp.get("language", "");
                    }

                }
            } else if (isMac())
            {
                INSTALL_DIR = System.getenv(info.registryDir);
            }
        } catch (BackingStoreException e)
        {
            e.printStackTrace();
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        // A missing or empty install dir falls back to the canonical path of the working
        // directory; if that also fails, the map holds the null or empty value.
        if (INSTALL_DIR == null || INSTALL_DIR.length() == 0)
        {
            File f = new File(".");
            try
            {
                INSTALL_DIR = f.getCanonicalPath();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Language falls back to "en" on any platform, and always ends up "en" on Mac, where it is
        // never read.
        if (LANGUAGE == null || LANGUAGE.length() == 0)
        {
            LANGUAGE = "en";
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("INSTALL_DIR", INSTALL_DIR);
        map.put("LANGUAGE", LANGUAGE);

        return map;
    }
}
