/*
 * STAND-IN for the billing helper's inventory: the purchases that IabHelper found on record.
 */
package com.evririo.lockscreen.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** @return the purchase of sku, or null */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
