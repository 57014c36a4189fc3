package ir.evvovik.music.awatar.MainPage;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import ir.evvovik.music.awatar.Utility.AppConfig;

/**
 * Four-slide first-launch guide with no skip button. Done is the only way back to Intro.
 */
public class IntroGuideActivity extends AppIntro2{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < 4; i++) {
            addSlide(IntroGuideFragment.newInstance(i));
        }
        showSkipButton(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The flag is saved before Intro opens, so Intro skips the guide. If the save fails, this
        // screen stays open.
        if (AppConfig.savePreference(AppConfig.introGuideKey, "Y")) {
            Intent introIntent = new Intent(this, Intro.class);
            startActivity(introIntent);
            finish();
        }
    }


}
