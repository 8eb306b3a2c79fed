package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.welverex.sns.R;

/**
 * Asks for a star rating of the chat partner shown by avatar; submit hands the bar to the
 * callback, which sends it and closes the dialog.
 */
public class EvaluateDialog extends Dialog {

    public interface Callback {
        void onSubmit(RatingBar ratingBar);
    }

    private final RatingBar ratingBar;
    private Callback callback;

    public EvaluateDialog(Context context, String avatar) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_evaluate);
        Glide.with(context).load(avatar).into((ImageView) findViewById(R.id.evaluate_avatar_img));
        ratingBar = findViewById(R.id.evaluate_rating_bar);
        findViewById(R.id.evaluate_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSubmit(ratingBar);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
