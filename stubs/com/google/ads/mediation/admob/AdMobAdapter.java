/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it loads and shows no ad. */
package com.google.ads.mediation.admob;

/** Names the network that AdRequest extras are meant for. */
public class AdMobAdapter {
}
