package com.welverex.sns.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from how much of the window the visible frame
 * loses.
 */
public class KeyboardHelper {

    public interface Callback {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

    public static void setListener(Activity activity, final Callback callback) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = root.getHeight() - visible.bottom;
                // More than a fifth of the window hidden is taken as the keyboard, not a bar.
                boolean nowShown = keyboardHeight > root.getHeight() / 5;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (nowShown) {
                        callback.onKeyboardShow(keyboardHeight);
                    } else {
                        callback.onKeyboardHide(keyboardHeight);
                    }
                }
            }
        });
    }
}
