/*
 * Converts between epoch milliseconds, Date objects and text. The long conversions use the server
 * pattern and the Date conversions use NAIL_LIST_DATE_FORMAT, all in the default locale and time
 * zone.
 */
package com.ralnonix.nailstar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String NAIL_LIST_DATE_FORMAT = "MMM dd, yyyy HH:mm";
    private static final String DATE_FORMAT_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * This single SimpleDateFormat is shared, and SimpleDateFormat is not thread-safe. Call
     * convertDateToString and convertStringToDate from one thread at a time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(NAIL_LIST_DATE_FORMAT, Locale.getDefault());

    /**
     * Any failure, including unparseable text, is caught and returns 0 instead of throwing.
     */
    public static long convertStringDateToLong(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_SERVER, Locale.getDefault());
            Date createdAt = format.parse(date);
            return createdAt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String convertLongDateToString(long date) {
        Date dateObject = new Date(date);
        String dateText = new SimpleDateFormat(DATE_FORMAT_SERVER, Locale.getDefault()).format(dateObject);
        return dateText;
    }

    public static String convertDateToString(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Returns null when the text does not match the list pattern, for example a server-format
     * string.
     */
    public static Date convertStringToDate(String string) {
        Date date;
        try {
            date = DATE_FORMAT.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

}
