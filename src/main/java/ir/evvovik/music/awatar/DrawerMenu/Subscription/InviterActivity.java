/*
 * onCreate wires two buttons: skip goes straight to openIntro, while the inviter button checks the
 * field, disables itself and calls sendInviter. sendInviter posts the stored UserId with the typed
 * name. On the server's answer it either moves on through openIntro or shows a toast and leaves
 * the user on the screen to try again. openIntro is the single exit, so both paths start Intro the
 * same way.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.MainPage.Intro;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown once after a confirmed subscription when the server asks for it: the user names who
 * invited them (the server credits the inviter) or skips; either way the app starts as after
 * sign-up.
 */
public class InviterActivity extends AppCompatActivity {
    private EditText usernameInput;
    private Button inviterButton;

    /**
     * Marks Intro with fromRegisterPage, as CheckSubscriptionZero does, and finishes so that back
     * does not return here.
     */
    private void openIntro() {
        Intent intent = new Intent(InviterActivity.this, Intro.class);
        intent.putExtra("fromRegisterPage", true);
        startActivity(intent);
        finish();
    }

    /**
     * Status 0 goes on; 1 is an unknown username and 2 the user's own name.
     */
    private void sendInviter(String userName) {
        try {
            JSONObject params = new JSONObject();
            // UserId comes from the preference CheckSubscriptionZero wrote on a right code, so
            // this screen relies on that step having run.
            params.put("UserId", AppConfig.getPreference("UserId"));
            params.put("UserName", userName);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.serviceUrl + AppConfig.registerInviterMethod, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Re-enabled on every reply, before parsing, so the user can send another name
                    // after a toast.
                    inviterButton.setEnabled(true);
                    try {
                        switch (response.getInt("Status")) {
                            case 0:
                                MyApplication.getInstance().logSelectContentFirst("ثبت معرف");
                                openIntro();
                                break;
                            case 1:
                                AppUtils.showToast(getApplicationContext(), getString(R.string.username_not_exist), true);
                                break;
                            case 2:
                                AppUtils.showToast(getApplicationContext(), getString(R.string.inviter_yourself_username), true);
                                break;
                            // Any other status shows the connection toast; a reply without Status
                            // is only printed and shows nothing.
                            default:
                                AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    inviterButton.setEnabled(true);
                    AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), true);
                }
            });
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (JSONException e) {
            // Building the body failed, so nothing was sent; the button is unlocked without a
            // message.
            e.printStackTrace();
            inviterButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviter_layout);

        usernameInput = findViewById(R.id.et_inviter_username);
        inviterButton = findViewById(R.id.btn_inviter);
        Button skipButton = findViewById(R.id.btn_skip_inviter);

        inviterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(InviterActivity.this);
                // An empty name only shows a toast; the button stays enabled and no request is
                // made.
                if (PhoneValidator.isEmpty(usernameInput)) {
                    AppUtils.showToast(getApplicationContext(), "لطفا نام کاربری معرفت را وارد کن", true);
                } else {
                    inviterButton.setEnabled(false);
                    // Trimmed, so "  x  " reaches the server as "x".
                    sendInviter(usernameInput.getText().toString().trim());
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sends nothing and leaves the UserId and premium flag saved earlier as
                // they are.
                openIntro();
            }
        });
    }
}
