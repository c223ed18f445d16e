package com.dravilio.app.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.IInterface;
import android.os.Process;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Android's media session service (system_server), part of the host under Robolectric.
 * Robolectric registers the "media_session" system service as a do-nothing deep proxy, so a framework
 * MediaController (which MediaControllerCompat uses on API 21+) never reaches MediaSession.Callback.
 * This fake ISessionManager hands every MediaSession an ISessionController that forwards the
 * transport calls (play, pause, playFromMediaId, sendCustomAction, sendCommand, ...) to the session's
 * ISessionCallback, i.e. the same path the real system_server takes, and that keeps the session's
 * metadata and playback state and tells the controllers' callbacks when they change. Install it before anything
 * creates a MediaSession(Compat) in the test.
 */
public final class FakeMediaSessionService {
    private FakeMediaSessionService() {}

    /** Call with the context the MediaSession(Compat) will be created from (a Service built by
     *  Robolectric.buildService shares the application's base context, hence its MediaSessionManager). */
    public static void install(Context context) {
        ISessionManager fake = proxy(ISessionManager.class, (self, m, a) -> "createSession".equals(m.getName())
                ? newSession((String) a[0], (ISessionCallback) a[1])
                : defaultValue(m.getReturnType()));
        // ShadowMediaSessionManager's constructor sets mService to ReflectionHelpers.createDeepProxy(ISessionManager)
        ReflectionHelpers.setField(context.getSystemService(MediaSessionManager.class), "mService", fake);
    }

    private static ISession newSession(String pkg, ISessionCallback cb) {
        PlaybackState[] state = new PlaybackState[1];
        MediaMetadata[] metadata = new MediaMetadata[1];
        List<ISessionControllerCallback> callbacks = new CopyOnWriteArrayList<>();
        ISessionController controller = proxy(ISessionController.class, (self, m, a) -> {
            String name = m.getName();
            switch (name) {
                case "getPackageName": return pkg;
                case "getTag": return "fake";
                case "getPlaybackState": return state[0];
                case "getMetadata": return metadata[0];
                case "registerCallback": callbacks.add((ISessionControllerCallback) a[1]); return null;
                case "unregisterCallback": callbacks.remove(a[0]); return null;
                default: break;
            }
            // ISessionController.foo(pkg, args...) / sendFoo(pkg, args...)
            //   -> ISessionCallback.onFoo(pkg, pid, uid, args...)
            String target = "on" + (name.startsWith("send") ? name.substring(4)
                    : Character.toUpperCase(name.charAt(0)) + name.substring(1));
            int n = a == null ? 0 : a.length;
            for (Method cm : ISessionCallback.class.getMethods()) {
                if (cm.getName().equals(target) && cm.getParameterCount() == n + 2 && n >= 1) {
                    Object[] args = new Object[n + 2];
                    args[0] = a[0];
                    args[1] = Process.myPid();
                    args[2] = Process.myUid();
                    System.arraycopy(a, 1, args, 3, n - 1);
                    cm.invoke(cb, args);
                    break;
                }
            }
            return defaultValue(m.getReturnType());
        });
        return proxy(ISession.class, (self, m, a) -> {
            if ("getController".equals(m.getName())) return controller;
            if ("setPlaybackState".equals(m.getName())) {
                state[0] = (PlaybackState) a[0];
                for (ISessionControllerCallback c : callbacks) c.onPlaybackStateChanged(state[0]);
            }
            if ("setMetadata".equals(m.getName())) {
                metadata[0] = (MediaMetadata) a[0];
                for (ISessionControllerCallback c : callbacks) c.onMetadataChanged(metadata[0]);
            }
            return defaultValue(m.getReturnType());
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends IInterface> T proxy(Class<T> type, InvocationHandler h) {
        Binder binder = new Binder();
        Object[] holder = new Object[1];
        holder[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            switch (m.getName()) {
                case "asBinder": return binder;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
                case "toString": return "Fake" + type.getSimpleName() + Arrays.toString(a);
                default: return h.invoke(self, m, a);
            }
        });
        binder.attachInterface((IInterface) holder[0], type.getName());
        return (T) holder[0];
    }

    private static Object defaultValue(Class<?> t) {
        if (!t.isPrimitive() || t == void.class) return null;
        if (t == boolean.class) return false;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == char.class) return '\0';
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        return 0;
    }
}
