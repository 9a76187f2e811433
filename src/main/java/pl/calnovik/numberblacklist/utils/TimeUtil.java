/*
 * Formats times for display: a date and time in the device's own formats, an hours-and-minutes
 * duration, and an English weekday name.
 */
package pl.calnovik.numberblacklist.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public static String getLocalDateTimeString(Context ctx, long millis) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        final Date date = cal.getTime();
        // Both formats come from the user's date and time settings on the device, not from a fixed
        // pattern.
        final DateFormat df = android.text.format.DateFormat.getDateFormat(ctx);
        final DateFormat tf = android.text.format.DateFormat.getTimeFormat(ctx);
        return df.format(date) + " " + tf.format(date);
    }

    /**
     * Treats millis as a duration: 5,400,000 ms is 1 hour, and 90 total minutes minus 60 leaves
     * 30, giving "01:30". Seconds are dropped, and 100 or more hours simply widens the first
     * field.
     */
    public static String getTimeString(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    }

    /**
     * dayIndex uses Calendar.DAY_OF_WEEK values (SUNDAY = 1 through SATURDAY = 7); the name is
     * always in UK English, whatever the device locale.
     */
    public static String getDayString(int dayIndex) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, dayIndex);
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK);
    }
}
