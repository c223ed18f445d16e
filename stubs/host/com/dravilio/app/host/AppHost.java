package com.dravilio.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.media.MediaBrowserServiceCompat;

import com.dravilio.app.MusicService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the parts of Android that Robolectric leaves out, so the app runs here as on a
 * device: the music API server (reached through the JVM's HTTP proxy setting, since the app names
 * made-up hosts), the media session service, the binding of the app's media browser to its music
 * service, the ProcessLifecycleOwner provider and the audio device (ShadowMediaPlayer). Call
 * install() in each Robolectric test (or start) before the first activity is built.
 */
public final class AppHost {
    /** How long a track lasts on the stand-in audio device. */
    public static final int TRACK_MS = 180_000;

    private static MusicApiServer server;
    /** Held here: the service's binder keeps only a weak reference to it. */
    private static ServiceController<MusicService> service;

    private AppHost() {}

    /** The API server, started once for the JVM; the app's HTTP requests go to it. */
    public static synchronized MusicApiServer server() {
        if (server == null) {
            server = MusicApiServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Sets up the host for the application of the current Robolectric run; returns the music service. */
    public static ServiceController<MusicService> install() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaSessionService.install(app);
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // ProcessLifecycleOwner is a JVM-wide singleton: put it back to "no activity started".
        Object owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        ComponentName component = new ComponentName(app, MusicService.class);
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get()
                .onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)));
        return service;
    }

    /**
     * Runs the main looper, its clock going on as the time passes, until done is true (Volley
     * answers arrive from other threads, and its image answers are posted with a delay), at most
     * timeoutMs.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
