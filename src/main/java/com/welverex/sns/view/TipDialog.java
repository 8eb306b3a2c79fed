/*
 * Builds a title-less message dialog. The confirm and cancel texts start with one shared listener
 * that dismisses it, and the setters relabel the buttons or replace that listener.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welverex.sns.R;

/**
 * A message with a confirm button and, when asked for, a cancel button. Without a listener a
 * button just closes the dialog.
 */
public class TipDialog extends Dialog {

    private TextView confirmView;
    private TextView cancelView;

    public TipDialog(Context context, String message, boolean showCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_message_tv)).setText(message);
        confirmView = findViewById(R.id.tip_confirm_tv);
        cancelView = findViewById(R.id.tip_cancel_tv);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmView.setOnClickListener(dismiss);
        cancelView.setOnClickListener(dismiss);
    }

    public void setConfirmText(CharSequence text) {
        confirmView.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelView.setText(text);
    }

    /**
     * This replaces the dismissing listener, so a listener set here must dismiss the dialog itself
     * if it should close.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    /**
     * The same holds for cancel: the dialog stays open unless this listener dismisses it.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
