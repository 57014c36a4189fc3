// Stand-in for the store SDK's intent factory (com.android.billingclient.util, not served): the
// billing stand-in opens no store screen, so it carries nothing.
package com.android.billingclient.util;

public class MarketIntentFactorySDK {

    public MarketIntentFactorySDK(boolean sdk) {
    }
}
