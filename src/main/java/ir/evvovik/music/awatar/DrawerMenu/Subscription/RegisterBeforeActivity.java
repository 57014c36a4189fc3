/*
 * Shows the static activity_register_before layout and has no behaviour beyond inflating it.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.evvovik.music.awatar.R;

public class RegisterBeforeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_before);
    }
}
