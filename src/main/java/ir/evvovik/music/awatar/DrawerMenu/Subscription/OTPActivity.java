/*
 * Lets a user type a mobile number to look up an existing subscription, and handles the
 * READ_PHONE_STATE permission needed before the Firebase token is sent. On open, initViews asks
 * for the permission under permissionRequestCodeSecond, or sends the token directly below API 23.
 * The OTP button asks for it under permissionRequestCodeFirst. onRequestPermissionsResult routes
 * by those codes: the first code moves on to OTPZero, and the second runs the lookup if a valid
 * number is already typed. The lookup posts the number with Volley and, from Operator and Status
 * in the reply, either shows a message with the buy button or opens a CheckSubscription screen and
 * finishes.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.victor.loading.rotate.RotateLoading;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Reciver.MyFirebaseInstanceIDService;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenListener so this activity can be passed to MyFirebaseInstanceIDService.sendToken
 * and receive enableCheckButton.
 */
public class OTPActivity extends AppCompatActivity implements MyFirebaseInstanceIDService.TokenListener {

    /**
     * Two request codes keep the two permission prompts apart: 2000 belongs to the OTP button and
     * 2001 to the prompt raised when the screen opens. onRequestPermissionsResult branches on
     * them.
     */
    private static int permissionRequestCodeFirst = 2000;
    private static int permissionRequestCodeSecond = 2001;
    /**
     * Only READ_PHONE_STATE is requested; requestPhonePermission and the dialog read it as
     * permissions[0].
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    private Button buySubscriptionButton;
    private TextView errorText;
    private RotateLoading loadingView;
    /**
     * Kept so its message and button views can be looked up after show() to set colour and
     * typeface.
     */
    private AlertDialog messageDialog;
    private EditText phoneInput;
    private Button checkButton;

    // Opens CheckSubscriptionZero with the mobile number
    private void goToCheckSubscriptionZero(String mobileNumber) {
        Intent intent = new Intent(OTPActivity.this, CheckSubscriptionZero.class);
        intent.putExtra("Mobile", mobileNumber);
        OTPActivity.this.startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the next screen
        // does not return here; goToCheckSubscriptionFirst does the same.
        OTPActivity.this.finish();
    }

    // Opens CheckSubscriptionFirst with the mobile number
    private void goToCheckSubscriptionFirst(String mobileNumber) {
        Intent intent = new Intent(OTPActivity.this, CheckSubscriptionFirst.class);
        intent.putExtra("Mobile", mobileNumber);
        OTPActivity.this.startActivity(intent);
        OTPActivity.this.finish();
    }

    /**
     * Shows a non-cancelable rationale dialog whose only button re-requests the permission. It
     * uses the first or second request code as isPermissionCodeFirst says, so the answer reaches
     * the matching branch of onRequestPermissionsResult. The two theme branches differ only in
     * dialog style and, for the light theme, a black message colour.
     */
    private void showMessageDialog(String message, boolean isPermissionCodeFirst) {

        TextView messageText;
        if (AppUtils.isLightTheme()) {
            messageDialog = new AlertDialog.Builder(OTPActivity.this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isPermissionCodeFirst) {
                                ActivityCompat.requestPermissions(OTPActivity.this, permissions,
                                        permissionRequestCodeFirst);
                            } else {
                                ActivityCompat.requestPermissions(OTPActivity.this, permissions,
                                        permissionRequestCodeSecond);
                            }

                        }
                    }).show();
            // The message and button views exist only once show() has built the dialog, so they
            // are looked up after it.
            messageText = messageDialog.findViewById(android.R.id.message);
            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        } else {
            messageDialog = new AlertDialog.Builder(OTPActivity.this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isPermissionCodeFirst) {
                                ActivityCompat.requestPermissions(OTPActivity.this, permissions,
                                        permissionRequestCodeFirst);
                            } else {
                                ActivityCompat.requestPermissions(OTPActivity.this, permissions,
                                        permissionRequestCodeSecond);
                            }
                        }
                    }).show();
            messageText = messageDialog.findViewById(android.R.id.message);
        }

        // button1 is the dialog's positive button, the only button set.
        Button button = messageDialog.findViewById(android.R.id.button1);

        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        button.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
    }

    /**
     * Decides how to obtain READ_PHONE_STATE and, once it is held, sends the Firebase token with
     * this activity as listener. Below API 23 it does nothing, and initViews covers that case.
     * Trace: when the permission was never asked for, there is no rationale and the preference is
     * not "false", so the dialog shows. After one denial the system reports a rationale, so the
     * dialog shows again. After a denial with no rationale, the saved "false" sends the user to
     * the app settings page instead.
     */
    private void requestPhonePermission(boolean isPermissionCodeFirst) {
        if (Build.VERSION.SDK_INT >= 23) {
            int phonePermissionState = ActivityCompat.checkSelfPermission(OTPActivity.this, permissions[0]);
            if (phonePermissionState != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(OTPActivity.this, permissions[0])) {
                    showMessageDialog("آواتار برای ثبت نام شما نیاز به این مجوز دارد",
                            isPermissionCodeFirst);
                } else {
                    // Permission_sub is written as "false" by onRequestPermissionsResult on every
                    // denial. Together with a false rationale flag it means an earlier denial with
                    // no rationale offered, so the request dialog is skipped in favour of the
                    // settings page.
                    String isPermissionAllowed = AppConfig.getPreference("Permission_sub");
                    if (isPermissionAllowed.equals("false")) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:ir.evvovik.music.awatar"));
                        // Request code 3 makes onActivityResult send the token when the user comes
                        // back from settings, whatever was changed there.
                        startActivityForResult(intent, 3);
                    } else {
                        showMessageDialog("آواتار برای ثبت نام شما نیاز به این مجوز دارد",
                                isPermissionCodeFirst);
                    }
                }
            } else {

                // The permission is already held, so only the token is sent and no screen change
                // happens here.
                MyFirebaseInstanceIDService.sendToken(FirebaseInstanceId.getInstance().getToken(),
                        getApplicationContext(), OTPActivity.this);

            }
        }
    }

    /**
     * Posts {"Mobile": number} to the subscription check endpoint and acts on the reply. Callers
     * disable checkButton and start loadingView first. Both callbacks stop the loader and
     * re-enable the button before anything else, so every reply leaves the screen usable again.
     */
    private void checkSubscriptionStatus(String mobileNumber) {


        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("Mobile", mobileNumber);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.serviceUrl + AppConfig.checkMobileNumberMethod, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadingView.stop();
                            checkButton.setEnabled(true);
                            try {
                                // Operator must be 1 for Status to be read; any other value gives
                                // the invalid-operator message. A reply without Operator or Status
                                // throws JSONException into the catch below.
                                int operator = response.getInt("Operator");

                                if (operator == 1) {
                                    int status = response.getInt("Status");
                                    // Status 0 (no account) and 1 (subscription ended) show a
                                    // message and reveal the buy button; 2 and 3 leave for
                                    // CheckSubscriptionFirst or CheckSubscriptionZero. Example:
                                    // {"Operator":1,"Status":2} opens CheckSubscriptionFirst and
                                    // finishes this screen. Any other status changes nothing
                                    // beyond the loader and button already reset.
                                    switch (status) {
                                        case 1:
                                            errorText.setText("اشتراک شما تمام شده است از طریق منوی خرید اشتراک میتونی یک اشتراک بخری");
                                            buySubscriptionButton.setVisibility(View.VISIBLE);
                                            break;
                                        case 0:
                                            errorText.setText("حسابی با این شماره یافت نشد! میتونی از طریق منوی خرید اشتراک یک اشتراک بخری");
                                            buySubscriptionButton.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            goToCheckSubscriptionFirst(mobileNumber);
                                            break;
                                        case 3:
                                            goToCheckSubscriptionZero(mobileNumber);
                                            break;
                                    }

                                } else {
                                    errorText.setText("اپراتور نامعتبر! لطفا یک شماره همراه اول وارد کن");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (loadingView != null)
                                    loadingView.stop();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.stop();
                    checkButton.setEnabled(true);
                    // Network or server failures show the generic connection-problem string.
                    errorText.setText(getResources().getString(R.string.problem_conn));
                }
            });

            // The request runs on the shared Volley queue and its callbacks arrive later on the
            // main thread, so this method returns at once.
            MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            // Reached when building or queueing the request fails, so no callback will run; the
            // loader is stopped here instead.
            e.printStackTrace();
            if (loadingView != null) {
                loadingView.stop();
                if (checkButton != null)
                    checkButton.setEnabled(true);
            }
        }

    }

    /**
     * Binds views and listeners. requestPhonePermission(false) runs before errorText and
     * checkButton are bound, which is why enableCheckButton null-checks checkButton.
     */
    private void initViews() {

        ImageView backImage = findViewById(R.id.iv_back);
        buySubscriptionButton = findViewById(R.id.btn_buy_sub);
        loadingView = findViewById(R.id.rotateloading2);
        phoneInput = findViewById(R.id.et_phone);
        requestPhonePermission(false);

        errorText = findViewById(R.id.txt_error);
        checkButton = findViewById(R.id.btn_check_subscription);
        Button otpButton = findViewById(R.id.btn_otp);

        // Below API 23 requestPhonePermission does nothing, so the token is sent here directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            MyFirebaseInstanceIDService.sendToken(
                    FirebaseInstanceId.getInstance().getToken(), getApplicationContext(), this);

        // Shown by checkSubscriptionStatus for status 0 or 1; a tap replaces this screen with
        // OTPZero.
        buySubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTPActivity.this, OTPZero.class);
                OTPActivity.this.startActivity(intent);
                OTPActivity.this.finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(OTPActivity.this);

                // Premium users only get a toast, and no lookup is made for them.
                if (AppConfig.isPremiumUser()) {
                    AppUtils.showToast(OTPActivity.this, "شما کاربر ویژه هستی", true);
                } else {
                    // Empty input gets its own message; otherwise PhoneValidator decides whether
                    // the number is accepted.
                    if (phoneInput.getText().toString().isEmpty()) {
                        errorText.setText(" لطفا شماره تلفن را وارد کن");
                    } else if (!PhoneValidator.isValidPhone(phoneInput.getText().toString())) {
                        errorText.setText("شماره تلفنو به صورت صحیح وارد کن");
                    } else {
                        // The button stays disabled until a checkSubscriptionStatus callback or
                        // enableCheckButton re-enables it, so repeated taps cannot queue duplicate
                        // requests.
                        checkButton.setEnabled(false);
                        loadingView.start();
                        checkSubscriptionStatus(phoneInput.getText().toString());
                    }
                }
            }
        });

        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isPremiumUser()) {
                    AppUtils.showToast(OTPActivity.this, "شما کاربر ویژه هستی", true);
                } else {
                    // On API 23 and later, the move to OTPZero happens only in
                    // onRequestPermissionsResult after a grant under permissionRequestCodeFirst;
                    // below 23 it happens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPhonePermission(true);
                    } else {
                        Intent intent = new Intent(OTPActivity.this, OTPZero.class);
                        OTPActivity.this.startActivity(intent);
                        OTPActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * TokenListener callback; the null check covers a call made before initViews assigns
     * checkButton.
     */
    @Override
    public void enableCheckButton() {
        if (checkButton != null)
            checkButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the app settings screen opened by requestPhonePermission. On return the token
        // is sent with no listener, whether or not the permission was granted.
        if (requestCode == 3) {
            MyFirebaseInstanceIDService.sendToken(FirebaseInstanceId.getInstance().getToken(),
                    getApplicationContext(), null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The saved theme is applied before the layout is inflated so the views pick it up.
        ThemeHelper.applySavedTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_layout);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both branches send the token on a grant and save Permission_sub as "false" on a denial,
        // which requestPhonePermission reads next time. An empty grantResults, as when the request
        // is interrupted, counts as a denial.
        if (requestCode == permissionRequestCodeFirst) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyFirebaseInstanceIDService.sendToken(
                        FirebaseInstanceId.getInstance().getToken(), getApplicationContext(), OTPActivity.this);

                // The first code comes from the OTP button, so a grant continues to OTPZero and
                // closes this screen.
                Intent intent = new Intent(OTPActivity.this, OTPZero.class);
                OTPActivity.this.startActivity(intent);
                OTPActivity.this.finish();

            } else {
                AppConfig.savePreference("Permission_sub", "false");
            }

        } else if (requestCode == permissionRequestCodeSecond) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyFirebaseInstanceIDService.sendToken(
                        FirebaseInstanceId.getInstance().getToken(), getApplicationContext(), OTPActivity.this);

                // The prompt shown when the screen opens comes here before a number is typed
                if (!PhoneValidator.isValidPhone(phoneInput.getText().toString()))
                    return;
                // Disables the button and starts the loader before the lookup, as
                // checkSubscriptionStatus expects of its callers.
                checkButton.setEnabled(false);
                loadingView.start();
                checkSubscriptionStatus(phoneInput.getText().toString());

            } else {
                AppConfig.savePreference("Permission_sub", "false");
            }

        }
    }
}
