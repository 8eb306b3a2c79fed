/*
 * Shows a follow-list row of FansBean items with only the avatar and the nickname. The avatar is
 * loaded through Glide, with a default head image as the placeholder.
 */
package com.welverex.sns.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.FansBean;

public class FollowAdapter extends BaseQuickAdapter<FansBean,BaseViewHolder> {
    public FollowAdapter() {
        super(R.layout.follow_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {
        // The appended query asks the image host for a copy of the avatar resized to a height of
        // 150.
        Glide.with(mContext).load(item.getAvatar() + "?x-oss-process=image/resize,h_150").placeholder(R.mipmap.default_head).into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.tv_name,item.getNickname());
    }
}
