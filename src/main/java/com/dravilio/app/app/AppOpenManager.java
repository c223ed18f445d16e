package com.dravilio.app.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dravilio.app.R;
import com.dravilio.app.utils.LogHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, on the activity that is
 * current then. When no ad is loaded yet, one is fetched for the next time.
 * <p>
 * The lifecycle events reach onStart through AppOpenManager_LifecycleAdapter, which the lifecycle
 * library finds by name; keep the class name and the public no-argument onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = LogHelper.makeLogTag(AppOpenManager.class);

    private final AppController app;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    public AppOpenManager(AppController app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Called when the process comes to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LogHelper.d(TAG, "onStart");
        if (appOpenAd != null) {
            showAd();
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        AppOpenAd.load(app, app.getString(R.string.ads_app_open_admob), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Kept until the next foreground start shows it.
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogHelper.d(TAG, "App open ad failed to load");
                    }
                });
    }

    private void showAd() {
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An ad is shown only once, so it is dropped and the next one requested.
                appOpenAd = null;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                LogHelper.d(TAG, "App open ad failed to show");
                appOpenAd = null;
                fetchAd();
            }
        });
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity finished behind a newer one leaves the newer one current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
