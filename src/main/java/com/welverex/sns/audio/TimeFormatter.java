/*
 * Turns a millisecond duration into an mm:ss label, dropping leftover milliseconds; minutes never
 * wrap into hours, so 3 600 000 ms gives "60:00".
 */
package com.welverex.sns.audio;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Minutes and seconds, zero-padded: 65 000 ms gives "01:05".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
