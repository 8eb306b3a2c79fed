package com.welverex.sns.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The recording hint shown over the chat while the talk button is held. It takes no touches, so
 * the held button keeps receiving the gesture.
 */
public class RecordPopup extends PopupWindow {

    public RecordPopup(Context context, View contentView, int w, int h) {
        super(context);
        setContentView(contentView);
        setWidth(w);
        setHeight(h);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
    }

    public void show(View parent, int gravity, int x, int y) {
        if (isShowing()) {
            update();
            return;
        }
        if (parent.getWindowToken() != null) {
            showAtLocation(parent, gravity, x, y);
        }
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
