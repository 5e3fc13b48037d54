/*
 * Maps purchase states to the integers stored in preferences. valueOf(int) converts a stored
 * integer back to a state and returns NOT_PURCHASED for unknown values when assertions are off.
 */
package com.evririo.lockscreen.purchase;

/**
 * Purchase state.
 */
public enum PurchaseState {

    NOT_PURCHASED(0),
    PURCHASED(1);

    private final int intValue;

    public static PurchaseState valueOf(int intVal) {
        PurchaseState[] values = PurchaseState.values();
        for (PurchaseState value : values) {
            if (value.intValue == intVal) {
                return value;
            }
        }
        assert false; // unknown value
        return NOT_PURCHASED;
    }

    private PurchaseState(int intValue) {
        this.intValue = intValue;
    }

    public int asInt() {
        return intValue;
    }
}
