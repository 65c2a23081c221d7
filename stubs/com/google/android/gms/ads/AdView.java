package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner (an outside service): a plain view that layouts hold. It loads
 * no ad; once given a request it shows the word "Ad".
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    /**
     * Lets go of the loaded ad, which no longer shows.
     */
    public void destroy() {
        setText(null);
    }
}
