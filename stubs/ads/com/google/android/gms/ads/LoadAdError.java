// STAND-IN: replaces the ad SDK's LoadAdError, the error handed to onAdFailedToLoad. In this
// stand-in every load fails with "no fill" (see AdView, InterstitialAd and AppOpenAd).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
