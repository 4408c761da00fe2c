package com.galsara.barcodetosheetbusiness.util;

/**
 * The outcome of a billing operation; response 0 (BILLING_RESPONSE_RESULT_OK) is success.
 */
public class IabResult {

    private int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
