// STAND-IN: replaces the ad SDK's AdListener for banner events. The app only overrides
// onAdFailedToLoad (and may call super), so that is the only event.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
