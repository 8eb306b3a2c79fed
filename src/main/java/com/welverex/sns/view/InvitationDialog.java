/*
 * Builds a title-less dialog whose close text dismisses it. setData fills the avatar with Glide,
 * then the nickname, the score and a sent or received tip, looking each view up by id on every
 * call.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.sns.R;
import com.welverex.sns.bean.UserBaseBean;

/**
 * Shows the user an invitation went to (sent = true) or came from, with that user's score.
 */
public class InvitationDialog extends Dialog {

    public InvitationDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_invitation);
        // Only the close text is wired to dismiss here; the Dialog's default back-press and
        // outside-tap cancelling still apply.
        findViewById(R.id.invitation_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * user must not be null because its getters are called directly. The score is formatted into
     * invitation_score_text, and a null score shows as "0".
     */
    public void setData(UserBaseBean user, boolean sent, String score) {
        Glide.with(getContext()).load(user.getAvatar()).into((ImageView) findViewById(R.id.invitation_avatar_img));
        ((TextView) findViewById(R.id.invitation_nickname_tv)).setText(user.getNickname());
        ((TextView) findViewById(R.id.invitation_score_tv)).setText(
                getContext().getString(R.string.invitation_score_text, score == null ? "0" : score));
        ((TextView) findViewById(R.id.invitation_tips_tv)).setText(
                sent ? R.string.invitation_sent_text : R.string.invitation_received_text);
    }
}
