// STAND-IN: replaces the ad SDK's MobileAds entry point. Nothing is initialised; the completion
// listener is called later on the main looper, never from inside initialize().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {
                    });
                }
            }
        });
    }
}
