/*
 * Overrides the two hooks CheckSubscriptionZero uses to build its request, so the view handling
 * and the reply handling stay the parent's.
 */
package ir.evvovik.music.awatar.DrawerMenu.Subscription;

import ir.evvovik.music.awatar.Utility.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code step that activates a subscription: the same screen as CheckSubscriptionZero, but the
 * code goes to the activation method with the payment mode (otp or sms) OTPZero stored.
 */
public class CheckSubscriptionFirst extends CheckSubscriptionZero {

    @Override
    protected String getCheckMethod() {
        return AppConfig.activeSubscriptionMethod;
    }

    @Override
    protected JSONObject buildParams(String code) throws JSONException {
        // Keeps the parent's Mobile and Code and adds PaymentState, read from the preference
        // stored under AppConfig.paymentStateMethod.
        JSONObject params = super.buildParams(code);
        params.put("PaymentState", AppConfig.getPreference(AppConfig.paymentStateMethod));
        return params;
    }
}
