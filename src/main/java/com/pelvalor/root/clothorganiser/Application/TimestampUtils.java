/*
 * Returns the current local time, to the minute, as a yyyyMMddHHmm string, the same format
 * ErrorLogger writes.
 */
package com.pelvalor.root.clothorganiser.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampUtils {
    public static String currentTimestamp() {
        return (new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()))
                .format(new Date());
    }
}
