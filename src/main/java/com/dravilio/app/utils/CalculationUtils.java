package com.dravilio.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CalculationUtils {
    /**
     * Width of one grid column in dp.
     */
    private static final int COLUMN_WIDTH_DP = 180;

    /**
     * Number of grid columns that fit the screen width, never less than 1.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (dpWidth / COLUMN_WIDTH_DP);
        return Math.max(noOfColumns, 1);
    }
}
