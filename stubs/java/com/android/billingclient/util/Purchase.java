// Stand-in for the billing helper's purchase record (com.android.billingclient.util, not served):
// what the store reports of one subscription; only tests create one.
package com.android.billingclient.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String msisdn;
    private final String orderId;
    private final String token;
    private final long purchaseTime;

    public Purchase(String sku, String developerPayload, String msisdn, String orderId, String token, long purchaseTime) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.msisdn = msisdn;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getMSISDN() {
        return msisdn;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
