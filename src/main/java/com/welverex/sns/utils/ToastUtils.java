/*
 * Shows short toasts on the application context and does nothing for a null context; the text
 * variant also skips empty text.
 */
package com.welverex.sns.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        // A blank server message gives no empty toast.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Using the application context lets the toast outlive the screen that asked for it.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
