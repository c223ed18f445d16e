package com.dravilio.app.utils;

import android.util.Log;

public class LogHelper {
    /**
     * Tags longer than 23 characters are rejected by Log.isLoggable on older releases.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class cls) {
        String tag = cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            return tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }

    /**
     * The messages are joined without separators, so callers put their own spaces in.
     */
    public static void d(String tag, Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object m : messages) {
            sb.append(m);
        }
        Log.d(tag, sb.toString());
    }
}
