/*
 * A logged-in user sends a message from this contact screen with an email address. The input is
 * checked locally and against a captcha, then posted to the server. onCreate applies the saved
 * theme, binds the views and fetches the first captcha. loadCaptcha stores the expected code in
 * captchaCode, and the send button compares the typed code with it before submitMessage runs. A
 * blocking progress dialog is shown before each submission and cancelled in every response and
 * error callback. The screen also offers an about dialog with social links, an email composer and
 * a tutorial that shows once, pointing at the title bar.
 */
package ir.evvovik.music.awatar.DrawerMenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {

    private EditText emailInput;
    private EditText bodyInput;
    private EditText captchaInput;
    private ImageView captchaImage;
    private TextView counterText;
    private RelativeLayout titleLayout;
    private ProgressDialog progressDialog;
    private AlertDialog aboutDialog;
    /**
     * The expected captcha answer from the last successful captcha response; it is null until the
     * first one arrives, so sending fails the captcha check until then.
     */
    private String captchaCode;

    /**
     * Each social link listener opens its page in an external viewer and closes the about dialog
     * if one was created.
     */
    private View.OnClickListener instagramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("https://www.instagram.com/examplebrand/");
            if (aboutDialog != null)
                aboutDialog.dismiss();
        }
    };
    private View.OnClickListener telegramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("https://t.me/examplebrand");
            if (aboutDialog != null)
                aboutDialog.dismiss();
        }
    };
    private View.OnClickListener websiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("http://brand.example");
            if (aboutDialog != null)
                aboutDialog.dismiss();
        }
    };
    private View.OnClickListener aparatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("https://www.aparat.com/examplebrand");
            if (aboutDialog != null)
                aboutDialog.dismiss();
        }
    };
    private View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("https://www.youtube.com/channel/UCexamplebrandchannel0000");
            if (aboutDialog != null)
                aboutDialog.dismiss();
        }
    };

    /**
     * Uses an ACTION_VIEW intent, so the system picks the app or browser that handles the link.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    private void initViews() {
        emailInput = (EditText) findViewById(R.id.et_email);
        bodyInput = (EditText) findViewById(R.id.et_body);
        captchaInput = (EditText) findViewById(R.id.et_captcha);
        Button sendMessage = (Button) findViewById(R.id.btn_send_message);
        captchaImage = (ImageView) findViewById(R.id.image_captcha);
        ImageView refreshCaptcha = (ImageView) findViewById(R.id.image_refresh_captcha);
        counterText = (TextView) findViewById(R.id.txt_counter_character);
        RelativeLayout emailLayout = findViewById(R.id.rl_email);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        ImageView backButton = findViewById(R.id.btn_back);
        ImageView aboutIcon = findViewById(R.id.iv_about_us);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens an app that accepts plain-text sends, with the support address filled in as the
        // recipient.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                i.setType("text/plain");

                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@brand.example"});

                startActivity(i);
            }
        });
        bodyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 400 characters are left; with 350 typed it shows 50, and
                // past 400 it goes negative, which the send check then rejects.
                int length = s.length();
                counterText.setText(String.valueOf(400 - length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The counter is visible only while the message box has focus.
        bodyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    counterText.setVisibility(View.VISIBLE);
                else
                    counterText.setVisibility(View.GONE);

            }
        });
        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutDialog();
            }
        });
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, both fields filled, message at most 400 characters,
                // email format, then captcha. The first failure shows its own message and stops.
                // The captcha comparison uses String.equals, so it is exact and case-sensitive.
                if (AppConfig.isUserLoggedIn()) {
                    if (emailInput.getText().length() == 0 || bodyInput.getText().length() == 0)
                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.email_null), true);

                    else if (bodyInput.getText().length() > 400)
                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.max_character), true);
                    else if (!PhoneValidator.isValidEmail(emailInput))
                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.invalid_email), true);
                    else {
                        // the captcha code is null until a captcha has been loaded
                        if (captchaCode != null && captchaCode.equals(captchaInput.getText().toString())) {
                            // The user cannot cancel the dialog, so it stays until one of
                            // submitMessage's callbacks cancels it.
                            progressDialog = new ProgressDialog(ContactUs.this);
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            submitMessage();
                        } else
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.invalid_captcha), true);
                    }
                } else
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_login), false);
            }
        });
        refreshCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        // The tutorial appears until the help preference holds AppConfig.yValue, which
        // showContactTutorial saves.
        if (!AppConfig.getPreference(AppConfig.helpContactUsKey).equals(AppConfig.yValue))
            showContactTutorial();
    }

    /**
     * Builds a new dialog on each tap and keeps it in aboutDialog so the link listeners can
     * dismiss it.
     */
    private void showAboutDialog() {
        LayoutInflater inflater = getLayoutInflater();

        View aboutView = inflater.inflate(R.layout.about_us_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this);
        builder.setView(aboutView);

        ImageView instagram, website, telegram, youtube, aparat;
        instagram = aboutView.findViewById(R.id.iv_instagram);
        website = aboutView.findViewById(R.id.iv_web_site);
        telegram = aboutView.findViewById(R.id.iv_telegram);
        youtube = aboutView.findViewById(R.id.iv_youtube);
        aparat = aboutView.findViewById(R.id.iv_aparat);
        instagram.setOnClickListener(instagramClickListener);
        website.setOnClickListener(websiteClickListener);
        telegram.setOnClickListener(telegramClickListener);
        youtube.setOnClickListener(youtubeClickListener);
        aparat.setOnClickListener(aparatClickListener);

        aboutDialog = builder.create();
        aboutDialog.show();

    }

    /**
     * A successful response replaces captchaCode and the captcha image. A JSON error leaves the
     * previous code and image in place, and a network error shows a connection message.
     */
    private void loadCaptcha() {
        final JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, AppConfig.serviceUrl + AppConfig.captchaMethod, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    captchaCode = response.getString("Code");
                    ComponentProvider.getComponent(getApplicationContext()).load(response.getString("CaptchaImg")).into(captchaImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);
            }
        });
        // Volley's DefaultRetryPolicy with a 500000 ms timeout, no retries and a backoff
        // multiplier of 1, so a failed request is reported once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    private void submitMessage() {
        Map<String, Object> jsonParams = new HashMap<>();
        // Requires the stored UserId preference to be a decimal integer; the typed captcha is sent
        // along with the email and the message.
        jsonParams.put("UserId", Integer.parseInt(AppConfig.getPreference("UserId")));
        jsonParams.put("Email", emailInput.getText().toString());
        jsonParams.put("Message", bodyInput.getText().toString());
        jsonParams.put("Captcha", captchaInput.getText().toString());

        final JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, AppConfig.serviceUrl + AppConfig.sendEmailMethod, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.cancel();
                    // Result 0 clears all fields, fetches a new captcha and logs success. Result 1
                    // shows a limit message and keeps the input. Result 2 shows a failure, logs it
                    // and replaces the captcha. Any other value only closes the dialog.
                    switch (response.getInt("Result")) {
                        case 0:
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.comment_is_sent), false);
                            emailInput.setText("");
                            bodyInput.setText("");
                            captchaInput.setText("");
                            loadCaptcha();
                            MyApplication.getInstance().logSelectContentThird("ارسال نظر تماس با ما");
                            break;
                        case 1:
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.max_comment), false);
                            break;
                        case 2:
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.comment_was_not_sent), false);
                            MyApplication.getInstance().logSelectContentThird("ارسال نظر سرور ارور 2");
                            loadCaptcha();
                            captchaInput.setText("");
                            break;
                    }
                } catch (Exception es) {
                    // A missing or non-integer Result lands here, and the dialog is still
                    // cancelled so the screen does not stay blocked.
                    progressDialog.cancel();
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.comment_was_not_sent), false);
                    MyApplication.getInstance().logSelectContentThird("ارسال نظر خطا");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also cancels the dialog before the connection message is
                // shown.
                progressDialog.cancel();
                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);
                MyApplication.getInstance().logSelectContentThird("ارسال نظر سرور ارور");
            }
        });


        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Both theme branches build the same target on the title bar and differ only in the outer
     * circle color.
     */
    public void showContactTutorial() {
        TapTarget tapTarget;
        if (AppUtils.isLightTheme()) {
            tapTarget = TapTarget.forView(titleLayout, "تماس با ما", getResources().getString(R.string.contact_us_desc))
                    .outerCircleColor(R.color.green_theme)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(18)
                    .textTypeface(MyApplication.getInstance().getTypeface(ContactUs.this))
                    .targetRadius(60)
                    .tintTarget(false)
                    .cancelable(false);
            // With cancelable set to false, the overlay closes only through this tap on the
            // target.
            TapTargetView.Listener tapListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                }
            };
            TapTargetView.showFor(ContactUs.this, tapTarget, tapListener);

            // The flag is saved as soon as the overlay is shown, so it appears only once even if
            // the screen is left before the tap.
            AppConfig.savePreference(AppConfig.helpContactUsKey, AppConfig.yValue);
        } else {
            tapTarget = TapTarget.forView(titleLayout, "تماس با ما", getResources().getString(R.string.contact_us_desc))
                    .outerCircleColor(R.color.BlueAwatar)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(18)
                    .textTypeface(MyApplication.getInstance().getTypeface(ContactUs.this))
                    .targetRadius(60)
                    .tintTarget(false)
                    .cancelable(false);
            TapTargetView.Listener tapListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView showcaseView) {
                    showcaseView.dismiss(true);
                }
            };
            TapTargetView.showFor(ContactUs.this, tapTarget, tapListener);

            AppConfig.savePreference(AppConfig.helpContactUsKey, AppConfig.yValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the saved theme is in place when the layout is
        // inflated.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        initViews();
        // Runs after initViews so captchaImage is bound before the response loads an image into
        // it.
        loadCaptcha();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics calls run on every resume, not only on first creation.
        MyApplication.getInstance().trackScreen("مشاهده تماس با ما");
        MyApplication.getInstance().logSelectContentSecond("صفحه تماس با ما");
    }
}
