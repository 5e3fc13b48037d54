/*
 * STAND-IN for the billing helper's purchase: one that the store holds, so its state is purchased.
 */
package com.evririo.lockscreen.purchase;

public class Purchase {

    private static final int PURCHASED = 0;

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    /** @return 0, purchased */
    public int getPurchaseState() {
        return PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase[sku=" + mSku + "]";
    }
}
