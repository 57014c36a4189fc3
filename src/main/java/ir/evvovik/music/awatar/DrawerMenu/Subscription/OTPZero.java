/*
 * Registers a phone number for a subscription. After checking for a network and a valid
 * 11-character number, it posts the number with Volley and routes on the reply's Status. Depending
 * on the status, it saves the operator (MCI or MTN) and payment-state preferences, logs an
 * analytics event, and opens CheckSubscriptionZero, CheckSubscriptionFirst or MTNActivity, or else
 * shows an error. initViews clears the operator preference first, so only a reply during this
 * visit sets it. Unlike OTPActivity, this screen stays on the back stack after navigating.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import android.Manifest;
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

import ir.evvovik.music.awatar.MainPage.MTNActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import org.json.JSONObject;

public class OTPZero extends AppCompatActivity {
    private static int permissionRequestCodeFirst = 3000;
    private static int permissionRequestCodeSecond = 3001;
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    private TextView errorText;
    private RotateLoading loadingView;
    private TextView registerBeforeLink;
    private EditText phoneInput;
    private Button submitButton;

    /**
     * Posts {"Mobile": mobile} to the register endpoint. The submit handler starts loadingView
     * before calling, and both callbacks stop it.
     */
    private void checkMobileStatus(String mobile) {
        try {
            JSONObject params = new JSONObject();
            params.put("Mobile", mobile);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.serviceUrl + AppConfig.registerMobileMethod,
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        loadingView.stop();

                        // A reply without Status throws into the catch below, which only stops the
                        // loader.
                        int status = response.getInt("Status");

                        // Status map: 2 and 3 open CheckSubscriptionZero as MCI. 4 opens
                        // CheckSubscriptionFirst with the SMS payment state and MCI. 5 opens it
                        // with the OTP payment state and writes no operator. 9 opens
                        // CheckSubscriptionZero and 10 opens MTNActivity, both as MTN. 0, 6, 7 and
                        // 8 only show a message. Example: Status 4 saves smsValue, starts
                        // CheckSubscriptionFirst, then saves MCI. Unlisted values do nothing after
                        // the loader stops.
                        switch (status) {

                            case 2:
                                // No number is put on the intent; the submit handler stores it
                                // under the MobileNumber preference instead.
                                Intent intent1 = new Intent(OTPZero.this, CheckSubscriptionZero.class);
                                startActivity(intent1);

                                AppConfig.savePreference(AppConfig.operatorMethod, "MCI");
                                MyApplication.getInstance().logSelectContentFirst("همراه اول مرحله بعد");

                                break;
                            case 3:
                                Intent intent2 = new Intent(OTPZero.this, CheckSubscriptionZero.class);
                                startActivity(intent2);
                                AppConfig.savePreference(AppConfig.operatorMethod, "MCI");
                                MyApplication.getInstance().logSelectContentFirst(" همراه اول مرحله بعد");

                                break;
                            case 5:
                                Intent intent3 = new Intent(OTPZero.this, CheckSubscriptionFirst.class);
                                AppConfig.savePreference(AppConfig.paymentStateMethod, AppConfig.otpValue);
                                startActivity(intent3);

                                MyApplication.getInstance().logSelectContentFirst(" همراه اول مرحله بعد");
                                break;

                            case 4:
                                Intent intent4 = new Intent(OTPZero.this, CheckSubscriptionFirst.class);
                                AppConfig.savePreference(AppConfig.paymentStateMethod, AppConfig.smsValue);
                                startActivity(intent4);
                                AppConfig.savePreference(AppConfig.operatorMethod, "MCI");

                                MyApplication.getInstance().logSelectContentFirst(" همراه اول مرحله بعد");
                                break;
                            case 9:
                                AppConfig.savePreference(AppConfig.operatorMethod, AppConfig.mtnOperatorName);

                                Intent intent5 = new Intent(OTPZero.this, CheckSubscriptionZero.class);
                                startActivity(intent5);
                                AppConfig.savePreference(AppConfig.operatorMethod, "MTN");

                                MyApplication.getInstance().logSelectContentFirst(" ایرانسل اول مرحله بعد");
                                break;
                            case 8:
                                // Status 8 is shown as a connection error and logged; status 7
                                // asks the user to retry in five minutes.
                                MyApplication.getInstance().logSelectContentFirst("خطا در OTPZERO");
                                errorText.setText("خطا در برقراری ارتباط");
                                break;
                            case 7:
                                errorText.setText("لطفا پنج دقیقه دیگه دوباره امتحان کن");
                                break;
                            case 10:
                                AppConfig.savePreference(AppConfig.operatorMethod, AppConfig.mtnOperatorName);

                                Intent intent6 = new Intent(OTPZero.this, MTNActivity.class);
                                startActivity(intent6);
                                AppConfig.savePreference(AppConfig.operatorMethod, "MTN");

                                MyApplication.getInstance().logSelectContentFirst(" ایرانسل اول مرحله بعد");
                                break;
                            case 6:
                                errorText.setText("سرویس تستی");

                                break;

                            case 0:
                                errorText.setText("یک شماره موبایل معتبر وارد کن");

                                break;

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (loadingView != null)
                            loadingView.stop();
                    }

                }
            }, new Response.ErrorListener() {
                // On a network or server failure only the loader stops and an event is logged;
                // errorText keeps its previous text.
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.stop();
                    MyApplication.getInstance().logSelectContentFirst(" خطا 2 OTPZERO");

                }
            });


            // Adding request to request queue
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (loadingView != null) {
                loadingView.stop();
            }
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.rotateloading2);
        submitButton = findViewById(R.id.btn_yes);
        errorText = findViewById(R.id.txt_error);
        phoneInput = findViewById(R.id.et_phone);
        registerBeforeLink = findViewById(R.id.txt_register_before);

        // Clearing operatorMethod on each creation means an operator saved by an earlier run does
        // not carry into this flow.
        AppConfig.savePreference(AppConfig.operatorMethod, "");

        registerBeforeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OTPActivity is started without finishing this screen, so pressing back returns
                // here.
                Intent intent = new Intent(OTPZero.this, OTPActivity.class);
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(OTPZero.this);

                // Checks run in order: network, PhoneValidator, emptiness, then length. The first
                // one that fails sets errorText and stops, so only an 11-character number that
                // passes them all is sent.
                if (AppConfig.isNetworkConnected(getApplicationContext())) {

                    if (!PhoneValidator.isValidPhone(phoneInput.getText().toString()))
                        errorText.setText(getResources().getString(R.string.Phonelenght));
                    else {

                        if (PhoneValidator.isEmpty(phoneInput)) {
                            errorText.setText(getResources().getString(R.string.PhoneIsEmoty));
                            AppUtils.hideKeyboard(OTPZero.this);
                        } else {

                            if (phoneInput.getText().toString().length() != 11) {
                                errorText.setText(getResources().getString(R.string.Phonelenght));
                                AppUtils.hideKeyboard(OTPZero.this);
                            } else {
                                // The loader starts before the request is queued, and
                                // checkMobileStatus's callbacks stop it.
                                loadingView.start();
                                AppUtils.hideKeyboard(OTPZero.this);
                                checkMobileStatus(phoneInput.getText().toString());

                                // Written right after the request is queued. Volley delivers
                                // replies later on the main thread, so the number is stored before
                                // any response handler runs.
                                AppConfig.savePreference("MobileNumber", phoneInput.getText().toString());
                            }
                        }

                    }
                } else {
                    errorText.setText(getResources().getString(R.string.SnackMessage));

                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved theme is applied before setContentView so the inflated layout uses it.
        ThemeHelper.applySavedTheme(this);

        setContentView(R.layout.activity_otpzero_layout);
        initViews();
    }
}
