/*
 * Converts between Date and text with SimpleDateFormat in the device's default locale. A new
 * formatter is built on every call, so calls from different threads never share one.
 */
package com.baidu.platformsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the patterns the server and the screens use.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The date in text, or null when the text is absent or does not fit the pattern. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // Parsing reads only as much text as the pattern needs, so characters after a match
            // are ignored; text that does not match from its start throws ParseException and gives
            // null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
