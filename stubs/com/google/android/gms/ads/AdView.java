/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it loads and shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view where a banner would be. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** No banner, so no room taken. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Reaches no ad server: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
