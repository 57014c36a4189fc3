/*
 * Static helpers for the recorder screen. They run a task later on one shared Handler, judge
 * whether a color is light, darken a color, and format a count of seconds as HH:MM:SS.
 */
package ir.evvovik.music.awatar.Game.Recorder;

import android.graphics.Color;
import android.os.Handler;

public class RecorderHelper {

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first loads
     * this class, and each delayed task runs on that thread.
     */
    private static final Handler handler = new Handler();

    public static void runDelayed(int delay, Runnable runnable) {
        handler.postDelayed(runnable, delay);
    }

    public static boolean isLight(int color) {
        if (Color.TRANSPARENT == color) {
            return true;
        }

        // perceived brightness of the color
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        // The weights sum to 1, so pure white scores 255 and pure black 0; 200 or more counts as
        // light.
        int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                * rgb[1] * .691 + rgb[2] * rgb[2] * .068);

        return brightness >= 200;
    }

    public static int darken(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float FACTOR = 0.8F;
        // Compound assignment truncates back to int, so a red of 200 becomes 160; alpha is left as
        // it was.
        red *= FACTOR;
        green *= FACTOR;
        blue *= FACTOR;

        red = Math.max(red, 0);
        green = Math.max(green, 0);
        blue = Math.max(blue, 0);

        return Color.argb(alpha, red, green, blue);
    }

    public static String formatTime(int seconds) {
        // Example: 3725 gives 1 hour, then 125 gives 2 minutes and 5 seconds, so "01:02:05"; hours
        // above 99 print in full.
        int hours = seconds / 3600;
        seconds = seconds % 3600;

        int minutes = seconds / 60;
        seconds = seconds % 60;

        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    private static String padTwoDigits(int num) {
        return num >= 0 && num <= 9 ? "0" + num : num + "";
    }

}
