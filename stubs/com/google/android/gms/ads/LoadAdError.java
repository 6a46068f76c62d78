/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it loads and shows no ad. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
