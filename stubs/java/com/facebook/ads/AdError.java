/* Stand-in for Facebook Audience Network: why an ad failed to load. */
package com.facebook.ads;

public class AdError {
    /** The placeholder ad fails only for an empty placement id. */
    static final AdError NO_PLACEMENT = new AdError(1001, "No fill: empty placement id");

    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
