/*
 * Shows a fixed help screen inflated from a layout whose only control is a back image that
 * finishes the activity. The saved theme is applied before super.onCreate so inflation uses it. An
 * analytics content event is logged on every resume.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

public class GameHelper extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_helper_layout);
        ImageView backImage = findViewById(R.id.image_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().logSelectContentSecond("راهنمای مسابقه");
    }
}
