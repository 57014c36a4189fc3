/*
 * Shows and edits the signed-in user's profile. Every server call is a Volley JSON POST on the
 * app-wide request queue, and its listeners update the views on the main thread. loadProfile
 * fetches the profile and applyProfile fills the screen, then caches the balance, username, gender
 * and image URL in AppConfig. Gift checks read the cached balance, and submitProfile reads the
 * cached name and gender, so those checks only work after a profile load has succeeded. Most
 * successful actions (gifts, profile edits, email verification, avatar upload) call loadProfile
 * again so the screen and the cache follow the server. The two pop-up grids share the progressBar
 * field, and several requests cancel the shared progressDialog, so the order in which these are
 * set up matters.
 */
package ir.evvovik.music.awatar.DrawerMenu.Profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.evvovik.music.awatar.CoustomView.FontSpinner;
import ir.evvovik.music.awatar.DrawerMenu.GameHelper;
import ir.evvovik.music.awatar.DrawerMenu.Profile.adapter.AvatarAdapter;
import ir.evvovik.music.awatar.DrawerMenu.Profile.adapter.VoiceAdapter;
import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileBadge;
import ir.evvovik.music.awatar.DrawerMenu.Profile.model.ProfileHeader;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.Utility.ComponentProvider;
import ir.evvovik.music.awatar.Utility.FileUtils;
import ir.evvovik.music.awatar.Utility.ImageUploadTask;
import ir.evvovik.music.awatar.Utility.PhoneValidator;
import ir.evvovik.music.awatar.Utility.ThemeHelper;
import ir.evvovik.music.awatar.app.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the avatar-grid and voice-grid selection callbacks and the image upload callbacks, so
 * both adapters and ImageUploadTask report straight back into this activity.
 */
public class ProfileActivity extends AppCompatActivity implements AvatarAdapter.OnAvatarSelectedListener, VoiceAdapter.OnVoiceSelectedListener,
        ImageUploadTask.UploadCallback {

    /**
     * Request code sent with the gallery chooser; onActivityResult reads the same field, so
     * results that carry any other code are ignored.
     */
    private final int pickImageRequestCode = 747;
    private TextView scoreText;
    private EditText passScoreUsername;
    private CircleImageView avatarImage;
    private TextView awatariomText;
    private TextView usernameText;
    private EditText usernameInput;
    private FontSpinner provinceSpinner;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    /**
     * Province display names in the spinner's order, filled by loadProvinces. applyProfile finds
     * the user's province by its position here, so this list and the spinner items must keep the
     * same order.
     */
    private List<String> provinceNames;
    /**
     * Maps each province display name to its server id for updateProvince; if a name repeats, the
     * id read last for it wins.
     */
    private Map<String, String> provinceIds = new HashMap<>();
    private CardView emailCard;
    private TextView emailNote;
    private EditText emailInput;
    private EditText verifyEmailInput;
    private Button emailButton;
    private Button emailVerifyButton;
    private EditText passScoreAmount;
    private Button sendScoreButton;
    /**
     * Dialog built by initMyVoiceDialog; onVoiceSelected cancels it once an amount passes the
     * balance check.
     */
    private androidx.appcompat.app.AlertDialog myVoiceDialog;
    private EditText myVoiceAmountInput;
    private ImageView myVoiceButton;
    /**
     * Shared by both pop-ups: initMyVoiceDialog and initAvatarDialog each point it at the progress
     * bar inside the layout they just inflated. It therefore refers to whichever dialog was built
     * last, and it is null until one of them has run.
     */
    private ProgressBar progressBar;
    /**
     * Layout of the current voice dialog; loadMyVoices looks up the voice grid inside it, so
     * initMyVoiceDialog must run first.
     */
    private View voiceView;
    private androidx.appcompat.app.AlertDialog.Builder myVoiceBuilder;
    /**
     * Rebuilt from scratch on each successful loadMyVoices response and handed to a new
     * VoiceAdapter.
     */
    private List<ProfileBadge> voiceList;
    private RecyclerView voiceRecycler;
    private SimpleRatingBar starRating;
    private androidx.appcompat.app.AlertDialog avatarDialog;
    /**
     * Layout of the current avatar dialog, set by initAvatarDialog before loadAvatars looks up its
     * grid.
     */
    private View avatarView;
    /**
     * Progress bar on the main layout, shown while an avatar change or an image upload is running.
     */
    private ProgressBar loadingBar;
    private List<ProfileHeader> awatarList;
    /**
     * Replaced with a new instance by onAvatarSelected and onVoiceSelected just before their
     * requests. The listeners of changeAvatar and sendScoreToVoice cancel it, so it must be
     * assigned before those methods run.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown by applyProfile when the server's EditFlag is false, and hidden again after a
     * successful updateProfile.
     */
    private CardView editCard;

    /**
     * The size check reads the file at the path, while the pixels are loaded from the Uri, so both
     * must name the same image. For example, an 80,000-byte image is loaded unchanged, and a
     * 250,000-byte image is passed through AppUtils.scaleBitmap with 300. A file that FileUtils
     * does not accept as an image gives a toast and null, and onActivityResult stops on null.
     */
    private Bitmap decodeSelectedImage(Uri data, String selectedImagePath) {
        Bitmap selectedImage = null;
        // File.length gives 0 for a path that does not exist, and such a file falls into the
        // small-file branch if it passes the image-type check.
        long length = new File(selectedImagePath).length();
        if (FileUtils.isImageFile(selectedImagePath)) {
            if (length < 100000)
                selectedImage = AppUtils.loadBitmap(getApplicationContext(), data);
            else
                selectedImage = AppUtils.scaleBitmap(AppUtils.loadBitmap(getApplicationContext(), data), 300);
        } else {
            AppUtils.showToast(getApplicationContext(), "فرمت فایل انتخاب شده نامناسبه", true);
            selectedImage = null;
        }
        return selectedImage;
    }

    private void setStarRating(float number) {
        starRating.setRating(number);
    }


    /**
     * Posts the amount, the user id and the voice id as JSON integers. Only statuses 0 and 1 show
     * a message; any other status, a parse error or a network error just closes the wait dialog
     * and logs an event. The caller must have created progressDialog, because every path here
     * cancels it.
     */
    private void sendScoreToVoice(int awatariom, int userId, int voiceId) {
        Map<String, Integer> params = new HashMap<>();
        params.put("Awatariom", awatariom);
        params.put("UserId", userId);
        params.put("VoiceId", voiceId);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, AppConfig.BASE_URL + AppConfig.SCORE_TO_VOICE_PATH, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The dialog is cancelled before getInt, so the wait dialog closes
                            // even when the status cannot be read.
                            progressDialog.cancel();
                            switch (jsonObject.getInt("Status")) {
                                case 0:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.send_score_to_my_voice), true);
                                    // Reloading refreshes the shown balance and the cached
                                    // Awatariom that the next onVoiceSelected check compares
                                    // against.
                                    loadProfile();
                                    MyApplication.getInstance().logSelectContentThird("هدیه به اثر خود سرور ارور 2 ");
                                    break;

                                case 1:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_sufficient_awatariom), true);
                                    break;
                            }
                        } catch (Exception exp) {
                            progressDialog.cancel();
                            MyApplication.getInstance().logSelectContentThird("هدیه به اثر خود خطا  ");
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.cancel();
                        MyApplication.getInstance().logSelectContentThird("هدیه به اثر خودسرور ارور");
                    }

                });
        // Volley policy with a 500,000 ms timeout, zero retries and a backoff multiplier of 1.0.
        // The POST is sent only once, and a stalled request can wait over eight minutes before the
        // error listener runs. Every request in this activity uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        // Added to the application-wide queue; Volley delivers both listeners on the main thread,
        // which is why they touch views directly.
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends the new username and gender together with two flags that tell the server which of the
     * two actually changed. All five values are computed by submitProfile.
     */
    private void updateProfile(final int userId, final int gender, final String userName, final boolean genderChanged, final boolean userNameChanged) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("Gender", gender);
        params.put("UserName", userName);
        params.put("GenderFlag", genderChanged);
        params.put("UserNameFlag", userNameChanged);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, AppConfig.BASE_URL + AppConfig.EDIT_PROFILE_PATH, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Statuses not listed here produce no message; a parse or network error
                            // shows the connection-problem toast.
                            switch (jsonObject.getInt("Status")) {
                                case 0:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.username_change), false);
                                    // On success the edit card is hidden and the profile is
                                    // reloaded, so the shown name and the cached User_Name and
                                    // Profile_Gender follow the server's copy.
                                    editCard.setVisibility(View.GONE);
                                    loadProfile();
                                    break;
                                case 2:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), false);
                                    break;
                                case 3:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.username_duplicate), false);
                                    break;
                                case 4:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.username_format), false);
                                    break;
                                case 5:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.username_not_allow), false);
                                    break;
                                case 6:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.gender_changed), false);
                                    break;
                                case 7:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.max_profile_edit), false);
                                    break;
                            }
                        } catch (Exception exp) {
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), false);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), false);
                    }

                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Posts the chosen province id, with UserId sent as the cached string rather than parsed to an
     * int as most other requests do. Status 0 shows a fixed success message and any other status
     * shows the connection-problem toast. A network error shows nothing, and a parse error is only
     * printed.
     */
    private void updateProvince(String provinceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", AppConfig.getValue("UserId"));
        params.put("ProvinceId", provinceId);
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, AppConfig.BASE_URL + AppConfig.SET_PROVINCE_PATH, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("Status") == 0)
                                AppUtils.showToast(getApplicationContext(), "شهر با موفقیت ثبت شد", false);

                            else
                                AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), false);

                        } catch (JSONException exp) {
                            exp.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The amount arrives as text and is parsed here. The pass-score click handler has already
     * parsed it and checked it is non-zero and within the cached balance, so this parse does not
     * fail for calls made from there.
     */
    private void sendScoreToUser(String userName, String awatariom) {
        Map<String, Object> params = new HashMap<>();

        params.put("UserId", AppConfig.getValue("UserId"));
        params.put("UserName", userName);
        params.put("Score", Integer.parseInt(awatariom));

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, AppConfig.BASE_URL + AppConfig.PASS_SCORE_PATH, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            switch (jsonObject.getInt("Status")) {
                                case 2:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), false);
                                    MyApplication.getInstance().logSelectContentThird("هدیه آواتار سرور ارور 2");
                                    break;
                                case 0:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.send_scoer_sucess), false);
                                    // Clearing both inputs means a second tap hits the empty-field
                                    // check instead of sending the same gift again.
                                    passScoreAmount.setText("");
                                    passScoreUsername.setText("");
                                    MyApplication.getInstance().logSelectContentFirst("هدیه آواتاریوم");
                                    break;
                                case 3:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.username_not_exist), false);
                                    break;
                                case 4:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_sufficient_awatariom), false);
                                    break;
                                case 5:
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.inviter_yourself_username), false);
                                    break;
                            }
                            // Runs after every status that could be read, failures included, so
                            // the shown balance and the cached Awatariom follow the server after
                            // each attempt.
                            loadProfile();
                        } catch (Exception e) {
                            MyApplication.getInstance().logSelectContentThird("هدیه آواتار خطا");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyApplication.getInstance().logSelectContentThird("هدیه آواتار سرور ارور ");


                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The whole body sits in one try, so the first missing key or wrong type ends it. Views later
     * in the sequence keep their old values, and the AppConfig writes, which come last, are
     * skipped.
     */
    private void applyProfile(JSONObject response) {
        try {

            setStarRating((float) response.getDouble("StarRange"));
            // org.json's getString returns the text "null" for a JSON null value, which is why
            // that literal is tested.
            String userProvince = response.getString("Province");
            if (!userProvince.equals("null")) {
                // The spinner index is the province's place among the spinner's own items
                int provincePosition = -1;
                // Example: with provinceNames [A, B, C] and Province "B", the loop stops at index
                // 1. If no name matches, the position stays -1 and is passed to the spinner
                // unchanged.
                for (int i = 0; i < provinceNames.size(); i++) {
                    if (userProvince.equals(provinceNames.get(i))) {
                        provincePosition = i;
                        break;
                    }

                }
                provinceSpinner.setSelectedIndex(provincePosition);
            }

            // This branch only ever shows the card; hiding it is left to the success path of
            // updateProfile.
            if (!response.getBoolean("EditFlag")) {
                editCard.setVisibility(View.VISIBLE);
            }
            // Three email states are handled. With no email, a prompt note appears. With a
            // verified email, the whole card is hidden. With an unverified email, the card
            // switches to verify mode.
            if (!response.getBoolean("HasEmail")) {
                emailNote.setVisibility(View.VISIBLE);
                emailNote.setText("لطفا برای تکمیل اطلاعات کاربری یک ایمیل وارد کن و از ما آواتاریوم هدیه بگیر");
            } else {
                if (response.getBoolean("VerfiedEmail")) {
                    emailCard.setVisibility(View.GONE);
                } else {
                    emailNote.setVisibility(View.VISIBLE);
                    emailNote.setText("لطفا ایمیلی که برای ما وارد کردی رو تایید کن.");
                    // Verify mode reveals the code field, swaps the send button for the verify
                    // button, and fills and locks the email field with the server's address, so
                    // only a code can be entered. The verify button is re-enabled in case an
                    // earlier attempt left it disabled.
                    verifyEmailInput.setVisibility(View.VISIBLE);
                    emailButton.setVisibility(View.GONE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                    emailInput.setText(response.getString("Email"));
                    emailVerifyButton.setEnabled(true);
                    emailInput.setEnabled(false);
                }
            }


            // Awatariom is the spendable balance that gift checks compare against once it is
            // cached below; Score is shown separately and is not cached.
            awatariomText.setText(String.valueOf(response.getInt("Awatariom")));
            // Query parameters are appended with "&", so Url is expected to already carry a query
            // string. Both caches are skipped so that an image replaced at the same address after
            // an upload or avatar change is fetched again.
            ComponentProvider.getComponent(getApplicationContext()).load(response.getString("Url") + "&width=150&height=150").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(avatarImage);
            usernameText.setText(response.getString("UserName"));
            usernameInput.setText(response.getString("UserName"));
            // Gender 0 checks the female radio button; any other value checks the male one.
            if (response.getInt("Gender") == 0)
                femaleRadio.setChecked(true);
            else
                maleRadio.setChecked(true);
            scoreText.setText(String.valueOf(response.getInt("Score")));
            // Values are cached as strings, and readers parse them. submitProfile compares against
            // User_Name and Profile_Gender to set its change flags. The pass-score and voice-gift
            // checks compare against Awatariom.
            AppConfig.setValue("User_Name", response.getString("UserName"));
            AppConfig.setValue("Awatariom", String.valueOf(response.getInt("Awatariom")));
            AppConfig.setValue("Profile_Gender", String.valueOf(response.getInt("Gender")));
            AppConfig.setValue("Profile_Image", response.getString("Url"));
        } catch (Exception exp) {

        }
    }

    /**
     * Asks the server to switch the user to a stock avatar. The reply code is read from "Result",
     * not "Status" as in the other calls. On 0, "Message" holds the new image address, which is
     * loaded without caching. Every path hides loadingBar and cancels progressDialog, both
     * prepared by onAvatarSelected.
     */
    private void changeAvatar(int avatarId) {
        Map<String, Integer> params = new HashMap<>();
        params.put("AwaId", avatarId);
        params.put("UserId", Integer.parseInt(AppConfig.getValue("UserId")));
        JSONObject data = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.CHANGE_AVATAR_PATH, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // loadingBar is guarded in case it was not found in the layout.
                    if (loadingBar != null)
                        loadingBar.setVisibility(View.GONE);
                    progressDialog.cancel();
                    switch (response.getInt("Result")) {
                        case 0:
                            ComponentProvider.getComponent(getApplicationContext()).load(response.getString("Message")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImage);
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.avatar_changed), true);
                            break;
                        case 2:
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);

                    }
                } catch (Exception exp) {
                    if (loadingBar != null)
                        loadingBar.setVisibility(View.GONE);
                    progressDialog.cancel();
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);
                progressDialog.cancel();
                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The verify click handler disables the button as soon as this request is queued. Each
     * non-success path re-enables it so the user can try again. On success the card is hidden and
     * the profile is reloaded.
     */
    private void verifyEmailCode(String code) {
        // The outer try exists for the checked JSONException that JSONObject.put can throw while
        // the body is built.
        try {
            JSONObject data = new JSONObject();

            data.put("UserId", AppConfig.getValue("UserId"));
            data.put("Code", code);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.VERIFY_EMAIL_PATH, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        switch (response.getInt("Status")) {
                            case 1:
                                AppUtils.showToast(getApplicationContext(), "خطا در برقراری ارتباط", true);
                                emailVerifyButton.setEnabled(true);
                                break;
                            case 0:
                                AppUtils.showToast(getApplicationContext(), "ایمیل با موفقیت تایید شد", true);
                                emailCard.setVisibility(View.GONE);
                                loadProfile();

                                break;
                            case 2:
                                AppUtils.showToast(getApplicationContext(), "ایمیلی یافت نشد", true);
                                emailVerifyButton.setEnabled(true);
                                break;
                            case 3:
                                AppUtils.showToast(getApplicationContext(), "کد وارد شده اشتباه است", true);
                                emailVerifyButton.setEnabled(true);
                                break;
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                        emailVerifyButton.setEnabled(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    emailVerifyButton.setEnabled(true);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (Exception error) {
            error.printStackTrace();
            emailVerifyButton.setEnabled(true);
        }
    }

    /**
     * The send button is hidden by its click handler before this runs. Statuses 1 and 2, a parse
     * error and a network error each show it again. Status 0 leaves it hidden and reveals the code
     * field and the verify button. An unlisted status also leaves it hidden.
     */
    private void sendEmailVerification(String email) {
        try {
            JSONObject data = new JSONObject();
            data.put("Email", email);
            data.put("UserId", AppConfig.getValue("UserId"));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.REGISTER_EMAIL_PATH, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        switch (response.getInt("Status")) {
                            case 0:
                                AppUtils.showToast(getApplicationContext(), "یک کد تایید به ایمیلت ارسال شد لطفا در قسمت پایین وارد کن", true);
                                // After a code is sent, the card is in the same verify layout that
                                // applyProfile builds for an unverified email, except that the
                                // email field stays editable.
                                emailVerifyButton.setVisibility(View.VISIBLE);
                                verifyEmailInput.setVisibility(View.VISIBLE);
                                emailNote.setText("لطفا ایمیلی که برای ما وارد کردی رو تایید کن.");
                                break;
                            case 1:
                                emailButton.setVisibility(View.VISIBLE);
                                AppUtils.showToast(getApplicationContext(), "خطا در برقراری ارتباط", true);
                                break;
                            case 2:
                                emailButton.setVisibility(View.VISIBLE);
                                AppUtils.showToast(getApplicationContext(), "متاسفانه کاربری با مشخصات شما یافت نشد", true);
                                break;

                        }
                    } catch (Exception exp) {
                        emailButton.setVisibility(View.VISIBLE);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    emailButton.setVisibility(View.VISIBLE);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (Exception error) {
            error.printStackTrace();
            emailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the views, builds the province spinner, wires every click handler, applies the
     * login state and may start the tutorial. It needs the layout set by setContentView, so
     * onCreate calls it right after.
     */
    private void initViews() {
        // When the caller sets this extra to true, the province card gets focus and a fade-in
        // animation.
        boolean showBox = getIntent().getBooleanExtra("FromArtistActivity", false);

        TextView userState = (TextView) findViewById(R.id.txt_user_state);
        scoreText = (TextView) findViewById(R.id.txt_score);
        passScoreUsername = (EditText) findViewById(R.id.et_pass_score_username);
        Button passAwatariom = (Button) findViewById(R.id.btn_pass_score);
        avatarImage = (CircleImageView) findViewById(R.id.profile_avatar);
        awatariomText = (TextView) findViewById(R.id.txt_awatariom);
        usernameText = (TextView) findViewById(R.id.txt_username);
        usernameInput = (EditText) findViewById(R.id.et_username);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        CardView selectProvinceCard = (CardView) findViewById(R.id.card_select_province);
        CardView artistsFollowedCardView = (CardView) findViewById(R.id.card_artist_followed);
        emailCard = (CardView) findViewById(R.id.card_email);
        loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        emailNote = (TextView) findViewById(R.id.txt_email_note);
        emailInput = (EditText) findViewById(R.id.et_email);
        verifyEmailInput = (EditText) findViewById(R.id.et_verify_email);
        emailButton = (Button) findViewById(R.id.btn_email);
        Button editProfile = (Button) findViewById(R.id.btn_edit_profile);
        ImageView backImage = (ImageView) findViewById(R.id.imageview_back);
        passScoreAmount = (EditText) findViewById(R.id.et_pass_score_score);
        emailVerifyButton = (Button) findViewById(R.id.btn_email_verify);
        starRating = (SimpleRatingBar) findViewById(R.id.rate_star);
        ImageView helpImage = (ImageView) findViewById(R.id.iv_help);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        myVoiceButton = (ImageView) findViewById(R.id.btn_my_voice);
        editCard = (CardView) findViewById(R.id.edit_cardView);

        // provinceNames is null until loadProvinces runs, and applyProfile iterates it, so the
        // spinner is built before any profile request is started.
        loadProvinces();

        if (showBox) {
            selectProvinceCard.requestFocus();
            selectProvinceCard.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }

        artistsFollowedCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, FollowedArtistActivity.class);
                startActivity(intent);
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProfileActivity.this, GameHelper.class);
                startActivity(intent);
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLoggedIn()) {
                    showImagePickerDialog();
                } else {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_login), false);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Only signed-in users load a profile; a guest gets a fixed avatar drawable. A user who is
        // not signed in but is flagged special matches no branch, so the state text and avatar
        // stay as laid out and no profile is requested.
        if (AppConfig.isLoggedIn() && AppConfig.isSpecialUser()) {
            userState.setText("کاربر ویژه");
            // Only special users see the email card here; applyProfile may hide it again when the
            // email is already verified.
            emailCard.setVisibility(View.VISIBLE);
            loadProfile();

        } else if (AppConfig.isLoggedIn() && !AppConfig.isSpecialUser()) {
            userState.setText("کاربر عادی");
            loadProfile();

        } else if (!AppConfig.isLoggedIn() && !AppConfig.isSpecialUser()) {
            userState.setText("کاربر مهمان");
            ComponentProvider.getComponent(getApplicationContext()).load(R.drawable.not_login_avatar).skipMemoryCache(true).into(avatarImage);
        }

        myVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLoggedIn()) {
                    loadMyVoices();

                } else {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_login), false);
                }

            }
        });

        passAwatariom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLoggedIn()) {
                    try {
                        // Checks run in order. With a cached balance of "50": an empty field shows
                        // the missing-input toast, "0" shows the zero-amount toast, "80" shows the
                        // insufficient-balance toast, and "30" sends the gift. Text that is not a
                        // number, an amount too long for an int or a missing cached balance throws
                        // NumberFormatException, which the catch below drops without a message.
                        if (passScoreAmount.getText().length() == 0 ||
                                passScoreUsername.getText().length() == 0) {

                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.awatariom_username_null), true);
                        } else if (Integer.parseInt(passScoreAmount.getText().toString()) == 0) {
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.awatariom_not_zero), true);

                        } else if (Integer.parseInt(passScoreAmount.getText().toString()) > Integer.parseInt(AppConfig.getValue("Awatariom"))) {
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_sufficient_awatariom), true);

                        } else {
                            sendScoreToUser(passScoreUsername.getText().toString(), passScoreAmount.getText().toString());

                        }

                    } catch (Exception ignored) {

                    }
                } else {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_login), false);
                }

            }
        });

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLoggedIn()) {
                    String message = getResources().getString(R.string.verify_edit_profile);
                    showConfirmDialog(message);
                } else {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.please_login), false);
                }
            }

        });

        // The tutorial repeats until the key holds TUTORIAL_SEEN. That value is written only when
        // the second target is tapped, so leaving the tutorial before then shows it again on the
        // next visit.
        if (!AppConfig.getValue(AppConfig.PROFILE_TUTORIAL_KEY).equals(AppConfig.TUTORIAL_SEEN)) {
            showAwatariomTutorial();
        }

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhoneValidator is given the EditText itself, not its text.
                if (!PhoneValidator.isValidEmail(emailInput)) {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.invalid_email), true);
                } else {
                    emailButton.setVisibility(View.GONE);
                    sendEmailVerification(emailInput.getText().toString());
                }
            }
        });

        emailVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyEmailInput.getText().toString().length() == 0) {
                    AppUtils.showToast(getApplicationContext(), "لطفا کد تایید را وارد کن", true);
                } else {
                    verifyEmailCode(verifyEmailInput.getText().toString());
                    // Disabling comes after queuing, but Volley listeners run later on the main
                    // thread, so the re-enable calls in verifyEmailCode's listeners still happen
                    // after this line.
                    emailVerifyButton.setEnabled(false);
                }

            }
        });
    }

    /**
     * Asks for confirmation before submitting profile edits. The positive button runs
     * submitProfile and the negative button cancels. The two theme branches differ only in dialog
     * style, and the light theme also forces the message text to black.
     */
    private void showConfirmDialog(String message) {
        TextView messageText;
        AlertDialog alertDialog;
        if (AppUtils.isLightTheme()) {
            alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.My_Alert_Dialog_Theme_light)
                    .setMessage(message)
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitProfile();

                        }
                    })
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })
                    .show();
            // AlertDialog creates its content views during show, so this lookup has to come after
            // show.
            messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

        } else {
            alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.My_Alert_Dialog_Theme)
                    .setMessage(message)
                    .setPositiveButton("آره", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitProfile();

                        }
                    })
                    .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })
                    .show();
            messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        }
        // The app typeface is applied to the message and to both buttons. button1 is the positive
        // button and button2 the negative one. The same variable can hold them because Button
        // extends TextView.
        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        messageText = (Button) alertDialog.findViewById(android.R.id.button1);
        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
        messageText = (Button) alertDialog.findViewById(android.R.id.button2);
        messageText.setTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()));
    }

    /**
     * Each character in the two ranges is shifted onto the ASCII digits, and all other characters
     * pass through, so the length does not change. For example, U+06F5 minus (0x06F0 − 0x30 =
     * 0x06C0) gives 0x35, the character '5'.
     */
    private String toEnglishDigits(String text) {
        // Arabic-Indic and Persian digits become ASCII digits
        char[] chars = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;

        }
        return new String(chars);
    }

    /**
     * Reads the JSON text cached under "ProvinceList", whose array holds objects with Name and Id.
     * A parse error stops the loop, but names already read are kept, and the spinner receives the
     * list even when it is empty.
     */
    private void loadProvinces() {
        provinceNames = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(AppConfig.getValue("ProvinceList"));
            JSONArray jsonArray = jsonObject.getJSONArray("ProvinceList");
            for (int i = 0; i < jsonArray.length(); i++) {
                provinceNames.add(jsonArray.getJSONObject(i).getString("Name"));
                provinceIds.put(jsonArray.getJSONObject(i).getString("Name"), jsonArray.getJSONObject(i).getString("Id"));
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        provinceSpinner = (FontSpinner) findViewById(R.id.spinner);
        provinceSpinner.setItems(provinceNames);
        provinceSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Each selection posts the matching id; a name missing from provinceIds would send
                // a null id.
                updateProvince(provinceIds.get(item));
            }
        });

    }

    /**
     * Offers two sources for a new picture. Each choice dismisses the chooser: the gallery option
     * opens the system picker, and the other fetches the stock avatar list.
     */
    private void showImagePickerDialog() {
        View imagePickerDialogView = getLayoutInflater().inflate(R.layout.profile_image_type_layout, null, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ProfileActivity.this);
        builder.setView(imagePickerDialogView);

        final ImageView gallery = (ImageView) imagePickerDialogView.findViewById(R.id.iv_gallery_type);
        final ImageView profile = (ImageView) imagePickerDialogView.findViewById(R.id.iv_profile_type);

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                alertDialog.dismiss();
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAvatars();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The result returns to onActivityResult under pickImageRequestCode.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored; missing data, a missing Uri or a
        // missing path each end the method quietly.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
                return;
            }
            String selectedImagePath = selectedImageUri.getPath();
            if (selectedImagePath == null) {
                return;
            }
            Bitmap bitMapToFile = null;
            // If the Uri's path names an existing file it is decoded directly. Otherwise FileUtils
            // is asked to resolve a file path for the Uri, and an empty result means no file was
            // found.
            if (FileUtils.fileExists(selectedImagePath)) {
                bitMapToFile = decodeSelectedImage(selectedImageUri, selectedImagePath);
                if (bitMapToFile == null)
                    return;
            } else {
                selectedImagePath = FileUtils.resolveFilePath(selectedImageUri, getApplicationContext(), "Image");
                if (selectedImagePath.equals("")) {
                    MyApplication.getInstance().logSelectContentFirst("عکس یافت نشد");
                    AppUtils.showToast(getApplicationContext(), "فایل مورد نظر یافت نشد", true);
                    return;
                } else {
                    bitMapToFile = decodeSelectedImage(selectedImageUri, selectedImagePath);
                    if (bitMapToFile == null)
                        return;
                }
            }
            // The bitmap and this activity go to ImageUploadTask, which reports back through
            // onUploadStarted, onSuccess and onFailure.
            new ImageUploadTask().execute(bitMapToFile, this);
        }
    }

    /**
     * The eight branches reduce to a few rules. gender is 0 when the female button is checked,
     * otherwise 1. genderEdited is true when that differs from the cached Profile_Gender.
     * usernameEdited is true when the field differs from the cached User_Name. username is the
     * field after digit conversion. Example: cached name "user1" and gender "0", field "user2"
     * with male checked, gives gender 1 and both flags true.
     */
    private void submitProfile() {
        int userId;
        boolean genderEdited;
        int gender;
        String username;
        boolean usernameEdited;

        // The comparison uses the raw field text, before toEnglishDigits, so the same name typed
        // with Persian digits counts as changed.
        if (usernameInput.getText().toString().equals(AppConfig.getValue("User_Name"))) {
            if (femaleRadio.isChecked()) {
                if (Integer.parseInt(AppConfig.getValue("Profile_Gender")) != 0) {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 0;
                    genderEdited = true;
                    username = toEnglishDigits(usernameInput.getText().toString());
                } else {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 0;
                    genderEdited = false;
                    username = toEnglishDigits(usernameInput.getText().toString());
                }
            } else {

                if (Integer.parseInt(AppConfig.getValue("Profile_Gender")) != 1) {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 1;
                    genderEdited = true;
                    username = toEnglishDigits(usernameInput.getText().toString());
                } else {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 1;
                    genderEdited = false;
                    username = toEnglishDigits(usernameInput.getText().toString());
                }


            }
            usernameEdited = false;
        } else {
            if (femaleRadio.isChecked()) {
                if (Integer.parseInt(AppConfig.getValue("Profile_Gender")) != 0) {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 0;
                    genderEdited = true;
                    username = toEnglishDigits(usernameInput.getText().toString());

                } else {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 0;
                    genderEdited = false;
                    username = toEnglishDigits(usernameInput.getText().toString());
                }
            } else {

                if (Integer.parseInt(AppConfig.getValue("Profile_Gender")) != 1) {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 1;
                    genderEdited = true;
                    username = toEnglishDigits(usernameInput.getText().toString());
                } else {
                    userId = Integer.parseInt(AppConfig.getValue("UserId"));
                    gender = 1;
                    genderEdited = false;
                    username = toEnglishDigits(usernameInput.getText().toString());
                }


            }
            usernameEdited = true;
        }
        updateProfile(userId, gender, username, genderEdited, usernameEdited);
    }

    /**
     * Order matters here. loadingBar is shown and the grid dialog closed, then progressDialog is
     * created and shown before changeAvatar queues its request, because that request's listeners
     * cancel it.
     */
    @Override
    public void onAvatarSelected(int avatarId) {
        loadingBar.setVisibility(View.VISIBLE);
        avatarDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        changeAvatar(avatarId);
    }

    /**
     * Called when a voice is tapped in the grid. It swaps the grid for the amount field and send
     * button inside the same dialog, and binds the send action to that voice.
     */
    @Override
    public void onVoiceSelected(final int voiceId, String voiceImage) {
        try {
            voiceRecycler.setVisibility(View.GONE);
            myVoiceAmountInput.setVisibility(View.VISIBLE);
            sendScoreButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each selection and captures voiceId, so the last voice
            // tapped receives the gift.
            sendScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myVoiceAmountInput.getText().toString().length() != 0) {
                        // The amount is checked against the cached Awatariom balance; the server
                        // still answers 1 when the balance is too low.
                        // An amount too long for an int, or a balance not cached yet, is refused
                        // with the same message.
                        try {
                            if (Integer.parseInt(myVoiceAmountInput.getText().toString()) <= Integer.parseInt(AppConfig.getValue("Awatariom"))) {
                                myVoiceDialog.cancel();
                                // A new wait dialog is created before sendScoreToVoice, because
                                // every listener of that request cancels progressDialog.
                                progressDialog = new ProgressDialog(ProfileActivity.this);
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                sendScoreToVoice(Integer.parseInt(myVoiceAmountInput.getText().toString()), Integer.parseInt(AppConfig.getValue("UserId")), voiceId);
                            } else {
                                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_sufficient_awatariom), true);
                            }
                        } catch (NumberFormatException exp) {
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_sufficient_awatariom), true);
                        }
                    } else {
                        AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.awatariom_null), true);
                    }
                }
            });
        } catch (Exception exp) {
            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.problem_conn), true);
        }
    }


    /**
     * Builds and shows a new dialog on each call, then rebinds myVoiceAmountInput, sendScoreButton
     * and progressBar to its views, so onVoiceSelected always works on the latest dialog.
     */
    private void initMyVoiceDialog() {
        myVoiceBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        voiceView = getLayoutInflater().inflate(R.layout.my_voice_layout, null, false);
        progressBar = (ProgressBar) voiceView.findViewById(R.id.prograssbar);
        myVoiceAmountInput = (EditText) voiceView.findViewById(R.id.et_myvoice_awatariom);
        sendScoreButton = (Button) voiceView.findViewById(R.id.btn_send_score_to_my_voice);

        myVoiceBuilder.setCancelable(true);
        myVoiceBuilder.setView(voiceView);
        myVoiceDialog = myVoiceBuilder.show();
    }

    /**
     * Fetches the user's voices and shows them in a new dialog. An empty list only shows a toast
     * and returns before any dialog is built. A parse or network error hides whichever dialog
     * progressBar currently points at, if any.
     */
    private void loadMyVoices() {
        Map<String, Integer> params = new HashMap<>();
        params.put("UserId", Integer.parseInt(AppConfig.getValue("UserId")));
        JSONObject data = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.MY_VOICES_PATH, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    voiceList = new ArrayList<>();
                    JSONArray voiceArray = response.getJSONArray("VoiceList");
                    if (voiceArray.length() == 0) {
                        AppUtils.showToast(getApplicationContext(), "دکلمه ای تو این دوره برای ما نفرستادی", true);
                        return;
                    }
                    for (int i = 0; i < voiceArray.length(); i++) {
                        ProfileBadge voice = new ProfileBadge();
                        voice.setImageUrl(voiceArray.getJSONObject(i).getString("ImgUrl"));
                        voice.setVoiceId(voiceArray.getJSONObject(i).getInt("VoiceId"));
                        voice.setUserName(voiceArray.getJSONObject(i).getString("UserName"));
                        voiceList.add(voice);

                    }
                    // The dialog is created only after the whole list has been parsed, so a
                    // malformed entry ends in the catch block before anything is shown.
                    initMyVoiceDialog();
                    voiceRecycler = (RecyclerView) voiceView.findViewById(R.id.my_voice_recyclerView);
                    VoiceAdapter adapter = new VoiceAdapter(ProfileActivity.this, voiceList, ProfileActivity.this);
                    // Voices are laid out three per row.
                    voiceRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                    voiceRecycler.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);
                } catch (Exception exp) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * Builds and shows a new avatar dialog and points progressBar at its bar. The bar is made
     * visible here and hidden by loadAvatars once the adapter is attached.
     */
    private void initAvatarDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        avatarView = getLayoutInflater().inflate(R.layout.choose_avatar_layout, null);
        progressBar = (ProgressBar) avatarView.findViewById(R.id.prograssbar);

        builder.setCancelable(true);
        builder.setView(avatarView);
        avatarDialog = builder.show();
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the stock avatars and shows them in a two-column grid dialog. The AvatarAdapter
     * reports a tap through onAvatarSelected, which starts changeAvatar. As with voices, the
     * dialog is built only after the list has been parsed.
     */
    private void loadAvatars() {
        Map<String, Integer> params = new HashMap<>();
        params.put("UserId", Integer.parseInt(AppConfig.getValue("UserId")));
        JSONObject data = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.AVATAR_LIST_PATH, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray avatarArray = response.getJSONArray("AwaList");
                    awatarList = new ArrayList<>();
                    for (int i = 0; i < avatarArray.length(); i++) {
                        ProfileHeader avatar = new ProfileHeader();
                        avatar.setId(avatarArray.getJSONObject(i).getInt("AwaId"));
                        avatar.setImageUrl(avatarArray.getJSONObject(i).getString("ImgUrl"));
                        avatar.setName(avatarArray.getJSONObject(i).getString("AwaName"));

                        awatarList.add(avatar);
                    }
                    initAvatarDialog();
                    RecyclerView avatarRecyclerView = (RecyclerView) avatarView.findViewById(R.id.avatar_recyclerView);
                    AvatarAdapter avatarAdapter = new AvatarAdapter(getApplicationContext(), awatarList, ProfileActivity.this);
                    avatarRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                    avatarRecyclerView.setAdapter(avatarAdapter);

                    progressBar.setVisibility(View.GONE);
                } catch (Exception exp) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }

        });

        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * Requests the profile with the key "Id" rather than "UserId" and hands the reply to
     * applyProfile. A network error is ignored, leaving the screen with its previous values. It is
     * called at start-up for signed-in users and again after gifts, edits, email verification and
     * uploads.
     */
    private void loadProfile() {
        Map<String, Integer> params = new HashMap<>();
        params.put("Id", Integer.parseInt(AppConfig.getValue("UserId")));
        JSONObject data = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.BASE_URL + AppConfig.USER_PROFILE_PATH, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    applyProfile(response);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * First of a two-step tutorial. Tapping the highlighted balance dismisses it and starts
     * showPassScoreTutorial. The two theme branches differ only in outer circle colour.
     */
    private void showAwatariomTutorial() {
        // The parent is asked to give focus to the balance view before the highlight is drawn
        // around it.
        awatariomText.getParent().requestChildFocus(awatariomText, awatariomText);
        TapTarget config;
        TapTargetView.Listener configListener;
        if (AppUtils.isLightTheme()) {
            config = TapTarget.forView(awatariomText, getResources().getString(R.string.awatariom))
                    .outerCircleColor(R.color.green_theme)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(13)
                    .textTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()))
                    .targetRadius(30)
                    .drawShadow(false)
                    .transparentTarget(false);
            configListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    view.dismiss(true);
                    showPassScoreTutorial();
                }
            };

        } else {
            config = TapTarget.forView(awatariomText, getResources().getString(R.string.awatariom))
                    .outerCircleColor(R.color.BlueAwatar)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(13)
                    .textTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()))
                    .targetRadius(30)
                    .drawShadow(false)
                    .transparentTarget(false);
            configListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    view.dismiss(true);
                    showPassScoreTutorial();
                }
            };
        }


        TapTargetView.showFor(this, config, configListener);
    }

    /**
     * Second tutorial step, on the username field of the gift form. Its tap stores TUTORIAL_SEEN,
     * which stops initViews from starting the tutorial again.
     */
    private void showPassScoreTutorial() {
        passScoreUsername.getParent().requestChildFocus(passScoreUsername, passScoreUsername);
        TapTarget config;
        TapTargetView.Listener configListener;
        if (AppUtils.isLightTheme()) {
            config = TapTarget.forView(passScoreUsername, getResources().getString(R.string.pass_awatariom))
                    .outerCircleColor(R.color.green_theme)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(13)
                    .textTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()))
                    .targetRadius(30)
                    .drawShadow(false)
                    .transparentTarget(false);
            configListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    view.dismiss(true);
                    AppConfig.setValue(AppConfig.PROFILE_TUTORIAL_KEY, AppConfig.TUTORIAL_SEEN);
                }
            };
        } else {
            config = TapTarget.forView(passScoreUsername, getResources().getString(R.string.pass_awatariom))
                    .outerCircleColor(R.color.BlueAwatar)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.White)
                    .titleTextSize(20)
                    .titleTextColor(R.color.White)
                    .descriptionTextColor(R.color.White)
                    .descriptionTextSize(13)
                    .textTypeface(MyApplication.getInstance().getTypeface(getApplicationContext()))
                    .targetRadius(30)
                    .drawShadow(false)
                    .transparentTarget(false);
            configListener =
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            view.dismiss(true);
                            AppConfig.setValue(AppConfig.PROFILE_TUTORIAL_KEY, AppConfig.TUTORIAL_SEEN);
                        }
                    };
        }

        TapTargetView.showFor(this, config, configListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ThemeHelper runs before super.onCreate and before the layout is inflated, so whatever
        // theme it applies is already in place when the views are created.
        ThemeHelper.applySavedTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_awatar_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an analytics event each time the screen comes to the foreground, not just on first
        // creation.
        MyApplication.getInstance().logSelectContentFirst("پروفایل کاربری");

    }

    @Override
    public void onUploadStarted() {
        // The upload callbacks wrap view changes in runOnUiThread, so ImageUploadTask may call
        // them from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);
            }
        });
        MyApplication.getInstance().logSelectContentFirst("عکس موفق");
        // Reloading fetches the new image address so the uploaded picture replaces the old one on
        // screen.
        loadProfile();

    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);
                MyApplication.getInstance().logSelectContentFirst("خطا در عکس");
                // On failure, only the progress bar is hidden and a toast shown; the current
                // avatar stays as it was.
                AppUtils.showToast(getApplicationContext(), "خطا در انجام بارگذاری عکس", true);
            }
        });
    }
}
