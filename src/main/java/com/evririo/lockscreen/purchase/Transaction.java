/*
 * Pairs an item with the callback that should hear its outcome; PaymentHelper keeps at most one
 * pending. The callback may be null, as for a transaction restored from preferences, and then
 * outcomes are only stored.
 */
package com.evririo.lockscreen.purchase;

/**
 * Represents the transaction information needed by IAB/Supersonic to make successful payment.
 */
public class Transaction {

    private final PurchasedItem purchasedItem;
    private final PaymentHelper.Callback callback;

    public Transaction(PurchasedItem purchasedItem, PaymentHelper.Callback callback) {
        this.purchasedItem = purchasedItem;
        this.callback = callback;
    }

    public PurchasedItem getPurchasedItem() {
        return purchasedItem;
    }

    public PaymentHelper.Callback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "[" +
                "purchasedItem=" + purchasedItem +
                ", callback=" + callback +
                "]";
    }
}
