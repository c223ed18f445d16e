// STAND-IN: replaces the ad SDK's FullScreenContentCallback for interstitial and app-open ads.
// Nothing calls it here: no full-screen ad is ever loaded, so none is ever shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
