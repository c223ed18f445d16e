// STAND-IN: replaces the ad SDK's InitializationStatus. The app never reads it, so it has no members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
