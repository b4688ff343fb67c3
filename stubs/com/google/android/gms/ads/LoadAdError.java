// Stand-in for Google Mobile Ads' LoadAdError, not the real library.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Gives only the message; the library's text also holds the code and domain.
        return message;
    }
}
