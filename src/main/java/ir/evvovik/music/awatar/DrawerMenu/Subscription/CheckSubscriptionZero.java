/*
 * onCreate inflates the layout, and initViews wires the confirm button; a click checks the field,
 * locks the button, starts the spinner and calls checkCode. checkCode asks the two protected
 * hooks, getCheckMethod and buildParams, for the endpoint and the body, so a subclass can change
 * both without touching the flow. Every outcome (success, an error status, a network failure or a
 * body that cannot be built) stops the spinner and re-enables the button, so only one check runs
 * at a time.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.victor.loading.rotate.RotateLoading;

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
 * The code step of a subscriber signing in: the operator has sent a code to the number, the user
 * types it, and the server checks it. A right code ends as a store purchase does: UserId and
 * premium stored, then InviterActivity or Intro. The number comes as the "Mobile" extra, or else
 * from the stored MobileNumber. CheckSubscriptionFirst is the same step for a subscription being
 * activated.
 */
public class CheckSubscriptionZero extends AppCompatActivity {
    private TextView errorText;
    private RotateLoading loadingView;
    private EditText codeInput;
    private Button confirmButton;
    private String mobileNumber;

    // The server method that checks the code on this step
    protected String getCheckMethod() {
        return AppConfig.checkSubscriptionCodeMethod;
    }

    /**
     * Builds the body {"Mobile": mobileNumber, "Code": code}; mobileNumber is set in initViews, so
     * this must run after onCreate.
     */
    protected JSONObject buildParams(String code) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("Mobile", mobileNumber);
        params.put("Code", code);
        return params;
    }

    /**
     * Status 0 stores the returned UserId and the premium flag, then opens InviterActivity when
     * Invite is true, otherwise Intro with fromRegisterPage. Status 1 is a wrong code.
     */
    private void checkCode(String code) {
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.serviceUrl + getCheckMethod(), buildParams(code), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The spinner and button are reset before the body is read, so a JSON failure
                    // below still leaves the screen usable.
                    loadingView.stop();
                    confirmButton.setEnabled(true);
                    try {
                        switch (response.getInt("Status")) {
                            case 0:
                                // Both preferences are written before the next screen starts, so
                                // that screen already sees the user id and the premium flag.
                                AppConfig.savePreference("UserId", response.getString("UserId"));
                                AppConfig.savePreference(AppConfig.premiumKey, "true");
                                Intent intent;
                                if (response.getBoolean("Invite")) {
                                    intent = new Intent(CheckSubscriptionZero.this, InviterActivity.class);
                                } else {
                                    intent = new Intent(CheckSubscriptionZero.this, Intro.class);
                                    intent.putExtra("fromRegisterPage", true);
                                }
                                startActivity(intent);
                                // finish keeps the back button from returning to the code step.
                                finish();
                                MyApplication.getInstance().logSelectContentFirst("ثبت نام موفق");
                                break;
                            case 1:
                                errorText.setText("کد وارد شده اشتباه است");
                                break;
                            // Any other status is shown as a connection error, as is a reply
                            // missing Status, UserId or Invite, through the JSONException below.
                            default:
                                errorText.setText("خطا در برقراری ارتباط");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorText.setText("خطا در برقراری ارتباط");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.stop();
                    confirmButton.setEnabled(true);
                    errorText.setText("خطا در برقراری ارتباط");
                }
            });
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (JSONException e) {
            // Reached only if buildParams throws; no request is sent, and the screen is unlocked
            // without an error message.
            e.printStackTrace();
            loadingView.stop();
            confirmButton.setEnabled(true);
        }
    }

    private void initViews() {
        TextView noteText = findViewById(R.id.txt_code_note);
        codeInput = findViewById(R.id.et_code);
        errorText = findViewById(R.id.txt_error);
        loadingView = findViewById(R.id.rotateloading2);
        confirmButton = findViewById(R.id.btn_confirm_code);

        mobileNumber = getIntent().getStringExtra("Mobile");
        // Without the extra, the number comes from the preference stored under
        // AppConfig.mobileNumberMethod; if that is also null, the note shows the text "null".
        if (mobileNumber == null)
            mobileNumber = AppConfig.getPreference(AppConfig.mobileNumberMethod);
        noteText.setText("کد تاییدی که به شماره " + mobileNumber + " فرستاده شد را وارد کن");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(CheckSubscriptionZero.this);
                // An empty field only shows a message; the button stays enabled and nothing is
                // sent.
                if (PhoneValidator.isEmpty(codeInput)) {
                    errorText.setText("لطفا کد تایید را وارد کن");
                } else {
                    errorText.setText("");
                    confirmButton.setEnabled(false);
                    loadingView.start();
                    // The code is trimmed before sending, so surrounding spaces never reach the
                    // server.
                    checkCode(codeInput.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_subscription_layout);
        initViews();
    }
}
