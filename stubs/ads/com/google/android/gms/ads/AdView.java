// STAND-IN: replaces the ad SDK's banner AdView. It is an empty FrameLayout that can be used from
// layout XML. No ad is ever filled: each loadAd posts a "no fill" failure to the main looper, and
// the listener is looked up when that post runs, so it may be set after loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in ads"));
                }
            }
        });
    }
}
