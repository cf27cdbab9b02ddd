/*
 * Stand-in for Google Mobile Ads' banner view. No ad service exists here: the view stays empty, so
 * like a banner with no ad loaded it takes no height, and a load request delivers nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
