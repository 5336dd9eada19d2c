/*
 * Formats and shifts date strings for day, month and year views, keeping navigation inside a
 * window from two years ago up to now. formatDate turns a timestamp into the string for a view
 * type. shiftDate moves such a string by whole units and rejects results outside the window, and
 * setPickerRange applies the same window to a DatePicker. All of them use the default time zone
 * and locale.
 */
package com.quavora.jcloud.common.util;

import android.text.TextUtils;
import android.widget.DatePicker;

import com.quavora.jcloud.AppConst;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static long now() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    public static String formatDate(long timestamp, String dateType) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        SimpleDateFormat fmt = null;
        String result = null;

        // Day and custom views show the previous day: a timestamp on the 1st of a month formats as
        // the last day of the prior month. Month and year views format the timestamp's own period,
        // and any other type returns null.
        if (TextUtils.equals(dateType, AppConst.DateType.day.getKey()) || TextUtils.equals(dateType, AppConst.DateType.custom.getKey())) {
            fmt = new SimpleDateFormat("yyyy-MM-dd");
            // 按天显示时取前一天
            cal.add(Calendar.DATE, -1);
            result = fmt.format(cal.getTime());
        } else if (TextUtils.equals(dateType, AppConst.DateType.month.getKey())) {
            fmt = new SimpleDateFormat("yyyy-MM");
            result = fmt.format(cal.getTime());
        } else if (TextUtils.equals(dateType, AppConst.DateType.year.getKey())) {
            fmt = new SimpleDateFormat("yyyy");
            result = fmt.format(cal.getTime());
        }

        return result;
    }

    /**
     * Parses date with the pattern for its type, adds offset units, and formats the result. It
     * returns null for custom or unknown types, or when the new date falls outside the window. A
     * parsed value starts at the beginning of its period, so shifting a day string to tomorrow
     * gives a midnight after now and returns null. The day exactly two years back parses to a
     * midnight before the two-years-ago instant, so it is rejected too. Throws ParseException when
     * date does not match the pattern.
     */
    public static String shiftDate(String date, String dateType, int offset) throws ParseException {
        String result = null;
        long now = now();
        long min = minDateMillis();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat fmt = null;
        if (TextUtils.equals(dateType, AppConst.DateType.day.getKey())) {
            fmt = new SimpleDateFormat("yyyy-MM-dd");
            cal.setTime(fmt.parse(date));
            cal.add(Calendar.DATE, offset);
        } else if (TextUtils.equals(dateType, AppConst.DateType.month.getKey())) {
            fmt = new SimpleDateFormat("yyyy-MM");
            cal.setTime(fmt.parse(date));
            cal.add(Calendar.MONTH, offset);
        } else if (TextUtils.equals(dateType, AppConst.DateType.year.getKey())) {
            fmt = new SimpleDateFormat("yyyy");
            cal.setTime(fmt.parse(date));
            cal.add(Calendar.YEAR, offset);
        }
        if (null != fmt) {
            long newDate = cal.getTimeInMillis();
            // Both bounds are inclusive and compared in milliseconds.
            if (newDate >= min && newDate <= now) {
                result = fmt.format(cal.getTime());
            }
        }

        return result;
    }

    public static void setPickerRange(DatePicker picker) {
        picker.setMaxDate(now());
        picker.setMinDate(minDateMillis());
    }

    /**
     * The current instant minus two years, to the millisecond, not rounded to a day boundary.
     */
    public static long minDateMillis() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -2);
        return c.getTimeInMillis();
    }

}
