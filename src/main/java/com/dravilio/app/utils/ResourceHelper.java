package com.dravilio.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

public class ResourceHelper {

    /**
     * Resolves a color attribute against the application's theme.
     *
     * @param context            The current context. (e.g. mContext)
     * @param attrColor          The theme attribute(e.g. android.R.attr.colorPrimary)
     * @param defaultColorValues The default color
     * @return the resolved color, or 0 if the package cannot be found
     */
    public static int getThemeColor(Context context, int attrColor, int defaultColorValues) {
        // Stays 0 when the package lookup fails, so callers then get 0 rather than
        // defaultColorValues.
        int colorValues = 0;

        // Get package name from application
        String pkgName = context.getPackageName();
        Context pkgContext = null;
        try {
            // Create package context, we use it to get resource id.
            pkgContext = context.createPackageContext(pkgName, 0);
            // Set theme again, because the pkgContext is a new instance, we should call setTheme again.
            int theme = context.getPackageManager().getApplicationInfo(pkgName, 0).theme;
            // Without this the new context has no application theme and theme attributes would not
            // resolve.
            pkgContext.setTheme(theme);
            // Obtain styled attributes
            TypedArray ta = pkgContext.getTheme().obtainStyledAttributes(new int[]{attrColor});
            // Get color
            colorValues = ta.getColor(0, defaultColorValues);
            ta.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return colorValues;
    }
}
