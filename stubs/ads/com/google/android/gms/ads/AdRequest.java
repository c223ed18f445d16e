// STAND-IN: replaces the ad SDK's AdRequest. A request carries nothing; only the builder is used.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
