package com.dravilio.app.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the host's media session stand-in (see FakeMediaSessionService): Robolectric's own
 * MediaController shadow keeps the metadata and the callbacks to itself, so a controller would
 * never see what the session sets. This one lets them go to the session's controller binder, as
 * on a device. Registered in robolectric.properties.
 */
@Implements(MediaController.class)
public class ShadowSessionMediaController extends ShadowMediaController {
    @RealObject
    private MediaController realController;

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        return reflector(MediaControllerReflector.class, realController).getMetadata();
    }

    @Implementation
    @Override
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        reflector(MediaControllerReflector.class, realController).registerCallback(callback, handler);
    }

    @Implementation
    @Override
    protected void unregisterCallback(MediaController.Callback callback) {
        reflector(MediaControllerReflector.class, realController).unregisterCallback(callback);
    }

    @ForType(MediaController.class)
    interface MediaControllerReflector {
        @Direct
        MediaMetadata getMetadata();

        @Direct
        void registerCallback(MediaController.Callback callback, Handler handler);

        @Direct
        void unregisterCallback(MediaController.Callback callback);
    }
}
