// Stand-in for the billing helper's inventory (com.android.billingclient.util, not served): the
// purchases the store holds, looked up by SKU.
package com.android.billingclient.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public Purchase getPurchase(String sku) {
        for (Purchase purchase : purchases)
            if (purchase.getSku().equals(sku))
                return purchase;
        return null;
    }
}
