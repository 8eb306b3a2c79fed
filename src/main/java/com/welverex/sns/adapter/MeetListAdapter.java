/*
 * Binds each MeetListBean to an item_meet_list row, loading the avatar with Glide and putting the
 * score into invitation_score_text.
 */
package com.welverex.sns.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.MeetListBean;

/**
 * One shown user of the meet list: avatar, nickname and score.
 */
public class MeetListAdapter extends BaseQuickAdapter<MeetListBean, BaseViewHolder> {

    public MeetListAdapter() {
        super(R.layout.item_meet_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetListBean item) {
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.meet_avatar_img));
        helper.setText(R.id.meet_nickname_tv, item.getNickname());
        // Only a null score becomes "0"; an empty string goes into the format as it is.
        helper.setText(R.id.meet_score_tv, mContext.getString(R.string.invitation_score_text,
                item.getScore() == null ? "0" : item.getScore()));
    }
}
