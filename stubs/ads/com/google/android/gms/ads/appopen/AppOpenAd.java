// STAND-IN: replaces the ad SDK's AppOpenAd, the full-screen ad shown when the app comes to the
// front. No ad is ever filled: load() posts a "no fill" failure to the main looper, and no instance
// is ever created, so show() is never reached.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadCallback != null) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in ads"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        // Never called back: no ad is ever shown.
    }

    public void show(Activity activity) {
        // Never reached: load() never hands out an instance.
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
