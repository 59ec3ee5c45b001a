// Stand-in for Qt Jambi 4 (served nowhere): system information, answered as on macOS, where this program runs.
package com.trolltech.qt;

public final class QSysInfo {
    private QSysInfo() {
    }

    /**
     * Qt's QSysInfo::MacVersion value of the running macOS: 10.x gives x + 2 (MV_10_6 = 8,
     * MV_10_8 = 10, MV_10_9 = 11). When os.version is not a 10.x number (the JVM here does not
     * run on a real Mac), the answer is MV_10_9, the newest version Qt 4 knows.
     */
    public static int macVersion() {
        String v = System.getProperty("os.version", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("10\\.(\\d+).*").matcher(v);
        return m.matches() ? Math.min(Integer.parseInt(m.group(1)), 9) + 2 : 11;
    }
}
