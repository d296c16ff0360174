/*
 * Converts the time strings of timed deal blocks to epoch milliseconds, telling the two accepted
 * forms apart by whether the trimmed text is all digits.
 */
package com.veldania.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times of the home page's timed deal blocks.
 */
public class CountDownTimerUtils {

    /**
     * A block time in ms: either a Unix time stamp in seconds ("1700000000") or a date
     * "yyyy-MM-dd HH:mm:ss"; 0 when it is neither.
     */
    public static long dateToMillis(String time) {
        // Any value that Utils.objectValidator rejects gives 0.
        if (!Utils.objectValidator(time)) {
            return 0;
        }
        String value = time.trim();
        // Digits only, so "1700000000" gives 1700000000000. A sign or decimal point sends the
        // value on to the date parse instead.
        if (value.matches("\\d+")) {
            return Long.parseLong(value) * 1000L;
        }
        try {
            // SimpleDateFormat parses in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value).getTime();
        } catch (Exception e) {
            Logger.log(e);
            return 0;
        }
    }
}
