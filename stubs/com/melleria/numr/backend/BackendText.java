/*
 * Part of a small working replacement of the app's backend server (the real one can't be
 * reached), for tests and local runs. This file holds the text helpers: splitting the raw
 * request bodies the app sends, tolerant URL decoding, and the date formats the callers use.
 */
package com.melleria.numr.backend;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.Arrays;
import java.util.TimeZone;

final class BackendText {

    private BackendText() {
    }

    /** Params whose whole value is one JSON text, sent raw or URL-encoded. */
    static final Set<String> JSON_PARAMS = new HashSet<String>(Arrays.asList(
            "receipt", "reportjson", "reportsMapJson", "incomedetails", "JSONmiles",
            "chatDetails", "profileValues", "defaultValues"));

    /** Params the callers pass through URLEncoder, so a '+' in them stands for a space. */
    static final Set<String> PLUS_IS_SPACE = new HashSet<String>(Arrays.asList(
            "password", "category", "accounttype", "accountType", "firstName"));

    /** Params that are sent last and raw (error logs with '&', '=' and newlines). */
    static final Set<String> REST_PARAMS = new HashSet<String>(Arrays.asList("errorLog"));

    static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * Splits a raw body such as {@code a=b&c=d}. A new param starts only at an '&' followed by a
     * name and '='. A JSON-valued param takes the whole JSON text (to its matching bracket, or the
     * rest of the body), and errorLog takes the rest of the body.
     */
    static Map<String, String> parseParams(String body) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (body == null) {
            return out;
        }
        int i = 0;
        int n = body.length();
        while (i < n) {
            int eq = body.indexOf('=', i);
            int amp = body.indexOf('&', i);
            if (eq < 0 || (amp >= 0 && amp < eq)) {
                // a bare word without '=': skip to the next '&'
                if (amp < 0) {
                    break;
                }
                i = amp + 1;
                continue;
            }
            String name = body.substring(i, eq).trim();
            int vstart = eq + 1;
            int vend;
            if (JSON_PARAMS.contains(name) || REST_PARAMS.contains(name)) {
                vend = n;
                if (JSON_PARAMS.contains(name) && vstart < n
                        && (body.charAt(vstart) == '{' || body.charAt(vstart) == '[')) {
                    int close = matchBracket(body, vstart);
                    if (close > 0 && close + 1 < n && body.charAt(close + 1) == '&'
                            && nameFollows(body, close + 2)) {
                        vend = close + 1;
                    }
                }
            } else if (vstart < n && body.charAt(vstart) == '[') {
                // id lists (idlist=[..], receiptIDs=[..], ThreadId=[..])
                int close = matchBracket(body, vstart);
                vend = close > 0 ? close + 1 : nextSplit(body, vstart);
                if (vend < n && body.charAt(vend) != '&') {
                    vend = nextSplit(body, vend);
                }
            } else {
                vend = nextSplit(body, vstart);
            }
            String raw = body.substring(vstart, vend);
            String value;
            if (JSON_PARAMS.contains(name)) {
                String t = raw.trim();
                value = (t.startsWith("{") || t.startsWith("[")) ? t : decode(t, true);
            } else {
                value = decode(raw, PLUS_IS_SPACE.contains(name));
            }
            if (!out.containsKey(name)) {
                out.put(name, value);
            }
            i = vend + 1;
        }
        return out;
    }

    /** Index of the next '&' that starts a new {@code name=} pair, or the body's length. */
    private static int nextSplit(String body, int from) {
        int k = from;
        while (true) {
            int amp = body.indexOf('&', k);
            if (amp < 0) {
                return body.length();
            }
            if (nameFollows(body, amp + 1)) {
                return amp;
            }
            k = amp + 1;
        }
    }

    private static boolean nameFollows(String s, int at) {
        int j = at;
        if (j >= s.length()) {
            return false;
        }
        char c = s.charAt(j);
        if (!(Character.isLetter(c) || c == '_')) {
            return false;
        }
        while (j < s.length()) {
            c = s.charAt(j);
            if (c == '=') {
                return j > at;
            }
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
                return false;
            }
            j++;
        }
        return false;
    }

    /** Index of the bracket closing the one at {@code open}, skipping JSON strings; -1 if none. */
    private static int matchBracket(String s, int open) {
        int depth = 0;
        boolean inString = false;
        for (int j = open; j < s.length(); j++) {
            char c = s.charAt(j);
            if (inString) {
                if (c == '\\') {
                    j++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Tolerant URL decoding: valid %XX escapes become UTF-8 bytes, a stray '%' stays as it is,
     * and '+' becomes a space only when {@code plusIsSpace} (values the caller URL-encoded).
     */
    static String decode(String s, boolean plusIsSpace) {
        if (s == null) {
            return "";
        }
        if (s.indexOf('%') < 0 && !(plusIsSpace && s.indexOf('+') >= 0)) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
                continue;
            }
            flush(bytes, sb);
            sb.append(c == '+' && plusIsSpace ? ' ' : c);
        }
        flush(bytes, sb);
        return sb.toString();
    }

    private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
        if (bytes.size() > 0) {
            try {
                sb.append(new String(bytes.toByteArray(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            bytes.reset();
        }
    }

    private static int hex(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }

    /** Encodes a file name for a URL path segment. */
    static String encodePathSegment(String name) {
        try {
            return java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ dates

    /** Receipt dates as posted: GMT, "dd-MMM-yyyy kk:mm:ss". */
    static final String RECEIPT_DATE = "dd-MMM-yyyy kk:mm:ss";
    /** Trip dates as posted: GMT, "dd-MMM-yyyy kk:mm". */
    static final String TRIP_DATE = "dd-MMM-yyyy kk:mm";
    /** Income dates as posted: GMT, "dd MM yyyy hh:mm:ss a". */
    static final String INCOME_DATE = "dd MM yyyy hh:mm:ss a";

    private static final String[] RECORD_FORMATS = {
        RECEIPT_DATE, TRIP_DATE, INCOME_DATE, "dd-MMM-yyyy hh:mm:ss a", "dd-MMM-yyyy",
        "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    /** Parses a record date (GMT) in the first format that fits; -1 if none does. */
    static long parseRecordDate(String text, String preferred) {
        if (text == null || text.trim().length() == 0) {
            return -1;
        }
        String t = text.trim();
        if (preferred != null) {
            long v = tryParse(t, preferred, GMT);
            if (v >= 0) {
                return v;
            }
        }
        for (String f : RECORD_FORMATS) {
            long v = tryParse(t, f, GMT);
            if (v >= 0) {
                return v;
            }
        }
        return -1;
    }

    private static long tryParse(String t, String format, TimeZone tz) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(tz);
        sdf.setLenient(true);
        try {
            Date d = sdf.parse(t, new java.text.ParsePosition(0));
            return d == null ? -1 : d.getTime();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String format(long millis, String format, TimeZone tz) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(tz);
        return sdf.format(new Date(millis));
    }

    /**
     * A range date such as "01/3/25", "01/03/2025" or "31/12/25" (day/month/year; a year of one
     * or two digits is 20xx) at the start of that day in {@code tz}; -1 if unreadable.
     */
    static long parseDayStart(String text, TimeZone tz) {
        if (text == null) {
            return -1;
        }
        String[] p = text.trim().split("[/\\-. ]");
        if (p.length < 3) {
            return -1;
        }
        try {
            int d = Integer.parseInt(p[0].trim());
            int m = Integer.parseInt(p[1].trim());
            int y = Integer.parseInt(p[2].trim());
            if (p[2].trim().length() <= 2) {
                y += 2000;
            }
            Calendar c = Calendar.getInstance(tz, Locale.US);
            c.clear();
            c.set(y, m - 1, d, 0, 0, 0);
            return c.getTimeInMillis();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The end (last millisecond) of the day that {@link #parseDayStart} reads. */
    static long parseDayEnd(String text, TimeZone tz) {
        long start = parseDayStart(text, tz);
        if (start < 0) {
            return -1;
        }
        Calendar c = Calendar.getInstance(tz, Locale.US);
        c.setTimeInMillis(start);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /**
     * The zone the caller names: "GMT+05:30" (also with the '+' turned into a space, or still
     * %-encoded), "+0530", or a zone id. Unknown text gives GMT.
     */
    static TimeZone zone(String text) {
        if (text == null) {
            return GMT;
        }
        String t = decode(text.trim(), false).trim();
        if (t.length() == 0) {
            return GMT;
        }
        if (t.startsWith("GMT ") || t.startsWith("UTC ")) {
            t = "GMT+" + t.substring(4).trim();
        } else if (t.startsWith("UTC")) {
            t = "GMT" + t.substring(3);
        }
        if (t.matches("[ +-]?\\d{4}")) {
            String sign = t.startsWith("-") ? "-" : "+";
            String digits = t.replaceAll("[^0-9]", "");
            t = "GMT" + sign + digits.substring(0, 2) + ":" + digits.substring(2);
        }
        // TimeZone answers GMT for a name it does not know
        return TimeZone.getTimeZone(t);
    }

    /** "MMM yyyy" month (e.g. "Mar 2025") as the first millisecond of that month in {@code tz}. */
    static long parseMonthYear(String text, TimeZone tz) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
        sdf.setTimeZone(tz);
        try {
            return sdf.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double money(String text) {
        if (text == null) {
            return 0;
        }
        String t = text.replace(",", "").trim();
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
