package com.dravilio.app.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dravilio.app.app.AppController;

/**
 * Memory cache of big art bitmaps, keyed by image URL. Missing art is loaded through the app's
 * Volley ImageLoader.
 */
public final class AlbumArtCache {
    private static final String TAG = LogHelper.makeLogTag(AlbumArtCache.class);

    private static final int MAX_ALBUM_ART_CACHE_SIZE = 12 * 1024 * 1024;  // 12 MB

    private static final AlbumArtCache sInstance = new AlbumArtCache();

    private final LruCache<String, Bitmap> mCache;

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    private AlbumArtCache() {
        // Holds at most 12 MB, or a quarter of the heap on devices with less memory.
        int maxSize = Math.min(MAX_ALBUM_ART_CACHE_SIZE,
                (int) (Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4)));
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The cached bitmap for this URL, or null if it has not been fetched yet.
     */
    public Bitmap getBigImage(String artUrl) {
        return artUrl == null ? null : mCache.get(artUrl);
    }

    /**
     * Answers at once from the cache; otherwise loads the image and calls the listener once the
     * bitmap arrives. Nothing is called back when the load fails.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap bitmap = mCache.get(artUrl);
        if (bitmap != null) {
            LogHelper.d(TAG, "fetch: album art is in cache, using it ", artUrl);
            listener.onFetched(artUrl, bitmap);
            return;
        }
        LogHelper.d(TAG, "fetch: loading ", artUrl);

        AppController.getInstance().getImageLoader().get(artUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The ImageLoader first answers with no bitmap when the image is not in its own
                // cache; only a response that carries the bitmap is passed on.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    mCache.put(artUrl, bitmap);
                    listener.onFetched(artUrl, bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d(TAG, "fetch: failed to load ", artUrl, " ", error);
            }
        });
    }

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap);
    }
}
