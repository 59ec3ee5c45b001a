// Stand-in for Qt Jambi 4 (served nowhere): a date and time of day, formatted and parsed with Qt's patterns.
package com.trolltech.qt.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QDateTime {
    /**
     * Holds no time spec, so every value counts as local time and equality compares the stored
     * fields directly; Qt's QDateTime also records whether it is local time or UTC and compares
     * two values after converting both to UTC.
     */
    private final QDate date;
    private final QTime time;

    public QDateTime() {
        this(new QDate(), new QTime());
    }

    public QDateTime(QDate date) {
        this(date, new QTime(0, 0, 0));
    }

    public QDateTime(QDate date, QTime time) {
        this.date = date;
        this.time = time;
    }

    public static QDateTime currentDateTime() {
        LocalDateTime now = LocalDateTime.now();
        return new QDateTime(new QDate(now.toLocalDate()), new QTime(now.toLocalTime()));
    }

    /** Parses text in a Qt format such as "MM/dd/yyyy hh:mm:ss"; an invalid QDateTime when the text does not fit. */
    public static QDateTime fromString(String text, String format) {
        return parse(text, format);
    }

    public final QDate date() { return date; }
    public final QTime time() { return time; }
    public final boolean isValid() { return date.isValid() && time.isValid(); }
    public final boolean isNull() { return date.isNull() && time.isNull(); }

    public final String toString(String format) {
        return isValid() ? format(format, date.date, time.toLocalTime()) : "";
    }

    @Override
    public String toString() {
        return toString("ddd MMM d hh:mm:ss yyyy");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QDateTime && ((QDateTime) o).date.equals(date) && ((QDateTime) o).time.equals(time);
    }

    @Override
    public int hashCode() {
        return date.hashCode() * 31 + time.hashCode();
    }

    // ---- Qt format patterns, shared with QDate and QTime ----

    /** Length of the token starting at i, or 0 when the letter there is literal text for this value. */
    private static int tokenLength(String f, int i, boolean hasDate, boolean hasTime) {
        char c = f.charAt(i);
        int n = 1;
        while (i + n < f.length() && f.charAt(i + n) == c)
            n++;
        switch (c) {
        case 'd': case 'M':
            return hasDate ? Math.min(n, 4) : 0;
        case 'y':
            return !hasDate ? 0 : n >= 4 ? 4 : n >= 2 ? 2 : 0;
        case 'h': case 'H': case 'm': case 's':
            return hasTime ? Math.min(n, 2) : 0;
        case 'z':
            return !hasTime ? 0 : n >= 3 ? 3 : 1;
        case 'a': case 'A':
            if (!hasTime)
                return 0;
            return i + 1 < f.length() && Character.toLowerCase(f.charAt(i + 1)) == 'p' ? 2 : 1;
        default:
            return 0;
        }
    }

    /** Reads quoted text starting at the opening quote; returns the index after it and appends the text. */
    private static int quoted(String f, int i, StringBuilder out) {
        if (i + 1 < f.length() && f.charAt(i + 1) == '\'') {
            out.append('\'');
            return i + 2;
        }
        int j = i + 1;
        while (j < f.length()) {
            if (f.charAt(j) == '\'') {
                if (j + 1 < f.length() && f.charAt(j + 1) == '\'') {
                    out.append('\'');
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            out.append(f.charAt(j++));
        }
        return j;
    }

    static String format(String f, LocalDate d, LocalTime t) {
        StringBuilder out = new StringBuilder();
        boolean ap = f.toLowerCase(Locale.ROOT).contains("ap");
        Locale loc = Locale.getDefault();
        int i = 0;
        while (i < f.length()) {
            char c = f.charAt(i);
            if (c == '\'') {
                i = quoted(f, i, out);
                continue;
            }
            int n = tokenLength(f, i, d != null, t != null);
            if (n == 0) {
                out.append(c);
                i++;
                continue;
            }
            switch (c) {
            case 'd':
                out.append(n == 4 ? d.getDayOfWeek().getDisplayName(TextStyle.FULL, loc)
                        : n == 3 ? d.getDayOfWeek().getDisplayName(TextStyle.SHORT, loc) : pad(d.getDayOfMonth(), n));
                break;
            case 'M':
                out.append(n == 4 ? d.getMonth().getDisplayName(TextStyle.FULL, loc)
                        : n == 3 ? d.getMonth().getDisplayName(TextStyle.SHORT, loc) : pad(d.getMonthValue(), n));
                break;
            case 'y':
                out.append(n == 4 ? pad(d.getYear(), 4) : pad(Math.floorMod(d.getYear(), 100), 2));
                break;
            case 'h':
                out.append(pad(ap ? (t.getHour() % 12 == 0 ? 12 : t.getHour() % 12) : t.getHour(), n));
                break;
            case 'H':
                out.append(pad(t.getHour(), n));
                break;
            case 'm':
                out.append(pad(t.getMinute(), n));
                break;
            case 's':
                out.append(pad(t.getSecond(), n));
                break;
            case 'z':
                out.append(pad(t.getNano() / 1000000, n));
                break;
            default: // a, A, ap, AP
                String s = t.getHour() < 12 ? "am" : "pm";
                out.append(Character.isUpperCase(c) ? s.toUpperCase(Locale.ROOT) : s);
            }
            i += n;
        }
        return out.toString();
    }

    private static String pad(int v, int width) {
        String s = Integer.toString(v);
        while (s.length() < width)
            s = "0" + s;
        return s;
    }

    private static QDateTime parse(String text, String f) {
        StringBuilder re = new StringBuilder();
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < f.length()) {
            char c = f.charAt(i);
            if (c == '\'') {
                StringBuilder lit = new StringBuilder();
                i = quoted(f, i, lit);
                re.append(Pattern.quote(lit.toString()));
                continue;
            }
            int n = tokenLength(f, i, true, true);
            if (n == 0) {
                re.append(Pattern.quote(String.valueOf(c)));
                i++;
                continue;
            }
            String tok = f.substring(i, i + n);
            tokens.add(tok);
            if ((c == 'd' || c == 'M') && n >= 3)
                re.append("([^\\d\\s]+)");
            else if (c == 'a' || c == 'A')
                re.append("([AaPp][Mm])");
            else if (c == 'z')
                re.append(n == 3 ? "(\\d{3})" : "(\\d{1,3})");
            else if (c == 'y')
                re.append(n == 4 ? "(\\d{4})" : "(\\d{2})");
            else
                re.append(n == 2 ? "(\\d{2})" : "(\\d{1,2})");
            i += n;
        }
        Matcher m = Pattern.compile(re.toString()).matcher(text == null ? "" : text);
        if (!m.matches())
            return new QDateTime();
        int year = 1900, month = 1, day = 1, hour = 0, minute = 0, second = 0, ms = 0;
        Boolean pm = null;
        for (int k = 0; k < tokens.size(); k++) {
            String tok = tokens.get(k), v = m.group(k + 1);
            switch (tok.charAt(0)) {
            case 'd':
                if (tok.length() < 3)
                    day = Integer.parseInt(v);
                break;
            case 'M':
                month = tok.length() < 3 ? Integer.parseInt(v) : monthNamed(v);
                break;
            case 'y':
                year = tok.length() == 4 ? Integer.parseInt(v) : 1900 + Integer.parseInt(v);
                break;
            case 'h': case 'H':
                hour = Integer.parseInt(v);
                break;
            case 'm':
                minute = Integer.parseInt(v);
                break;
            case 's':
                second = Integer.parseInt(v);
                break;
            case 'z':
                ms = Integer.parseInt(v);
                break;
            default:
                pm = Character.toLowerCase(v.charAt(0)) == 'p';
            }
        }
        if (pm != null) {
            if (hour < 1 || hour > 12)
                return new QDateTime();
            hour = hour % 12 + (pm ? 12 : 0);
        }
        return new QDateTime(new QDate(year, month, day), new QTime(hour, minute, second, ms));
    }

    private static int monthNamed(String name) {
        for (Locale loc : new Locale[] { Locale.getDefault(), Locale.ENGLISH })
            for (Month mo : Month.values())
                for (TextStyle st : new TextStyle[] { TextStyle.SHORT, TextStyle.FULL })
                    if (mo.getDisplayName(st, loc).equalsIgnoreCase(name))
                        return mo.getValue();
        return 0;
    }
}
