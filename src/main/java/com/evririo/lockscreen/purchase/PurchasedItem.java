/*
 * Holds one purchasable item, with an id that also serves as its billing SKU, a credit price and a
 * mutable purchase state. store and load persist the price and state in SharedPreferences under
 * keys built by makeKey, so an item can be rebuilt from its id alone. load returns null unless
 * both keys exist.
 */
package com.evririo.lockscreen.purchase;

import android.content.SharedPreferences;

public class PurchasedItem {

    private static final String KEY_PROTO_PRICE_SUPERSONIC = "priceSupersonic";
    private static final String KEY_PROTO_PURCHASE_STATE = "purchased";

    public static PurchasedItem load(String id, SharedPreferences sp) {
        String priceSupersonicKey = makeKey(KEY_PROTO_PRICE_SUPERSONIC, id);
        String purchaseStateKey = makeKey(KEY_PROTO_PURCHASE_STATE, id);
        PurchasedItem result = null;
        if (sp.contains(priceSupersonicKey) && sp.contains(purchaseStateKey)) {
            result = new PurchasedItem(
                    id,
                    sp.getInt(priceSupersonicKey, -1),
                    PurchaseState.valueOf(sp.getInt(purchaseStateKey, PurchaseState.NOT_PURCHASED.asInt())));
        }
        return result;
    }

    /**
     * Example: id "theme1" with prototype "purchased" gives "pi_theme1_purchased".
     */
    private static String makeKey(String keyPrototype, final String id) {
        return String.format("pi_%s_%s", id, keyPrototype);
    }

    private final String id;
    private final int priceSupersonic;
    private PurchaseState purchaseState;

    public PurchasedItem(String id, int priceSupersonic, PurchaseState purchaseState) {
        this.id = id;
        this.priceSupersonic = priceSupersonic;
        this.purchaseState = purchaseState;
    }

    public String getId() {
        return id;
    }

    public int getPriceSupersonic() {
        return priceSupersonic;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences update at once, so a
     * later load in the same process sees the new values.
     */
    public void store(SharedPreferences sp) {
        SharedPreferences.Editor e = sp.edit();
        e.putInt(makeKey(KEY_PROTO_PRICE_SUPERSONIC, id), priceSupersonic);
        e.putInt(makeKey(KEY_PROTO_PURCHASE_STATE, id), purchaseState.asInt());
        e.apply();
    }

    // IAB
    public String getSku() {
        return getId();
    }

    @Override
    public String toString() {
        return "[" +
                "getId()=" + getId() +
                ", getSku()=" + getSku() +
                ", getPurchaseState()=" + getPurchaseState() +
                "]";
    }
}
