/*
 * Formats millisecond durations as clock text and turns a position into a whole percentage of a
 * duration.
 */
package ir.evvovik.music.awatar.Utility;

import java.util.Locale;

/**
 * Times shown by the players: "m:ss" (or "h:mm:ss") from milliseconds, and a position as a
 * percentage of the duration.
 */
public class TimeUtils {

    public static String formatDuration(long milliseconds) {
        // Negative input counts as 0, and division drops the remainder. 3725400 ms is 3725 s,
        // which is 1 h, 2 min, 5 s, giving "1:02:05"; 65000 ms gives "1:05".
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * 0 while the duration is unknown.
     */
    public int percentOf(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision: 30000 of 240000 gives 12. The result is not
        // clamped, so a position past the end gives more than 100.
        return (int) (position * 100 / duration);
    }
}
