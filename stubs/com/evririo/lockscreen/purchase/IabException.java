/*
 * STAND-IN for the billing helper's exception, carrying the failed result.
 */
package com.evririo.lockscreen.purchase;

public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
