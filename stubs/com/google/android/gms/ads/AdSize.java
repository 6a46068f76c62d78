/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it loads and shows no ad. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
