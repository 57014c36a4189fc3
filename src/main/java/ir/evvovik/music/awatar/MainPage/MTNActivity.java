package ir.evvovik.music.awatar.MainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.MarketIntentFactorySDK;
import com.android.billingclient.util.Purchase;

import ir.evvovik.music.awatar.DrawerMenu.Subscription.InviterActivity;
import ir.evvovik.music.awatar.DrawerMenu.Subscription.OTPZero;
import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.Utility.AppConfig;
import ir.evvovik.music.awatar.Utility.AppUtils;
import ir.evvovik.music.awatar.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the subscription purchase as soon as billing setup succeeds. A completed purchase is sent
 * to the server, which grants premium and picks the next screen.
 */
public class MTNActivity extends AppCompatActivity {
    private IabHelper billingHelper;
    private final int requestCode = 888;
    private Button subscribeButton;
    private final String productSku = "awatar_mtn_sub";


    // Sets up the billing helper; the subscription purchase flow starts once setup finishes.
    private void initBilling() {

        subscribeButton = (Button) findViewById(R.id.btn_sub_mtn);
        subscribeButton.setOnClickListener(clickListener);
        billingHelper = new IabHelper(MTNActivity.this, AppConfig.rsaPublicKey, new MarketIntentFactorySDK(true));
        billingHelper.startSetup(setupListener);

    }

    private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // billingHelper is nulled in onDestroy, so a setup result arriving after destroy is
            // ignored.
            if (billingHelper == null) return;

            if (!result.isSuccess()) {
                AppUtils.showToast(getApplicationContext(), getString(R.string.problem_conn), true);
                MyApplication.getInstance().logSelectContentFirst("خطا در اس دی کی ایرانسل");
            } else {
                launchPurchaseFlow();
            }
        }
    };

    private void launchPurchaseFlow() {
                try {
                    Intent fillInIntent = new Intent();
                    // The fill-in intent carries the stored mobile number with editAble set to
                    // false.
                    fillInIntent.putExtra("msisdn", AppConfig.getPreference(AppConfig.mobileNumberMethod));
                    fillInIntent.putExtra("editAble", false);
                    billingHelper.setFillInIntent(fillInIntent);
                    // The payload is the SKU followed by a random code. It comes back as the
                    // purchase's developer payload and is sent to the server, and Intro later
                    // compares the server's payload with the store's.
                    String purchasePayLoad = productSku + AppUtils.randomCode();
                    billingHelper.launchSubscriptionPurchaseFlow(MTNActivity.this, productSku, requestCode, purchaseListener, purchasePayLoad);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchPurchaseFlow();
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (billingHelper == null)
                // if purchase finished after activity destroyed then do nothing
                return;

            if (result.isFailure()) {
                MyApplication.getInstance().logSelectContentFirst("خطا در خرید ایرانسل");
                onSubscriptionFailed();
                return;
            }

            if (result.isSuccess()) {


                String mobileNumber;
                // The number always gets a leading 0. For example, "912345678" becomes
                // "0912345678", and a number already starting with 0 is kept as it is.
                if (info.getMSISDN().startsWith("0")) {
                    mobileNumber = info.getMSISDN();
                } else {
                    mobileNumber = "0" + info.getMSISDN();
                }
                sendPurchaseToServer(
                        info.getDeveloperPayload(),
                        mobileNumber,
                        info.getOrderId(),
                        info.getSku(),
                        String.valueOf(info.getPurchaseTime()),
                        info.getToken()
                );
                MyApplication.getInstance().logSelectContentFirst("خرید ایرانسل");

            }
        }
    };

    /**
     * Status 0 stores the returned UserId and the premium flag. It then opens InviterActivity when
     * Invite is true, otherwise Intro with fromRegisterPage. Status 1, a JSON error or a request
     * error go to onSubscriptionFailed, and any other Status does nothing.
     */
    private void sendPurchaseToServer(String payLoad, String msisdn, String orderID, String productID,
                                      String purchaseTime, String token) {


        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("PayLoad", payLoad);
        jsonParams.put("Mobile", msisdn);
        jsonParams.put("OrderId", orderID);
        jsonParams.put("ProductId", productID);
        jsonParams.put("Time", purchaseTime);
        jsonParams.put("Token", token);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1,
                AppConfig.serviceUrl + AppConfig.mtnPayloadKey, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        try {

                            if (response.getInt("Status") == 0) {
                                // UserId must be saved before Intro opens, because Intro's
                                // requests read it from preferences.
                                AppConfig.savePreference("UserId", response.getString("UserId"));
                                AppConfig.savePreference(AppConfig.premiumKey, "true");
                                Intent intent;
                                if (response.getBoolean("Invite")) {
                                    intent = new Intent(MTNActivity.this, InviterActivity.class);
                                } else {
                                    intent = new Intent(MTNActivity.this, Intro.class);
                                    intent.putExtra("fromRegisterPage", true);
                                }
                                startActivity(intent);

                            } else if (response.getInt("Status") == 1) {
                                onSubscriptionFailed();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onSubscriptionFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSubscriptionFailed();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Every failure path ends here: a toast, OTPZero, closing this screen, and an analytics log.
     */
    private void onSubscriptionFailed() {
        AppUtils.showToast(getApplicationContext(), "عملیات با خطا روبرو شد لطفا دوباره تلاش کن ", true);
        Intent intent = new Intent(MTNActivity.this, OTPZero.class);
        startActivity(intent);
        finish();
        MyApplication.getInstance().logSelectContentFirst("خطا در خرید ایرانسل");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) return;

        // Only an OK result for this request code with data reaches the helper. Cancelled results
        // and other request codes reach neither the helper nor super.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtn);
        initBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.disposeWhenFinished();
            billingHelper = null;
        }
    }
}
