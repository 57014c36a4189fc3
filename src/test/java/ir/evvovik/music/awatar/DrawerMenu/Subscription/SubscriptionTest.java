/*
 * Robolectric tests walk the subscription flow. OTPZero sorts a mobile number by operator and
 * server status, CheckSubscriptionFirst confirms a code, InviterActivity credits an inviter,
 * OTPActivity checks an existing subscription, and MTNActivity and Intro act on purchases held in
 * IabHelper. Each step is judged by the activity it starts next, the AppConfig preferences it
 * stores and the requests the test server records. IabHelper keeps purchases in static state, so
 * clearPurchases runs before every test. Tests that need a registered or subscribed user create it
 * on the server and store its UserId themselves.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.Purchase;
import com.google.firebase.iid.FirebaseInstanceId;

import ir.evvovik.music.awatar.MainPage.Intro;
import ir.evvovik.music.awatar.MainPage.MTNActivity;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.TestSupport;
import ir.evvovik.music.awatar.Utility.AppConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionTest extends TestSupport {

    @Before
    public void clearPurchases() {
        IabHelper.clearPurchases();
    }

    /**
     * Fills one field and presses one button, the way a user submits a one-field form; both ids
     * must belong to the activity's layout, or findViewById returns null and the call fails.
     */
    private static void type(Activity activity, int input, String text, int button) {
        ((EditText) activity.findViewById(input)).setText(text);
        activity.findViewById(button).performClick();
    }

    /**
     * A new OTPZero for every call, so earlier submissions carry over only through preferences and
     * the server.
     */
    private OTPZero submitNumber(String mobile) {
        OTPZero zero = Robolectric.buildActivity(OTPZero.class).setup().get();
        type(zero, R.id.et_phone, mobile, R.id.btn_yes);
        return zero;
    }

    @Test
    public void eachStatusOfTheNumberLeadsToItsScreen() {
        // A number the server does not know goes to code entry, with the OTP payment state and the
        // number stored for later steps.
        Intent mci = nextStarted(submitNumber("09121234567"));
        assertEquals(CheckSubscriptionFirst.class.getName(), mci.getComponent().getClassName());
        assertEquals(AppConfig.otpValue, AppConfig.getPreference(AppConfig.paymentStateMethod));
        assertEquals("09121234567", AppConfig.getPreference(AppConfig.mobileNumberMethod));

        // Subscribing this number on the server first makes it a subscriber, which is routed to
        // CheckSubscriptionZero instead.
        server.subscribe("09121112222");
        Intent subscriber = nextStarted(submitNumber("09121112222"));
        assertEquals(CheckSubscriptionZero.class.getName(), subscriber.getComponent().getClassName());
        assertEquals("MCI", AppConfig.getPreference(AppConfig.operatorMethod));

        // A 0935 number goes to the store flow and stores the MTN operator name.
        Intent mtn = nextStarted(submitNumber("09351234567"));
        assertEquals(MTNActivity.class.getName(), mtn.getComponent().getClassName());
        assertEquals(AppConfig.mtnOperatorName, AppConfig.getPreference(AppConfig.operatorMethod));

        OTPZero other = submitNumber("09991234567");
        // This error comes back only after the server answers, hence the wait.
        waitUntil(() -> !text(other, R.id.txt_error).isEmpty());
        assertEquals("یک شماره موبایل معتبر وارد کن", text(other, R.id.txt_error));

        OTPZero tooShort = submitNumber("0912123");
        // The length is checked before any request, so the error is already shown and needs no
        // wait.
        assertEquals(tooShort.getString(R.string.Phonelenght), text(tooShort, R.id.txt_error));
        // Five submissions but four requests: the too-short number never reached the server.
        assertEquals(4, server.count("RegisterMobile"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneStoresThePremiumUser() throws Exception {
        Intent next = nextStarted(submitNumber("09121234567"));
        CheckSubscriptionFirst check = Robolectric.buildActivity(CheckSubscriptionFirst.class, next).setup().get();

        // "1" is not the issued code, so the refusal comes back asynchronously and premium stays
        // off.
        type(check, R.id.et_code, "1", R.id.btn_confirm_code);
        waitUntil(() -> !text(check, R.id.txt_error).isEmpty());
        assertEquals("کد وارد شده اشتباه است", text(check, R.id.txt_error));
        assertFalse(AppConfig.isPremiumUser());

        // codeFor gives the code the server generated for this number.
        type(check, R.id.et_code, server.codeFor("09121234567"), R.id.btn_confirm_code);
        assertEquals(InviterActivity.class.getName(), nextStarted(check).getComponent().getClassName());
        assertTrue(AppConfig.isPremiumUser());
        assertTrue(server.data.user(AppConfig.getPreference("UserId")).subscribed);
        // Index 1 is the request sent with the right code; index 0 came from the refused attempt.
        JSONObject sent = server.records("ActiveSubscription").get(1);
        assertEquals("09121234567", sent.getString("Mobile"));
        assertEquals(AppConfig.otpValue, sent.getString("PaymentState"));
    }

    @Test
    public void theInviterIsCreditedThenTheAppStarts() {
        // subscribe returns the new user's id, which becomes the current user.
        AppConfig.savePreference("UserId", server.subscribe("09127654321"));
        InviterActivity inviter = Robolectric.buildActivity(InviterActivity.class).setup().get();
        type(inviter, R.id.et_inviter_username, "sara", R.id.btn_inviter);
        Intent intro = nextStarted(inviter);
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("fromRegisterPage", false));
        // The credit is checked in the server's data, not on screen.
        assertEquals(35, server.data.userByName("sara").awatariom);
    }

    @Test
    public void aSubscriberIsSentToTheCodeStepAfterTheTokenIsSent() throws Exception {
        // Granted before the activity is built, unlike the last test, which grants it only after
        // the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.subscribe("09121112222");
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        // OTPActivity sends the device's push token when it opens; waiting until the server holds
        // it keeps the check below from running ahead of that request.
        waitUntil(() -> server.data.tokens.containsValue(FirebaseInstanceId.getInstance().getToken()));

        type(otp, R.id.et_phone, "09121112222", R.id.btn_check_subscription);
        Intent next = nextStarted(otp);
        assertEquals(CheckSubscriptionZero.class.getName(), next.getComponent().getClassName());
        assertEquals("09121112222", next.getStringExtra("Mobile"));

        OTPActivity unknown = Robolectric.buildActivity(OTPActivity.class).setup().get();
        type(unknown, R.id.et_phone, "09123334444", R.id.btn_check_subscription);
        // For a number without an account the buy button appears and the error text starts with
        // the not-found message; the wait covers the server round trip.
        waitUntil(() -> unknown.findViewById(R.id.btn_buy_sub).getVisibility() == View.VISIBLE);
        assertTrue(text(unknown, R.id.txt_error).startsWith("حسابی با این شماره یافت نشد"));
    }

    @Test
    public void aPremiumUserIsKeptOutOfTheCheck() {
        // Marks the user premium locally only, with nothing stored on the server.
        AppConfig.savePreference(AppConfig.premiumKey, "true");
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        type(otp, R.id.et_phone, "09121112222", R.id.btn_check_subscription);
        assertEquals("شما کاربر ویژه هستی", ShadowToast.getTextOfLatestToast());
        // Letting a second of queued work run gives any delayed request time to arrive, so a count
        // of 0 shows the check stopped at the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.count("CheckMobileNumber"));
    }

    @Test
    public void theStoreFlowUnpaidReturnsToOTPZero() {
        // A stored number but no purchase in IabHelper.
        AppConfig.savePreference(AppConfig.mobileNumberMethod, "09351234567");
        MTNActivity mtn = Robolectric.buildActivity(MTNActivity.class).setup().get();
        // Without a purchase the activity sends the user back to number entry, finishes itself and
        // posts no payment.
        assertEquals(OTPZero.class.getName(), nextStarted(mtn).getComponent().getClassName());
        assertTrue(mtn.isFinishing());
        assertEquals(0, server.count("MtnPayment"));
    }

    @Test
    public void aStorePurchaseIsPostedAndTheButtonBuysAgain() throws Exception {
        // The second argument is what the server ends up storing as the user's payload, as checked
        // below.
        IabHelper.addPurchase(new Purchase("awatar_mtn_sub", "awatar_mtn_sub1234", "9351234567", "order-1", "token-1", 1000L));
        MTNActivity mtn = Robolectric.buildActivity(MTNActivity.class).setup().get();
        assertEquals(InviterActivity.class.getName(), nextStarted(mtn).getComponent().getClassName());
        assertTrue(AppConfig.isPremiumUser());
        JSONObject sent = server.records("MtnPayment").get(0);
        assertEquals("09351234567", sent.getString("Mobile"));
        assertEquals("awatar_mtn_sub1234", server.data.user(AppConfig.getPreference("UserId")).payload);

        // The button starts a new purchase, which posts a second MtnPayment.
        mtn.findViewById(R.id.btn_sub_mtn).performClick();
        waitUntil(() -> server.count("MtnPayment") == 2);
    }

    /**
     * Sets up a subscribed MTN user with the intro guide flag set and starts Intro; callers add
     * any purchase to IabHelper before calling.
     */
    private Intro startMtnUser() {
        String userId = server.subscribe("09351234567");
        AppConfig.savePreference("UserId", userId);
        AppConfig.savePreference(AppConfig.operatorMethod, AppConfig.mtnOperatorName);
        AppConfig.savePreference(AppConfig.introGuideKey, "Y");
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    @Test
    public void anMtnUserWithNoPurchaseIsDeactivatedAndSentToOTPZero() throws Exception {
        Intro intro = startMtnUser();
        // Without a purchase Intro deactivates the payment on the server and returns to number
        // entry, never reaching the CheckDeviceUserAwatar version check.
        assertEquals(OTPZero.class.getName(), nextStarted(intro).getComponent().getClassName());
        String userId = AppConfig.getPreference("UserId");
        assertEquals(userId, server.records("MtnDeactivePayment").get(0).getString("UserId"));
        assertFalse(server.data.user(userId).subscribed);
        assertEquals(0, server.count("CheckDeviceUserAwatar"));
    }

    @Test
    public void onlyAPurchaseWithTheServersPayloadGoesOnToTheVersionCheck() {
        // A payload that is not "payload-" plus the UserId counts as no purchase.
        IabHelper.addPurchase(new Purchase("awatar_subscription", "payload-other", "9351234567", "o", "t", 1L));
        startMtnUser();
        // The deactivation also marks the user unsubscribed on the server, which is why the number
        // is subscribed again below.
        waitUntil(() -> server.count("MtnDeactivePayment") == 1);

        IabHelper.clearPurchases();
        IabHelper.addPurchase(new Purchase("awatar_subscription", "payload-" + AppConfig.getPreference("UserId"), "9351234567", "o", "t", 1L));
        server.subscribe("09351234567");
        Robolectric.buildActivity(Intro.class).setup();
        waitUntil(() -> server.count("CheckDeviceUserAwatar") == 1);
        // Still a single deactivation: the matching purchase went on to the version check instead.
        assertEquals(1, server.count("MtnDeactivePayment"));
    }

    @Test
    public void grantingTheOpeningPromptChecksNoNumberBeforeOneIsTyped() throws Exception {
        // Without READ_PHONE_STATE the activity opens with a prompt dialog, and its positive
        // button leads to the permission request.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request code the activity used itself, so onRequestPermissionsResult recognises the
        // result as its own.
        int requestCode = shadowOf(otp).getLastRequestedPermission().requestCode;
        // Robolectric does not call onRequestPermissionsResult on its own, so the test grants the
        // permission and then delivers the result by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        otp.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(otp.findViewById(R.id.btn_check_subscription).isEnabled());

        type(otp, R.id.et_phone, "09123334444", R.id.btn_check_subscription);
        waitUntil(() -> otp.findViewById(R.id.btn_buy_sub).getVisibility() == View.VISIBLE);
        // Exactly one check, for the typed number, so granting the permission did not start a
        // check of its own.
        assertEquals(1, server.count("CheckMobileNumber"));
        assertEquals("09123334444", server.records("CheckMobileNumber").get(0).getString("Mobile"));
    }
}
