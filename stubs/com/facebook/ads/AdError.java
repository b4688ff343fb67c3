// Stand-in for Facebook Audience Network's AdError, not the real library.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
