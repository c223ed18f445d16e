/*
 * Forwards lifecycle events to an AppOpenManager: only ON_START reaches it, as a call to onStart,
 * and catch-all dispatches are ignored.
 */
package com.dravilio.app.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager receiver;

  AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.receiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    final boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // When a logger is present, onStart runs only if the logger approves the call, which lets it
      // block a second call for the same event.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        receiver.onStart();
      }
      return;
    }
  }
}
