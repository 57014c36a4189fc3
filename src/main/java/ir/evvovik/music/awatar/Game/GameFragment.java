/*
 * Shows the competition list on a tab and drives a phone-based sign-up that ends in audio
 * recording. Game data is fetched with Volley, written to the ObjectKeys cache and always rendered
 * back from that cache by loadGamesFromCache. A record tap in the list starts a chain of dialogs:
 * phone number, then username and gender when the server asks for them, then a verification code,
 * then the rules dialog unless the rules flag already reads yesValue, and finally the recorder.
 * Each step sends a POST, branches on the response's Status or Result field and opens the next
 * dialog from its listener, while one shared ProgressDialog covers each pending sign-up request.
 */
package ir.evvovik.music.awatar.Game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.evvovik.music.awatar.Game.Recorder.RecordingBuilder;
import ir.evvovik.music.awatar.Game.Recorder.a.AudioSource;
import ir.evvovik.music.awatar.Game.Recorder.a.ChannelConfig;
import ir.evvovik.music.awatar.Game.Recorder.a.SampleRate;
import ir.evvovik.music.awatar.Game.a.GameMenuAdapter;
import ir.evvovik.music.awatar.MainPage.MainActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.JsonParser;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.app.MyApplication;
import ir.evvovik.music.awatar.prefs.ObjectKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment implements GameMenuAdapter.RecordCallback, GameMenuAdapter.PermissionCallback {
    /**
     * Shared by the three sign-up requests: each submit button shows it, and every response, error
     * and JSON-failure path of those requests dismisses it. It is created once, together with
     * rootView, in onCreateView.
     */
    ProgressDialog progressDialog;
    /**
     * Kept as fields so a request's response listener can close the dialog that sent it; each is
     * replaced whenever its show method builds a new dialog.
     */
    AlertDialog phoneDialog;
    AlertDialog usernameDialog;
    AlertDialog verifyDialog;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Held so the accept button's listener, which is attached after show(), can cancel the dialog
     * it sits in.
     */
    private AlertDialog rulesDialog;
    private View rulesView;


    public static GameFragment newInstance() {
        return new GameFragment();
    }

    /**
     * Rebuilds the list only from the cached JSON string, so fresh server data appears only after
     * fetchGames has stored it. Any exception from reading or parsing the cache is printed, and
     * the current list is left as it is.
     */
    public void loadGamesFromCache() {
        try {
            ObjectKeys keys = new ObjectKeys();
            JSONObject object = new JSONObject(keys.getGameObject());
            showGames(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls, so the list, the progress dialog
        // and the loaded data survive the fragment's view being recreated; only the rules flag and
        // the refresh listener are set again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.first_page_game_frag_layout, container, false);


            // Cancelable, so the user can dismiss it while a request is pending; that request's
            // listeners still run and dismiss it again.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage("لطفا صبر کنید");

            loadGamesFromCache();
        }

        // This runs on every call, so the flag holds noValue until the rules have been accepted,
        // and keeps yesValue after that.
        if (!AppConfig.getPreference(AppConfig.rulesVerifiedKey).equals(AppConfig.yesValue))
            AppConfig.savePreference(AppConfig.rulesVerifiedKey, AppConfig.noValue);

        setupRefresh();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            fetchGames();
            // The request is asynchronous, so the spinner is stopped here before its response
            // arrives; the listeners in fetchGames stop it again.
            refreshLayout.setRefreshing(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGames(JSONObject object) {
        try {
            // Any exception while parsing or binding is printed, and the RecyclerView keeps
            // whatever adapter it had before.
            ArrayList<GameItem> items = (ArrayList) JsonParser.parseGameFirstPageBoxes(object);
            final RecyclerView recyclerView = rootView.findViewById(R.id.li_game);
            // This fragment is passed as both callbacks, so register and rules requests land in
            // onRecordClick and onPermissionDenied.
            GameMenuAdapter adapter = new GameMenuAdapter(getContext(), items, this, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps Arabic-Indic and Persian digits to ASCII digits
    private String convertPersianDigits(String input) {
        char[] chars = new char[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // Subtracting the block start minus '0' shifts each digit onto ASCII: U+06F5 minus
            // (0x06F0 - 0x30) gives 0x35, which is '5'. Any other character, ASCII digits
            // included, is copied unchanged, so the length never changes.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    private void setupRefresh() {
        refreshLayout = rootView.findViewById(R.id.swip_refresh_game);
        // Pull-to-refresh only starts the request; the spinner is stopped by that request's
        // success or error listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGames();

            }
        });
    }

    private void fetchGames() {
        String url = AppConfig.serviceUrl + "GetFirstPageCompetition";
        // On success the raw response is stored as the cached game object and the list is rebuilt
        // from that cache; on error only the spinner stops, and the previous list stays.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ObjectKeys keys = new ObjectKeys();
                keys.setGameObject(response.toString());
                loadGamesFromCache();
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Timeout of 500000 ms with zero retries, so a slow or failed request reaches the error
        // listener once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        queue.add(request);
        // Clears the response cache of the shared application queue right after enqueueing; this
        // touches every request using that queue, not only this one.
        queue.getCache().clear();
    }

    public void showPhoneNumberDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.get_phone_number_dialog_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(dialogView);
        Button btnGetPhone = dialogView.findViewById(R.id.btn_get_phone);
        final EditText mobile = dialogView.findViewById(R.id.et_phone);

        // The number is validated in its typed form but sent with Persian and Arabic-Indic digits
        // turned into ASCII. The field is emptied after every click, valid or not, and the dialog
        // stays open until the server answers.
        btnGetPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(getActivity());
                if (!(mobile.getText().toString()).isEmpty() && PhoneValidator.isValidPhone(mobile.getText().toString())) {
                    requestVerificationCode(convertPersianDigits(mobile.getText().toString()));
                    progressDialog.show();
                } else {

                    AppUtils.showToast(getContext(), "لطفا یک شماره تلفن معتبر وارد کن", true);

                }
                mobile.setText("");

            }
        });

        phoneDialog = builder.create();
        phoneDialog.show();
    }

    private void requestVerificationCode(final String mobile) {

        try {
            JSONObject params = new JSONObject();
            params.put("Mobile", mobile);

            JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                    AppConfig.serviceUrl + AppConfig.checkMobileFreeMethod, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        // Status 1 and 3 both lead to the username dialog and differ only in the
                        // flag later sent as Flag (1 or 0). Status 4 skips registration and goes
                        // straight to code entry, and 2 shows a toast and leaves the phone dialog
                        // open. Any other status only dismisses the progress dialog.
                        switch (response.getInt("Status")) {
                            case 1:
                                phoneDialog.dismiss();
                                showUsernameDialog(1, mobile);
                                break;
                            case 2:
                                AppUtils.showToast(getContext(), "شماره تلفن نامعتبر است", true);
                                break;
                            case 3:
                                phoneDialog.dismiss();
                                showUsernameDialog(0, mobile);

                                break;
                            case 4:
                                phoneDialog.dismiss();
                                showVerifyCodeDialog(mobile);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();

                }
            });
            // Timeout of 50000 ms with no retries; registration and code verification use the same
            // policy.
            req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().getRequestQueue().add(req);


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();

        }
    }

    private void registerUser(String username, int gender, int flag, String number) {
        try {
            JSONObject params = new JSONObject();
            params.put("Username", username);
            params.put("Gender", gender);
            // DeviceId is read from preferences written outside this class, and verifyCode sends
            // the same value.
            params.put("DeviceId", AppConfig.getPreference("DeviceId"));
            params.put("Flag", flag);
            params.put("Mobile", number);

            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, AppConfig.serviceUrl + AppConfig.registerFreeMethod, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();

                        // Only Status 4 advances: it stores the name and gender, closes the
                        // username dialog and opens code entry for the same number. Statuses 0 to
                        // 3 show a toast and keep the username dialog open for another try, and
                        // any other value only dismisses the progress dialog.
                        switch (response.getInt("Status")) {
                            case 0:
                                AppUtils.showToast(getContext(), "نام کاربری غیر مجازه", true);
                                break;
                            case 2:
                                AppUtils.showToast(getContext(), "این نام کاربری قبلا گرفته شده", true);
                                break;
                            case 1:
                                AppUtils.showToast(getContext(), "نام کاربری داری کاراکتر غیر مجازه", true);
                                break;
                            case 3:
                                AppUtils.showToast(getContext(), "خطا در شبکه", true);
                                break;
                            case 4:
                                // Kept for the recorder's upload, which sends them as Name and Gender.
                                AppConfig.savePreference("Name_reg", username);
                                AppConfig.savePreference("Gender_reg", String.valueOf(gender));
                                usernameDialog.dismiss();
                                showVerifyCodeDialog(number);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            });


            request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to volley request queue
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private void showUsernameDialog(final int flag, final String mobile) {
        View dialogView = getLayoutInflater().inflate(R.layout.get_username_and_gender_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(dialogView);
        Button btnGetCode = dialogView.findViewById(R.id.btn_get_code);
        final EditText username = dialogView.findViewById(R.id.et_username);
        final RadioButton male = dialogView.findViewById(R.id.radio_male);
        final RadioButton female = dialogView.findViewById(R.id.radio_female);

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
                // The 20-character limit is checked on the typed text, and since conversion keeps
                // the length, the sent name has the same count. Gender is sent as 1 when male is
                // checked and 0 otherwise, including when neither button is checked.
                if (!username.getText().toString().isEmpty()) {
                    if (username.getText().toString().length() <= 20) {
                        if (male.isChecked()) {
                            registerUser(convertPersianDigits(username.getText().toString()), 1, flag, mobile);
                        } else
                            registerUser(convertPersianDigits(username.getText().toString()), 0, flag, mobile);
                        progressDialog.show();
                    } else
                        AppUtils.showToast(getContext(), "نام کاربری باید حداکثر 20 کاراکتر باشد", true);

                } else
                    AppUtils.showToast(getContext(), "لطفا یک نام کاربری وارد کن", true);
                username.setText("");

            }
        });

        usernameDialog = builder.create();
        usernameDialog.show();
    }

    private void showVerifyCodeDialog(final String mobile) {
        View dialogView = getLayoutInflater().inflate(R.layout.verify_phone_number, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(dialogView);
        Button btnGetCode = dialogView.findViewById(R.id.btn_code);
        final EditText code = dialogView.findViewById(R.id.verificationCodeEditText);

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to MainActivity, so this dialog needs that activity as its
                // host; any other host throws ClassCastException here.
                AppUtils.hideKeyboard(((MainActivity) getContext()));

                if (!code.getText().toString().isEmpty()) {

                    // The code is sent as typed, without digit conversion.
                    verifyCode(mobile, code.getText().toString());
                    progressDialog.show();

                } else {

                    AppUtils.showToast(getContext(), "لطفا کد تایید را وارد کن", true);

                }
                code.setText("");

            }
        });

        verifyDialog = builder.create();
        verifyDialog.show();
    }

    private void verifyCode(final String mobile,
                            final String verificationCode) {
        try {
            JSONObject params = new JSONObject();
            params.put("Mobile", mobile);
            params.put("VerificationCode", verificationCode);
            params.put("DeviceId", AppConfig.getPreference("DeviceId"));

            JsonObjectRequest req = new JsonObjectRequest(
                    JsonObjectRequest.Method.POST,
                    AppConfig.serviceUrl + AppConfig.freeVerificationMethod, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        // Status 1 stores the returned UserId, which checkRegistration later
                        // parses, then shows the rules dialog while the flag reads noValue, or
                        // starts recording otherwise. Statuses 0 and 2 show a toast and keep the
                        // code dialog open, and other values only dismiss the progress dialog.
                        switch (response.getInt("Status")) {
                            case 1:
                                AppConfig.savePreference("UserId", response.getString("UserId"));
                                verifyDialog.dismiss();
                                if (AppConfig.getPreference(AppConfig.rulesVerifiedKey).equals(AppConfig.noValue)) {
                                    showRulesDialog();
                                } else {
                                    startRecording();
                                    AppUtils.hideKeyboard(getActivity());
                                }
                                break;
                            case 0:
                                AppUtils.showToast(getContext(), " کدی که وارد کردی صحیح نیست", true);
                                break;
                            case 2:
                                AppUtils.showToast(getContext(), "خطا در برقراری ارتباط", true);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        AppUtils.hideKeyboard(getActivity());

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.hideKeyboard(getActivity());
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().getRequestQueue().add(req);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            AppUtils.hideKeyboard(getActivity());
        }
    }

    public void showRulesDialog() {
        // Inflated anew on each call, so the text, span and button listener are rebuilt every time
        // the dialog opens.
        rulesView = getLayoutInflater().inflate(R.layout.verify_rules_layout, null, false);
        TextView txt = rulesView.findViewById(R.id.txt_rule);
        SpannableString ss = new SpannableString(getResources().getString(R.string.rules_describ));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://music-app.example/Pages/Rule.aspx"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // The link colour follows the theme, green_theme when light and BlueAwatar
                // otherwise; the same choice sets the tap highlight below.
                if (AppUtils.isLightTheme())
                    ds.setColor(getResources().getColor(R.color.green_theme));
                else
                    ds.setColor(getResources().getColor(R.color.BlueAwatar));
            }
        };

        // Makes characters 36 to 41 of the rules string clickable, since the end index 42 is
        // exclusive. The offsets must stay within the string resource's length, or setSpan throws.
        ss.setSpan(clickableSpan, 36, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);
        // LinkMovementMethod is what lets taps on the span reach its onClick; without it the span
        // only draws.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        if (AppUtils.isLightTheme())
            txt.setHighlightColor(getResources().getColor(R.color.green_theme));
        else
            txt.setHighlightColor(getResources().getColor(R.color.BlueAwatar));


        Button btn = rulesView.findViewById(R.id.btn_verify_rules);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(rulesView);
        // show() builds the dialog, displays it and returns it, so the listener below can cancel
        // it.
        rulesDialog = alertDialogBuilder.show();


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled right after the request is queued, whatever the server
                // later answers; a failure then only shows a toast.
                checkRegistration();
                rulesDialog.cancel();

            }
        });

    }

    private void checkRegistration() {

        Map<String, Integer> map = new HashMap<>();
        // Needs a numeric UserId preference, which verifyCode stores on Status 1; a missing or
        // non-numeric value makes parseInt throw before any request is sent.
        map.put("UserId", Integer.parseInt(AppConfig.getPreference("UserId")));
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, AppConfig.
                serviceUrl + AppConfig.acceptRuleMethod, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Result 0 starts the recorder and then marks the rules as accepted, so later
                    // verifications skip this dialog. Result 2, an error or any parsing failure
                    // shows a connection-problem toast, and other values do nothing.
                    if (response.getInt("Result") == 0) {
                        startRecording();
                        AppConfig.savePreference(AppConfig.rulesVerifiedKey, AppConfig.yesValue);

                    } else if (response.getInt("Result") == 2) {
                        AppUtils.showToast(getContext(), getResources().getString(R.string.problem_conn), false);
                    }
                } catch (Exception e) {
                    AppUtils.showToast(getContext(), getResources().getString(R.string.problem_conn), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.problem_conn), false);
            }
        });

        // Timeout of 500000 ms with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(request);

    }

    private void startRecording() {
        // Records from the microphone in stereo at 48 kHz into audio.m4a under the external
        // storage directory, with request code 0, a maximum duration of 299 and the screen kept
        // on. The same fixed path is passed on every call.
        RecordingBuilder.with(getActivity())

                .setFilePath(AppConfig.externalStorageDir + "/awatar/audio.m4a")
                .setColor(ResourcesCompat.getColor(getResources(), R.color.BlueAwatar, null))
                .setRequestCode(0)
                .setSource(AudioSource.MIC)
                .setChannel(ChannelConfig.STEREO)
                .setSampleRate(SampleRate.HZ_48000)
                .setAutoStart(true)
                .setAutoStart(false)
                .setMaxDuration(299)
                .setKeepDisplayOn(true)
                .record();

    }

    @Override
    public void onRecordClick() {
        // Record taps from the list always start from the phone dialog, even for a user who has
        // already been verified.
        showPhoneNumberDialog();
    }

    @Override
    public void onPermissionDenied() {
        // The adapter's permission-denied callback reopens the rules dialog, whose accept button
        // needs a stored UserId.
        showRulesDialog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends a screen view and a content-selection event each time the tab becomes visible, and
        // nothing when it is hidden.
        if (isVisibleToUser) {
            MyApplication.getInstance().trackScreen("مشاهده صفحه اول مسابقه");
            MyApplication.getInstance().logSelectContentSecond("تب مسابقه");
        }
    }

}
