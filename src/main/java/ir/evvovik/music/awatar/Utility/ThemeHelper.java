/*
 * Stores the theme choice under the "Theme" preference and sets the matching style on an activity;
 * AppUtils.isLightTheme decides which style is used.
 */
package ir.evvovik.music.awatar.Utility;

import android.app.Activity;
import android.content.Intent;

import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;

/**
 * Light or dark theme, chosen in Settings and applied by every screen before super.onCreate.
 */
public class ThemeHelper {

    public static final String themeKey = "Theme";

    public static void applySavedTheme(Activity activity) {
        activity.setTheme(AppUtils.isLightTheme() ? R.style.AppTheme : R.style.AppTheme_Dark);
    }

    // mode 2 is light, 1 dark; the app starts again at the main screen in the new theme.
    public static void saveThemeAndRestart(Activity activity, int mode) {
        AppConfig.savePreference(themeKey, String.valueOf(mode));
        // NEW_TASK together with CLEAR_TASK closes every open screen, so all of them are recreated
        // in the new theme, not just the current one.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
