/*
 * Converts dp to whole pixels using the display density of the given context.
 */
package com.welverex.sns.utils;

import android.content.Context;

public class DensityUtils {
    private static DensityUtils instance;

    public static synchronized DensityUtils getInstance() {
        if (instance == null) {
            instance = new DensityUtils();
        }
        return instance;
    }

    public int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * density + 0.5f);
    }
}
