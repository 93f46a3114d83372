/*
 * Holds the date patterns the app uses. Integer keys map to SimpleDateFormat patterns for callers
 * to format with. A separate sync pattern both builds the current timestamp and parses stored
 * ones, and uses Locale.US so month names stay in English on any device.
 */
package com.jalralor.lrv2.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeParser {

    /**
     * Keys for getDateTimeFormat, from 0 to 13; any other key falls back to the "yyyy-MM-dd
     * HH:mm:ss" pattern.
     */
    public static final int FULL_HOURS_TWELVE = 0;
    public static final int FULL_HOURS_TWENTY_FOUR = 1;
    public static final int DAY_OF_WEEK_FULL = 2;
    public static final int DAY_OF_WEEK_THREE = 3;
    public static final int YEAR_MONTH_DAY_IN_NUM = 4;
    public static final int EEEE_MMM_d_yyyy = 5;
    public static final int HOURS_TWELVE_SET_MINUTE_TO_ZERO_AM_PM = 6;
    public static final int JUST_MONTH_THREE_LETTERS = 7;
    public static final int ONLY_DAY = 8;
    public static final int MONTH_DAY_YEAR = 9;
    public static final int ONLY_YEAR = 10;
    public static final int MONTH_DAY_NO_YEAR = 11;
    public static final int DATE_TIME = 12;
    public static final int SYNC_DATE = 13;

    private final static String ISO_8601_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A full month name followed by a comma, a two-digit day, the year and a 24-hour time;
     * getCurrentTimeStamp writes this form and parseSyncDate reads it.
     */
    private static final String SYNC_DATE_FORMAT = "MMMM, dd yyyy HH:mm:ss";

    public static String getCurrentTimeStamp() {
        try {

            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat dateFormat = new SimpleDateFormat(SYNC_DATE_FORMAT, Locale.US);
            Date now = new Date();
            return dateFormat.format(now);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns null for null input or for text that does not match the sync pattern, so callers
     * must handle null.
     */
    public static Date parseSyncDate(String dateToParse){
        SimpleDateFormat format = new SimpleDateFormat(SYNC_DATE_FORMAT, Locale.US);
        Date date = null;
        if(dateToParse != null) {
            try {
                date = format.parse(dateToParse);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    public static String getDateTimeFormat(int key){
        switch (key){
            case FULL_HOURS_TWELVE:
                return "h:mm a";
            case FULL_HOURS_TWENTY_FOUR:
                return "HH:mm";
            case DAY_OF_WEEK_FULL:
                return "EEEE";
            case DAY_OF_WEEK_THREE:
                return "EEE";
            case YEAR_MONTH_DAY_IN_NUM:
                return "yyyy-MM-dd";
            case EEEE_MMM_d_yyyy:
                return "EEEE, MMM d, yyyy";
            case HOURS_TWELVE_SET_MINUTE_TO_ZERO_AM_PM:
                // The minutes are a literal "00", so 9:45 PM prints as "09:00 PM".
                return "hh:00 a";
            case JUST_MONTH_THREE_LETTERS:
                return "MMM";
            case ONLY_DAY:
                return "dd";
            case MONTH_DAY_YEAR:
                return "MMM dd, yyyy";
            case ONLY_YEAR:
                return "yyyy";
            case MONTH_DAY_NO_YEAR:
                return "MMM dd";
            case DATE_TIME:
                return "MMM dd, yyyy h:mm a";
            case SYNC_DATE:
                // Not the same as SYNC_DATE_FORMAT: it uses an abbreviated month and a 12-hour
                // clock with a colon before AM/PM, giving times such as "02:30:PM".
                return "MMM d, yyyy hh:mm:a";
            default:
                return ISO_8601_DATE_FORMAT;
        }
    }

}
