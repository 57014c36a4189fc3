/*
 * An activity that only applies the saved theme and shows the no-connection layout.
 */
package ir.evvovik.music.awatar.Utility;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.evvovik.music.awatar.R;

/**
 * Shown by Intro's connectivity receiver when the network is gone: a plain screen that says so.
 * Back returns to Intro, which starts its requests again.
 */
public class NoConnectionInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because the window takes its style from
        // it then.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection_internet);
    }
}
